/*
 * Edits the import options: whether traces are filtered, a positive amplitude factor and a
 * non-negative amplitude limit. load fills the controls from the state, and read checks both
 * numbers before writing all three settings when apply is true.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

//------------------------------------------------------------------------------
// The options of the import: the filter, and the factor on every sample and
// the largest absolute sample kept (0: none).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyOptionsPage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JCheckBox filterBox;
	protected final JTextField scaleField;
	protected final JTextField limitField;

	public SegyOptionsPage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		filterBox = addCheck( "Filter the traces" );
		scaleField = addField( "Amplitude factor", text( state.ampScale ) );
		limitField = addField( "Largest amplitude (0: none)", text( state.ampLimit ) );
	}

	@Override
	protected void load()
	{
		filterBox.setSelected( state.useFilter );
		scaleField.setText( text( state.ampScale ) );
		limitField.setText( text( state.ampLimit ) );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		float scale = (float) number( scaleField, "Amplitude factor" );
		float limit = (float) number( limitField, "Largest amplitude" );
		// A factor of 0 or below is rejected, since it would zero or flip every sample.
		if( scale <= 0.0f ) throw new Exception( "The amplitude factor is above 0" );
		// Zero is accepted, because a limit of 0 means no limit.
		if( limit < 0.0f ) throw new Exception( "The largest amplitude cannot be negative" );
		// With apply false the input is only checked and the state keeps its values.
		if( !apply ) return;
		state.useFilter = filterBox.isSelected();
		state.ampScale = scale;
		state.ampLimit = limit;
	}
}

package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

//------------------------------------------------------------------------------
// The offset settings of the import: whether offsets are limited, the
// largest offset and the offset step. The caption heads the page (a wizard
// may show the page at more than one step).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyOffsetPage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JCheckBox limitBox;
	protected final JTextField maxField;
	protected final JTextField stepField;

	public SegyOffsetPage( String caption, SegyWizardState state )
	{
		super( caption );
		this.state = state;
		limitBox = addCheck( "Limit the offsets" );
		maxField = addField( "Largest offset", text( state.offsetMax ) );
		stepField = addField( "Offset step", text( state.offsetStep ) );
	}

	@Override
	protected void load()
	{
		limitBox.setSelected( state.offsetMin );
		maxField.setText( text( state.offsetMax ) );
		stepField.setText( text( state.offsetStep ) );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		float max = (float) number( maxField, "Largest offset" );
		float step = (float) number( stepField, "Offset step" );
		if( max < 0.0f || step < 0.0f ) throw new Exception( "Offsets cannot be negative" );
		if( limitBox.isSelected() && max <= 0.0f ) throw new Exception( "Limited offsets need a largest offset above 0" );
		if( !apply ) return;
		state.offsetMin = limitBox.isSelected();
		state.offsetMax = max;
		state.offsetStep = step;
	}
}

/*
 * Edits the trace selection and amplitude options kept in a shared SegyWizardState. load() copies
 * the state into the fields. read() checks the fields and, when apply is set, writes them back to
 * the state.
 */
package com.BrasaLin.Windows.Refraction.Import;

import javax.swing.JTextField;

import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFormPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardState;

//------------------------------------------------------------------------------
// The options of a plug-in import: the traces taken of each file (first,
// last (-1: to the last), step) and the factor on every sample and the
// largest absolute sample kept (0: none).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class RefractionPluginOptionsPage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JTextField firstField;
	protected final JTextField lastField;
	protected final JTextField stepField;
	protected final JTextField scaleField;
	protected final JTextField limitField;

	public RefractionPluginOptionsPage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		firstField = addField( "First trace", state.firstTrace );
		lastField = addField( "Last trace (-1: to the last)", state.lastTrace );
		stepField = addField( "Trace step", state.traceStep );
		scaleField = addField( "Amplitude factor", text( state.ampScale ) );
		limitField = addField( "Largest amplitude (0: none)", text( state.ampLimit ) );
	}

	@Override
	protected void load()
	{
		// Reads the state again, so values changed in it since construction replace what the
		// fields show.
		firstField.setText( Integer.toString( state.firstTrace ) );
		lastField.setText( Integer.toString( state.lastTrace ) );
		stepField.setText( Integer.toString( state.traceStep ) );
		scaleField.setText( text( state.ampScale ) );
		limitField.setText( text( state.ampLimit ) );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		int first = integer( firstField, "First trace" );
		int last = integer( lastField, "Last trace" );
		int step = integer( stepField, "Trace step" );
		float scale = (float) number( scaleField, "Amplitude factor" );
		float limit = (float) number( limitField, "Largest amplitude" );
		// With last set to -1, any first of 0 or more passes; a first of 10 with a last of 5, or a
		// step of 0, is rejected.
		if( first < 0 || ( last >= 0 && last < first ) || step < 1 ) throw new Exception( "The trace range is empty" );
		// A limit of exactly 0 is allowed and stands for no limit.
		if( scale <= 0.0f || limit < 0.0f ) throw new Exception( "The amplitude factor is above 0 and the largest amplitude not negative" );
		// The checks run whatever apply is. The state is written only after all of them pass, so a
		// failed read leaves it unchanged.
		if( !apply ) return;
		state.firstTrace = first;
		state.lastTrace = last;
		state.traceStep = step;
		state.ampScale = scale;
		state.ampLimit = limit;
	}
}

/*
 * A form page for which file records and which traces of each record the Echos import reads. load
 * fills the fields from the state, and read(apply) parses and checks them, writing them back only
 * when apply is set. A last record or last trace of -1 means up to the end.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import javax.swing.JTextField;

import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFormPage;

//------------------------------------------------------------------------------
// The shots read from the Echos survey: the file records first to last
// (counted from 0; -1: to the last) when no single record was chosen on the
// file page, and the traces of each record (first, last (-1: to the last),
// step).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class EchosSourcePage extends SegyFormPage
{
	protected final EchosWizardState state;
	protected final JTextField firstRecordField;
	protected final JTextField lastRecordField;
	protected final JTextField firstTraceField;
	protected final JTextField lastTraceField;
	protected final JTextField stepField;

	public EchosSourcePage( EchosWizardState state )
	{
		super( "" );
		this.state = state;
		firstRecordField = addField( "First record", state.firstLine );
		lastRecordField = addField( "Last record (-1: to the last)", state.lastLine );
		firstTraceField = addField( "First trace", state.firstTrace );
		lastTraceField = addField( "Last trace (-1: to the last)", state.lastTrace );
		stepField = addField( "Trace step", state.traceStep );
	}

	@Override
	protected void load()
	{
		// The record range only applies when no single record is chosen on the file page;
		// otherwise its fields are disabled but still read and checked.
		boolean all = state.filePage == null || state.filePage.getFileIndex() < 0;
		firstRecordField.setEnabled( all );
		lastRecordField.setEnabled( all );
		firstRecordField.setText( Integer.toString( state.firstLine ) );
		lastRecordField.setText( Integer.toString( state.lastLine ) );
		firstTraceField.setText( Integer.toString( state.firstTrace ) );
		lastTraceField.setText( Integer.toString( state.lastTrace ) );
		stepField.setText( Integer.toString( state.traceStep ) );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		int firstRecord = integer( firstRecordField, "First record" );
		int lastRecord = integer( lastRecordField, "Last record" );
		int firstTrace = integer( firstTraceField, "First trace" );
		int lastTrace = integer( lastTraceField, "Last trace" );
		int step = integer( stepField, "Trace step" );
		// For example, first 2 and last -1 passes (to the end), while first 5 and last 3 throws.
		if( firstRecord < 0 || ( lastRecord >= 0 && lastRecord < firstRecord ) ) throw new Exception( "The record range is empty" );
		// The trace step must be at least 1, so 0 is refused along with negative steps.
		if( firstTrace < 0 || ( lastTrace >= 0 && lastTrace < firstTrace ) || step < 1 ) throw new Exception( "The trace range is empty" );
		if( !apply ) return;
		state.firstLine = firstRecord;
		state.lastLine = lastRecord;
		state.firstTrace = firstTrace;
		state.lastTrace = lastTrace;
		state.traceStep = step;
	}
}

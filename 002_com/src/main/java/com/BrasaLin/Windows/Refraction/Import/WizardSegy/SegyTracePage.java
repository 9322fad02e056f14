/*
 * Edits the first trace, last trace and trace step taken of each file. load fills the fields from
 * the state, and read checks the order and the step before writing all three values when apply is
 * true.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import javax.swing.JTextField;

//------------------------------------------------------------------------------
// The traces taken of each SEG-Y file: the first, the last (-1: to the last
// trace of the file) and the step, counted from 0.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyTracePage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JTextField firstField;
	protected final JTextField lastField;
	protected final JTextField stepField;

	public SegyTracePage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		firstField = addField( "First trace", state.firstTrace );
		lastField = addField( "Last trace (-1: to the last)", state.lastTrace );
		stepField = addField( "Trace step", state.traceStep );
	}

	@Override
	protected void load()
	{
		firstField.setText( Integer.toString( state.firstTrace ) );
		lastField.setText( Integer.toString( state.lastTrace ) );
		stepField.setText( Integer.toString( state.traceStep ) );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		int first = integer( firstField, "First trace" );
		int last = integer( lastField, "Last trace" );
		int step = integer( stepField, "Trace step" );
		if( first < 0 ) throw new Exception( "The first trace cannot be negative" );
		// Any negative last trace means to the end of the file and skips the order check: with
		// first 10, last 5 fails while last -1 passes.
		if( last >= 0 && last < first ) throw new Exception( "The last trace is before the first" );
		// A step of 0 would never advance, so the step must be 1 or more.
		if( step < 1 ) throw new Exception( "The trace step is 1 or more" );
		// With apply false the input is only checked.
		if( !apply ) return;
		state.firstTrace = first;
		state.lastTrace = last;
		state.traceStep = step;
	}
}

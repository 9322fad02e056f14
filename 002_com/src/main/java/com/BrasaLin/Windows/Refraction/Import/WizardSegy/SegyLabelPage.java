package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import javax.swing.JTextField;

//------------------------------------------------------------------------------
// The fold and stacking settings of the import: fold and fold step, the
// traces stacked and the stacking mode. The caption heads the page (a wizard
// may show the page at more than one step).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyLabelPage extends SegyFormPage
{
	protected final SegyWizardState state;
	protected final JTextField foldField;
	protected final JTextField foldStepField;
	protected final JTextField countField;
	protected final JTextField modeField;

	public SegyLabelPage( String caption, SegyWizardState state )
	{
		super( caption );
		this.state = state;
		foldField = addField( "Fold", text( state.fold ) );
		foldStepField = addField( "Fold step", text( state.foldStep ) );
		countField = addField( "Traces stacked", state.stackCount );
		modeField = addField( "Stacking mode", state.stackMode );
	}

	@Override
	protected void load()
	{
		foldField.setText( text( state.fold ) );
		foldStepField.setText( text( state.foldStep ) );
		countField.setText( Integer.toString( state.stackCount ) );
		modeField.setText( Integer.toString( state.stackMode ) );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		float fold = (float) number( foldField, "Fold" );
		float foldStep = (float) number( foldStepField, "Fold step" );
		int count = integer( countField, "Traces stacked" );
		int mode = integer( modeField, "Stacking mode" );
		if( fold < 0.0f || foldStep < 0.0f || count < 0 || mode < 0 ) throw new Exception( "These settings cannot be negative" );
		if( !apply ) return;
		state.fold = fold;
		state.foldStep = foldStep;
		state.stackCount = count;
		state.stackMode = mode;
	}
}

package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ModelNamePage;

//------------------------------------------------------------------------------
// Step 1 of the model wizard: the name of the model's statics.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class StepOnePage extends ModelNamePage
{
	public StepOnePage( WizardContext context )
	{
		super( context );
	}
}

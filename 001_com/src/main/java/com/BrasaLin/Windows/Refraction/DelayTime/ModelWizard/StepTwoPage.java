package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSettingsPage;

//------------------------------------------------------------------------------
// Step 2 of the model wizard: the model's stations and the depth reference
// (the datum) of its statics.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class StepTwoPage extends DelayTimeSettingsPage
{
	public StepTwoPage( WizardContext context )
	{
		super( context );
	}
}

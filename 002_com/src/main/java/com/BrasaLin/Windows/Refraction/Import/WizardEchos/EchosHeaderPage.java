package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Windows.Echos.ShotSetupPage;

//------------------------------------------------------------------------------
// The title and description of the Echos import (the setup page of the Echos
// wizards): the title names the new project. It may be left with a title of
// two characters or more.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class EchosHeaderPage extends ShotSetupPage
{
	protected final EchosWizardState state;

	public EchosHeaderPage( EchosWizardState state )
	{
		super( state );
		this.state = state;
		state.headerPage = this;
	}

	@Override
	public boolean canProceed()
	{
		return titleField.getText().trim().length() >= 2;
	}

	@Override
	public void applyToModel()
	{
		super.applyToModel();
		state.projectName = state.title;
	}

	/** keeps what the page holds in the settings (the wizard may finish on a later page) */
	public void commit()
	{
		applyToModel();
	}

	/** the name heading the import: the new project's */
	public String getHeaderName()
	{
		return state.title;
	}
}

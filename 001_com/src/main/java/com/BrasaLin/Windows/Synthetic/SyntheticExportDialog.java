package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;

/**
 * The synthetic survey's settings and output folder (SettingsDialog) under
 * the names the picking menu's synthetic export uses.
 */
@SuppressWarnings("serial")
public class SyntheticExportDialog extends SettingsDialog
{
	public boolean accepted = false;

	@Override
	public void showDialog()
	{
		super.showDialog();
		accepted = confirmed;
	}

	public String getOutputFile() { return directory; }

	public ParameterTree getOptions() { return parameters; }
}

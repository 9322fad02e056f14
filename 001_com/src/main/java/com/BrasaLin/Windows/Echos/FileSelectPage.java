/*
 * Lets the user pick the Echos survey folder and a spread folder for a table import. The folder
 * field, survey opening and status line come from SurveyFolderPanel; this page adds the spread row
 * and a status suffix, and applyToModel copies both folders and the opened survey into the shared
 * ImportSettings.
 */
package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The table import wizard's first page: the folder of the Echos survey imported and the folder of
 * the spreads.
 */
@SuppressWarnings("serial")
public class FileSelectPage extends SurveyFolderPanel
{
	protected final ImportSettings settings;
	protected final SeisProjectData project;
	protected final JTextField spreadField = new JTextField();

	public FileSelectPage(String title, ImportSettings settings, SeisProjectData project, String subtitle)
	{
		super(title + subtitle, settings.dataFolder);
		this.settings = settings;
		this.project = project;
		JPanel row = new JPanel(new BorderLayout(4, 4));
		row.add(new JLabel("Spread folder"), BorderLayout.WEST);
		row.add(spreadField, BorderLayout.CENTER);
		spreadField.setText(settings.spreadFolder);
		// Goes into the one-column grid after the status label, so the spread row sits below it.
		fields.add(row);
	}

	@Override
	protected String describe()
	{
		// A section named exactly like the trimmed folder text marks it as imported before, so a
		// path written differently shows nothing.
		return project.findSection(getFolder()) < 0 ? "" : "; imported before";
	}

	@Override
	public void applyToModel()
	{
		settings.dataFolder = getFolder();
		settings.spreadFolder = spreadField.getText().trim();
		settings.surveyMode = survey;
	}
}

package com.BrasaLin.Windows.Echos;

/**
 * The results wizard's first page: the folder of the Echos survey whose line the geometry is
 * updated from.
 */
@SuppressWarnings("serial")
public class ResultPage extends SurveyFolderPanel
{
	protected final ImportSettings settings;
	protected final SeisProjectData project;

	public ResultPage(ImportSettings settings, SeisProjectData project)
	{
		super("", settings.dataFolder);
		this.settings = settings;
		this.project = project;
	}

	@Override
	protected String describe()
	{
		return "; project: " + project.getShotTable().row_count() + " shots, " + project.getRecTable().row_count() + " receivers";
	}

	@Override
	public void applyToModel()
	{
		settings.dataFolder = getFolder();
		settings.lineSource = survey;
	}
}

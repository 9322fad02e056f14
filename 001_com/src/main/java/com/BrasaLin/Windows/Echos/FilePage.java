package com.BrasaLin.Windows.Echos;

/**
 * The shot and receiver import wizard's first page: the folder of the Echos survey imported. It
 * names the record's survey (the survey tables in the data source go by the same name).
 */
@SuppressWarnings("serial")
public class FilePage extends SurveyFolderPanel
{
	protected final EchoRecord record;
	protected final EchoDataSource source;

	public FilePage(String title, EchoRecord record, EchoDataSource source, String subtitle)
	{
		super(title + subtitle, record.notes);
		this.record = record;
		this.source = source;
	}

	@Override
	protected String describe()
	{
		return source.findSurvey(getFolder()) < 0 ? "" : "; imported before";
	}

	@Override
	public void applyToModel()
	{
		record.notes = getFolder();
		record.survey = survey;
	}
}

package com.BrasaLin.Windows.Echos;

/**
 * The report wizards' first page: the folder of the Echos survey the report is for. It names the
 * record's survey (the survey's records in the data source go by the same name).
 */
@SuppressWarnings("serial")
public class RatePage extends SurveyFolderPanel
{
	protected final EchoRecord record;
	protected final EchoDataSource source;

	public RatePage(EchoRecord record, EchoDataSource source)
	{
		super("", record.notes);
		this.record = record;
		this.source = source;
	}

	@Override
	protected String describe()
	{
		int records = source.findSurvey(getFolder());
		return records < 0 ? "" : "; reported before";
	}

	@Override
	public void applyToModel()
	{
		record.notes = getFolder();
		record.survey = survey;
	}
}

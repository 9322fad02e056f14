package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;

/**
 * The Echos survey and line of a report, import or results wizard: the survey's folder, and its
 * lines (number, name, value) to choose one from. The page may be left when a line is chosen; it
 * gives the record or settings the survey and the line's number.
 */
@SuppressWarnings("serial")
public class GeometryPage extends SurveyFolderPanel
{
	protected final EchoRecord record;
	protected final ImportSettings settings;
	protected final DefaultListModel<String> lineModel = new DefaultListModel<String>();
	protected final JList<String> lineList = new JList<String>(lineModel);
	protected XtParadigmSurvey listed = null;

	public GeometryPage(EchoRecord record)
	{
		super("", record.notes);
		this.record = record;
		this.settings = null;
		build();
	}

	public GeometryPage(ImportSettings settings)
	{
		super("", settings.dataFolder);
		this.record = null;
		this.settings = settings;
		build();
	}

	private void build()
	{
		lineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lineList.addListSelectionListener(e -> listener.broadcast(this, null));
		add(new JScrollPane(lineList), BorderLayout.CENTER);
	}

	/** the folder and line number the record or settings hold */
	private String modelFolder() { return record != null ? record.notes : settings.dataFolder; }

	private long modelLine()
	{
		if (record != null) return record.surveyIndex;
		return settings.lineIndex >= 0 ? settings.lineIndex : settings.importType;
	}

	@Override
	public void reload()
	{
		if (!modelFolder().isEmpty() && !modelFolder().equals(getFolder())) folderField.setText(modelFolder());
		refreshState();
	}

	@Override
	public void refreshState()
	{
		super.refreshState();
		if (survey == listed) return;
		listed = survey;
		lineModel.clear();
		if (survey == null) return;
		for (int i = 0; i < survey.getLineCount(); i++) {
			XtLineInfo line = survey.getLineInfo(i);
			lineModel.addElement(line.getLineNumber() + "   " + line.getLineName() + "   " + line.getLineValue());
			if (line.getLineNumber() == modelLine()) lineList.setSelectedIndex(i);
		}
	}

	@Override
	public boolean canProceed()
	{
		return super.canProceed() && lineList.getSelectedIndex() >= 0;
	}

	@Override
	public void applyToModel()
	{
		int number = (int) survey.getLineInfo(lineList.getSelectedIndex()).getLineNumber();
		if (record != null) {
			record.notes = getFolder();
			record.survey = survey;
			record.surveyIndex = number;
		} else {
			settings.dataFolder = getFolder();
			settings.surveyMode = survey;
			settings.lineSource = survey;
			settings.importType = number;
			settings.lineIndex = number;
		}
	}
}

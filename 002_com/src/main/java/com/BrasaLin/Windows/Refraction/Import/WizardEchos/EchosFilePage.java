package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.BrasaLin.Echos.XtParadigmFileRecList;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.FilePage;

//------------------------------------------------------------------------------
// The first page of the Echos import wizard: the folder of the Echos survey
// (as the shot and receiver import wizard's file page) and its file records,
// to import one of them, or all when none is chosen. Leaving it gives the
// settings the study folder and the survey's name the import opens it by,
// and the files of the records imported.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class EchosFilePage extends FilePage
{
	protected final EchosWizardState state;
	protected final DefaultListModel<String> recordModel = new DefaultListModel<String>();
	protected final JList<String> recordList = new JList<String>( recordModel );
	protected XtParadigmSurvey listedSurvey = null;

	public EchosFilePage( EchosWizardState state )
	{
		super( "", state, state.source, "" );
		this.state = state;
		state.filePage = this;
		recordList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		add( new JScrollPane( recordList ), BorderLayout.CENTER );
	}

	@Override
	public void refreshState()
	{
		super.refreshState();
		if( survey == listedSurvey ) return;
		listedSurvey = survey;
		recordModel.clear();
		if( survey == null ) return;
		XtParadigmFileRecList records = survey.getFileRecList();
		for( int i = 0; i < records.size(); i++ )
			recordModel.addElement( records.get( i ).getId() + "   " + records.get( i ).getLine() + "   channel " + records.get( i ).getIndex() );
	}

	/** the file record chosen; -1 when none is (all are imported) */
	public int getFileIndex()
	{
		return recordList.getSelectedIndex();
	}

	@Override
	public void applyToModel()
	{
		super.applyToModel();
		File folder = new File( getFolder() ).getAbsoluteFile();
		state.sourceName = folder.getParent() + File.separator;
		state.sourceKind = folder.getName();
		state.folder = folder.getPath() + File.separator;
		ArrayList<String> files = new ArrayList<String>();
		if( survey != null )
		{
			XtParadigmFileRecList records = survey.getFileRecList();
			for( int i = 0; i < records.size(); i++ )
				if( getFileIndex() < 0 || getFileIndex() == i ) files.add( records.get( i ).getFileName() );
		}
		state.fileNames = files;
	}
}

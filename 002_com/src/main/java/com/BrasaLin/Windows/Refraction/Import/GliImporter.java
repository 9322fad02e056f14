package com.BrasaLin.Windows.Refraction.Import;

import javax.swing.JTextField;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.Import.TextTraceImporter;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// The start-up import of a GLI pick file into a project: a modal dialog asks
// for the project, the pick text file, the trace column the picks go into
// and a time added to every pick. On OK the project is opened and the job
// that reads the file is ready (action; null when the dialog was cancelled
// or the project does not open); getProjectPath() is the project's folder.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class GliImporter extends ImportDialog
{
	public ActionBase action = null;

	protected final JTextField projectField;
	protected final JTextField fileField;
	protected final JTextField columnField;
	protected final JTextField offsetField;
	protected String projectPath = null;
	protected String filePath = null;
	protected double timeOffset = 0.0;

	public GliImporter()
	{
		super( "Import GLI picks" );
		projectField = addProjectRow();
		fileField = addPathRow( "GLI pick file", "", false );
		columnField = new JTextField( "GLI" );
		addRow( "Pick column", columnField );
		offsetField = new JTextField( "0" );
		addRow( "Time added (ms)", offsetField );
		try
		{
			showDialog();
			if( !accepted || !openProject( projectPath ) ) return;
			TextTraceImporter importer = new TextTraceImporter();
			importer.filePath = filePath;
			importer.traceColumnName = columnField.getText().trim();
			importer.valueOffset = timeOffset;
			action = importer;
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		String project = projectFolder( projectField );
		String file = existingFile( fileField, "GLI pick file" );
		if( columnField.getText().trim().isEmpty() ) throw new Exception( "No pick column named" );
		double offset;
		try{ offset = Double.parseDouble( offsetField.getText().trim() ); }
		catch( NumberFormatException e ){ throw new Exception( "Time added: not a number" ); }
		if( !apply ) return;
		projectPath = project;
		filePath = file;
		timeOffset = offset;
	}

	/** the folder of the project the picks go into; null when none was chosen */
	public String getProjectPath()
	{
		return projectPath;
	}
}

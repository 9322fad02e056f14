package com.BrasaLin.Action.Export;

import java.io.File;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// One project's shots with their receiver values (ShotTableExportAction)
// written into outputDirectory, to a file named after the project; session
// is the project, opened on its own.
//------------------------------------------------------------------------------
public class SessionExportAction extends ShotTableExportAction
{
	public String outputDirectory;

	@Override
	public boolean execute( IProgressMonitor monitor )
	{
		if( session == null || !session.isOpen() || outputDirectory == null )
		{
			errorMessage = outputDirectory == null ? "no output folder" : "no project";
			failed = true;
			return false;
		}
		outputPath = new File( outputDirectory, session.getProjectName() + ".txt" ).getPath();
		return super.execute( monitor );
	}
}

package com.BrasaLin.Echos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface. Its data are
// local files: a study is a folder, a survey is a folder in it (the layout is
// written at the top of XtParadigmSurvey). initialize() takes the start
// arguments: the first that is not empty names the study folder; it fails
// when that folder does not exist. With no such argument there is no study
// folder and the study list is empty.
//------------------------------------------------------------------------------
public class XtParadigmEnvironment
{
	private File studyFolder = null;

	public Result initialize( XtStringList arguments )
	{
		studyFolder = null;
		for( int i = 0; arguments != null && i < arguments.size(); i++ )
		{
			String argument = arguments.get( i ).trim();
			if( argument.isEmpty() ) continue;
			File folder = new File( argument );
			if( !folder.isDirectory() ) return new Result( 1, "no study folder " + folder.getPath() );
			studyFolder = folder;
			break;
		}
		return new Result( 0, "" );
	}

	public XtStudyInfoList getStudyInfoList()
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] children = studyFolder == null ? null : studyFolder.listFiles( File::isDirectory );
		if( children != null )
		{
			Arrays.sort( children );
			for( File child : children ) names.add( child.getName() );
		}
		return new XtStudyInfoList( names );
	}
}

package com.BrasaLin.Echos;

import java.io.File;
import java.util.ArrayList;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: an open survey.
//
// The stand-in serves a survey from a local folder, the survey folder:
//   <survey>/lines.txt   a line per survey line:   number TAB name TAB value
//   <survey>/files.txt   a line per file record:   trace id TAB trace file TAB local channel
//   <survey>/<trace file>  a text trace file (layout at the top of XtParadigmTraceFile),
//                        its name relative to the survey folder
// Blank lines and lines starting with '#' are skipped; files.txt may be missing.
//
// The description names the survey folder: callers join the study and the
// survey with the interface's separator, so a study folder ending with a file
// separator followed by the survey name is the survey folder's path. The
// access mode is not used: the stand-in only reads.
//------------------------------------------------------------------------------
public class XtParadigmSurvey
{
	private final File folder;
	private boolean open = false;
	private String errorMessage = "";
	private final ArrayList<XtLineInfo> lines = new ArrayList<XtLineInfo>();
	private final XtParadigmFileRecList fileRecords = new XtParadigmFileRecList();

	public XtParadigmSurvey( String desc, int accessMode )
	{
		this.folder = new File( desc == null ? "" : desc );
		try
		{
			File lineFile = new File( folder, "lines.txt" );
			if( !folder.isDirectory() ) throw new Exception( "no survey folder " + folder.getPath() );
			if( !lineFile.isFile() ) throw new Exception( "no line list " + lineFile.getPath() );
			for( String[] f : XtLocalFiles.readFields( lineFile, 3 ) )
			{
				lines.add( new XtLineInfo( f[1], XtLocalFiles.parseLong( f[0], lineFile ), f[2] ) );
			}
			File recordFile = new File( folder, "files.txt" );
			if( recordFile.isFile() )
			{
				for( String[] f : XtLocalFiles.readFields( recordFile, 3 ) )
				{
					long traceId = XtLocalFiles.parseLong( f[0], recordFile );
					int channel = (int) XtLocalFiles.parseLong( f[2], recordFile );
					fileRecords.add( new XtParadigmFileRec( folder, traceId, f[1], channel ) );
				}
			}
			open = true;
		}
		catch( Exception e )
		{
			lines.clear();
			fileRecords.clear();
			errorMessage = e.getMessage();
		}
	}

	public boolean getStatus(){ return open; }
	public boolean isOpen(){ return getStatus(); }
	public String getErrorMessage(){ return errorMessage; }

	public int getLineCount(){ return lines.size(); }
	public XtLineInfo getLineInfo( int i ){ return lines.get( i ); }
	public XtLineInfo getLine( int i ){ return getLineInfo( i ); }

	public XtParadigmFileRecList getFileRecList(){ return fileRecords; }
}

package com.BrasaLin.Echos;

import java.io.File;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: a file record
// of a survey (a row of the survey folder's files.txt: trace id, trace file,
// local channel). The 002 part calls the same members getId, getLine and
// getIndex.
//------------------------------------------------------------------------------
public class XtParadigmFileRec
{
	private final File surveyFolder;
	private final long traceId;
	private final String fileName;
	private final int localChannel;

	XtParadigmFileRec( File surveyFolder, long traceId, String fileName, int localChannel )
	{
		this.surveyFolder = surveyFolder;
		this.traceId = traceId;
		this.fileName = fileName;
		this.localChannel = localChannel;
	}

	public long getTraceId(){ return traceId; }
	public long getId(){ return getTraceId(); }
	public String getFileName(){ return fileName; }
	public String getLine(){ return getFileName(); }
	public int getLocalChannel(){ return localChannel; }
	public int getIndex(){ return getLocalChannel(); }

	// the trace file on disk
	File traceFile(){ return new File( surveyFolder, fileName ); }
}

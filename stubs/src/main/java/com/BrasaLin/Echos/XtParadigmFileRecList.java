package com.BrasaLin.Echos;

import java.util.ArrayList;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the file
// records of a survey, in the order of the survey folder's files.txt.
//------------------------------------------------------------------------------
public class XtParadigmFileRecList
{
	private final ArrayList<XtParadigmFileRec> records = new ArrayList<XtParadigmFileRec>();

	void add( XtParadigmFileRec record ){ records.add( record ); }
	void clear(){ records.clear(); }

	public int size(){ return records.size(); }
	public XtParadigmFileRec get( int i ){ return records.get( i ); }
}

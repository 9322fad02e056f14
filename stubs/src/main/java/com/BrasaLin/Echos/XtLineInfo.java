package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: a survey line
// (a row of the survey folder's lines.txt: number, name, value). The 002 part
// calls the same members getName, getKey and getValue.
//------------------------------------------------------------------------------
public class XtLineInfo
{
	private final String name;
	private final long number;
	private final String value;

	XtLineInfo( String name, long number, String value )
	{
		this.name = name;
		this.number = number;
		this.value = value;
	}

	public String getLineName(){ return name; }
	public String getName(){ return getLineName(); }
	public long getLineNumber(){ return number; }
	public long getKey(){ return getLineNumber(); }
	public String getLineValue(){ return value; }
	public String getValue(){ return getLineValue(); }
}

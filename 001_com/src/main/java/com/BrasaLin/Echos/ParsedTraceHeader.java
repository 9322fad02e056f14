package com.BrasaLin.Echos;

/**
 * The values of an XML trace reference written by {@link EchosXml}: the gather (study) and file
 * (survey), the line (trace file), the count, the trace id and the index (channel). A reference
 * that cannot be read leaves the values as they start.
 */
public class ParsedTraceHeader
{
	public String gather = "";
	public String file = "";
	public String line = "";
	public int count = 0;
	public long trace = 0;
	public int index = -1;
}

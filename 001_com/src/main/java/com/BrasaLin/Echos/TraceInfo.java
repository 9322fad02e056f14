package com.BrasaLin.Echos;

/**
 * The values of an XML trace reference written by {@link EchosTraceXml}: the survey and line, the
 * file record's trace id and trace file, the trace count and the channel. A reference that cannot
 * be read leaves the values as they start.
 */
public class TraceInfo
{
	public String line = "";
	public String survey = "";
	public String traceFile = "";
	public int traceCount = 0;
	public long traceId = 0;
	public int channel = -1;
}

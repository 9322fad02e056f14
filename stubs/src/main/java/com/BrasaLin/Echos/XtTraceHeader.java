package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the headers of
// the trace last read from a trace file (XtParadigmTraceFile.readTrace).
//------------------------------------------------------------------------------
public class XtTraceHeader
{
	private final XtParadigmTraceFile traceFile;
	double[] values = new double[0];

	public XtTraceHeader( XtParadigmTraceFile traceFile )
	{
		this.traceFile = traceFile;
	}

	// the value of the named header of the trace read; the default when there is none
	public double getDouble( String name, double defaultValue )
	{
		int i = traceFile.headerNames.indexOf( name );
		return i >= 0 && i < values.length ? values[i] : defaultValue;
	}
}

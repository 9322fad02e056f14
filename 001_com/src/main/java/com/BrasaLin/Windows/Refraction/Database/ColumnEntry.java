package com.BrasaLin.Windows.Refraction.Database;

//------------------------------------------------------------------------------
// The column checks the column repair dialog reads: those of the trace-column
// mapping's entries (TraceColumnMappingDialog.ColumnEntry: getState() not 0,
// getFlag() 0), under the name RefractionDialog gives them.
//------------------------------------------------------------------------------
public class ColumnEntry
{
	public static class Checks extends TraceColumnMappingDialog.ColumnEntry
	{
	}
}

package com.BrasaLin.Ensemble.Worker.Selectors;

//------------------------------------------------------------------------------
// The shared name table the trace selectors consult; there is none (null), so
// TraceRemovalWorker removes through every trace and its editor keeps the
// stored choice.
//------------------------------------------------------------------------------
public class StringTable
{
	private static String[] table = null;

	public static String[] current()
	{
		return table;
	}
}

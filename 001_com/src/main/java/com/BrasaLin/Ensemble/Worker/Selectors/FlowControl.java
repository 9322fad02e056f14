package com.BrasaLin.Ensemble.Worker.Selectors;

//------------------------------------------------------------------------------
// The stop flags of the trace selectors: none (null) while a pass runs through.
//------------------------------------------------------------------------------
public class FlowControl
{
	private static String[] flags = null;

	public static String[] flags()
	{
		return flags;
	}
}

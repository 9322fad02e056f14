package com.BrasaLin.Ensemble.Worker.Filter;

//------------------------------------------------------------------------------
// Why the noise filters should stop: no reason (null) while they run.
//------------------------------------------------------------------------------
public class AbortState
{
	private static String message = null;

	public static String message()
	{
		return message;
	}
}

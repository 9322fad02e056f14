package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

//------------------------------------------------------------------------------
// The abort state of the model time shifts: 0 while they run.
//------------------------------------------------------------------------------
public class C_AbortCheck
{
	private static int state = 0;

	public static int state()
	{
		return state;
	}
}

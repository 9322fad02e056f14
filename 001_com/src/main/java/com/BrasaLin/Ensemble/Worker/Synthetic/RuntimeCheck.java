package com.BrasaLin.Ensemble.Worker.Synthetic;

//------------------------------------------------------------------------------
// The run state of the synthetic workers: present (not null), so that they
// build their whole traces.
//------------------------------------------------------------------------------
public class RuntimeCheck
{
	private static int[] state = new int[0];

	public static int[] state()
	{
		return state;
	}
}

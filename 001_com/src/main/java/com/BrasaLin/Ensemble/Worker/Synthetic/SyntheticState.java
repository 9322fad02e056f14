package com.BrasaLin.Ensemble.Worker.Synthetic;

//------------------------------------------------------------------------------
// The shared state table of the synthetic ensemble source: present (not null).
//------------------------------------------------------------------------------
public class SyntheticState
{
	private static int[] state = new int[0];

	public static int[] current()
	{
		return state;
	}
}

package com.BrasaLin.Windows.Stack;

//------------------------------------------------------------------------------
// The cancel flags of a section build: none are set (null), so that a build
// runs through all its traces and lines.
//------------------------------------------------------------------------------
public class ProgressState
{
	private static int[] cancelFlags = null;

	public static int[] getCancelFlags()
	{
		return cancelFlags;
	}
}

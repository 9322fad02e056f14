package com.BrasaLin.Windows.Stack;

//------------------------------------------------------------------------------
// The stack menu's stop flags: none are set (null), so that an export runs
// through all its shots.
//------------------------------------------------------------------------------
public class StackFlags
{
	private static int[] flags = null;

	public static int[] getFlags()
	{
		return flags;
	}
}

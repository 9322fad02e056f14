package com.BrasaLin.Windows.Refraction.Picking;

//------------------------------------------------------------------------------
// The picking menu's control flags: present (not null), so that its table
// edits go through every row.
//------------------------------------------------------------------------------
public class PickingFlags
{
	private static String[] flags = new String[0];

	public static String[] getFlags()
	{
		return flags;
	}
}

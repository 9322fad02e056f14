package com.BrasaLin.Windows.Refraction.Picking;

//------------------------------------------------------------------------------
// The picking widgets' control flags: present (not null), so that they go
// through all their choices and traces.
//------------------------------------------------------------------------------
public class ControlFlags
{
	private static String[] flags = new String[0];

	public static String[] getFlags()
	{
		return flags;
	}
}

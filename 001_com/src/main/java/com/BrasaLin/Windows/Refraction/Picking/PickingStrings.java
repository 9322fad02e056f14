package com.BrasaLin.Windows.Refraction.Picking;

//------------------------------------------------------------------------------
// The pick map's control strings: present (not null), so that it builds its
// layers, handlers and overlays the full way and tells every listener.
//------------------------------------------------------------------------------
public class PickingStrings
{
	private static String[] strings = new String[0];

	public static String[] getStrings()
	{
		return strings;
	}
}

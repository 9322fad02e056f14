package com.BrasaLin.Windows.Refraction;

//------------------------------------------------------------------------------
// The token the project list and the travel-time panel read before their
// loops: present (not null), so that they go through all projects and bins.
//------------------------------------------------------------------------------
public class FlowToken
{
	public static class Holder
	{
		private static String token = "";

		public static String value()
		{
			return token;
		}
	}
}

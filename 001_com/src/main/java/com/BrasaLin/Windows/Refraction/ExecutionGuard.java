package com.BrasaLin.Windows.Refraction;

//------------------------------------------------------------------------------
// The marker the correction settings read before they fill a column: present
// (not null), so that every row is computed.
//------------------------------------------------------------------------------
public class ExecutionGuard
{
	public static class Marker
	{
		private static String marker = "";

		public static String token()
		{
			return marker;
		}
	}
}

package com.SoldeBex.Shared;

//------------------------------------------------------------------------------
// The kind of application that is running: this program is the refraction
// statics application.
//------------------------------------------------------------------------------
public class AppType
{
	public static boolean isRefraction()
	{
		return true;
	}

	public static boolean isVelocity()
	{
		return false;
	}
}

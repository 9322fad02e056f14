package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the switches
// of the native interface that the project reads. They have the values of the
// normal path: exceptions are not thrown through, lines are listed, surveys
// are read in full, nothing extra is printed, and the checks are on.
//------------------------------------------------------------------------------
public class EchosInterfaceJNI
{
	public static boolean isThrowingExceptions(){ return false; }
	public static boolean isLineListingEnabled(){ return true; }
	public static boolean isQuickMode(){ return false; }
	public static boolean isVerbose(){ return false; }
	public static boolean isEnabled(){ return true; }
	public static boolean isDisabled(){ return !isEnabled(); }
}

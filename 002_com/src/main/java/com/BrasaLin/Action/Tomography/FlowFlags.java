package com.BrasaLin.Action.Tomography;

//------------------------------------------------------------------------------
// The two flags TomographyAction reads. A ray batch works only while the
// primary flag is not 0 (it counts the tomography runs started from a
// window, from 1); a secondary flag other than 0 sends near source-receiver
// pairs through the head-wave path as well and ends a batch's pass after
// its first ray. The normal run: primary 1, secondary 0.
//------------------------------------------------------------------------------
public class FlowFlags
{
	protected static int primary = 1;
	protected static int secondary = 0;

	public static int primary(){ return primary; }
	public static int secondary(){ return secondary; }
	public static void setPrimary( int value ){ primary = value; }
}

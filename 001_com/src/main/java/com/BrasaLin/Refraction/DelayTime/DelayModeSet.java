package com.BrasaLin.Refraction.DelayTime;

//------------------------------------------------------------------------------
// How the delay-time solver treats the shot delays: tied to the receiver
// delay beside the shot and its uphole time as the solver sees fit, tied
// firmly to them, or left free (only their mean is tied to the receivers').
// The dialogs list the modes in this order.
//------------------------------------------------------------------------------
public class DelayModeSet
{
	public enum DelayMode
	{
		SoftwareDeterminesBest( "Software determines best" ),
		JustUseUpholeTime( "Just use uphole time" ),
		None( "None" );

		public final String Description;

		DelayMode( String description )
		{
			Description = description;
		}
	}

	public static int indexOf( DelayMode mode )
	{
		return mode == null ? 0 : mode.ordinal();
	}

	// the mode at a list position; out of range gives the nearest mode
	public static DelayMode fromIndex( int index )
	{
		DelayMode[] modes = DelayMode.values();
		return modes[Math.max( 0, Math.min( modes.length - 1, index ) )];
	}
}

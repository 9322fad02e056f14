package com.BrasaLin.Refraction.DelayTime;

//------------------------------------------------------------------------------
// Delay times of a stack of flat layers. Layer i (0 = top) has velocity
// velocities[i] (m/s or ft/s) and thickness thicknesses[i]; the refractor
// under layerCount layers is layer layerCount. The delay time of refractor n
// (n = 1 .. layerCount), in ms, is
//     delay(n) = 1000 * sum over i < n of h_i * sqrt( 1/v_i^2 - 1/v_n^2 ),
// the time a head wave along refractor n gains on its way down (or up)
// through the layers above it; a layer at least as fast as the refractor, or
// of no thickness, adds nothing. The first arrival at offset x is then
//     min( x/v0, x/v1 + d1s + d1r, x/v2 + d2s + d2r, ... )
// with the delays at the source and at the receiver.
// DelayTimeModel is another name of this class.
//------------------------------------------------------------------------------
public class DelayTimeCalculator
{
	public static final int MAX_LAYERS = 8;

	/** layers above the deepest refractor */
	public int layerCount = 1;
	/** velocity of each layer, the refractors below included */
	public double[] velocities = new double[MAX_LAYERS + 1];
	/** thickness of each layer above a refractor */
	public double[] thicknesses = new double[MAX_LAYERS];

	//--------------------------------------------------------------------------
	// the delay time (ms) of refractor n, 1 <= n <= layerCount; 0 outside
	//--------------------------------------------------------------------------
	public double delayTime( int n )
	{
		if( n < 1 || n > layerCount || n >= velocities.length ) return 0.0;
		double vn = velocities[n];
		if( !( vn > 0.0 ) ) return 0.0;
		double sum = 0.0;
		for( int i = 0; i < n && i < thicknesses.length; i++ )
		{
			double vi = velocities[i];
			double h = thicknesses[i];
			if( !( vi > 0.0 ) || !( vi < vn ) || !( h > 0.0 ) ) continue;
			sum += h * Math.sqrt( 1.0 / ( vi * vi ) - 1.0 / ( vn * vn ) );
		}
		return 1000.0 * sum;
	}

	public double delay( int n )
	{
		return delayTime( n );
	}
}

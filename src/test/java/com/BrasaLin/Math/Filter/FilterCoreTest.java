/*
 * Checks that the filter core passes a sine inside its band and suppresses one outside it.
 * Corners, operator length and sample interval are set before apply, which filters each array in
 * place.
 */
package com.BrasaLin.Math.Filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FilterCoreTest
{
	@Test
	void bandPassKeepsInBandSineAndRemovesOutOfBandSine()
	{
		float dt = 2.0f;	// ms
		int n = 1000;
		FilterSettings band = new FilterSettings();
		band.setCorners( 10.0f, 15.0f, 40.0f, 50.0f );
		FilterCore core = new FilterCore();
		core.setSettings( band );
		core.setLength( 101 );
		core.setSampleInterval( dt );

		// At 2 ms sampling, 25 Hz lies inside the 15 to 40 Hz pass band and 100 Hz lies well above
		// the 50 Hz corner.
		float[] inBand = sine( 25.0, dt, n );
		float[] outOfBand = sine( 100.0, dt, n );
		core.apply( inBand, n );
		core.apply( outOfBand, n );

		// away from the ends, where the operator sees only data
		double inPeak = 0.0, outPeak = 0.0;
		// Skipping 150 samples at each end leaves more than the 50-sample half-length of the
		// 101-point operator.
		for( int i = 150; i < n - 150; i++ )
		{
			inPeak = Math.max( inPeak, Math.abs( inBand[i] ) );
			outPeak = Math.max( outPeak, Math.abs( outOfBand[i] ) );
		}
		assertEquals( 1.0, inPeak, 0.03 );
		assertTrue( outPeak < 0.01, "out-of-band peak " + outPeak );
	}

	private static float[] sine( double hz, float dtMs, int n )
	{
		float[] a = new float[n];
		for( int i = 0; i < n; i++ ) a[i] = (float)Math.sin( 2.0 * Math.PI * hz * i * dtMs * 0.001 );
		return a;
	}
}

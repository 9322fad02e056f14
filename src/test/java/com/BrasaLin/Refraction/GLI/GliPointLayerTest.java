/*
 * Checks that the point layer recovers the thickness and both velocities at two control points
 * from synthetic two-layer picks. Each point is set, filled with picks through its overlay and
 * refreshed before the next; compute then runs once over all points.
 */
package com.BrasaLin.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class GliPointLayerTest
{
	@Test
	public void controlPointsOfAKnownModelGiveItsThickness()
	{
		// 500 m/s over 2000 m/s, 10 m thick at one point and 20 m at another
		GliPointLayer points = new GliPointLayer();
		double[] thickness = { 10.0, 20.0 };
		for( int p = 0; p < 2; p++ )
		{
			points.setPoint( 1000.0 * p, 0.0, 1900.0, 300.0 );
			// The intercept time is 2h · sqrt(1/v0² − 1/v1²) in ms: 38.73 ms for 10 m and 77.46 ms
			// for 20 m.
			double intercept = 2000.0 * thickness[p] * Math.sqrt( 1.0 / ( 500.0 * 500.0 ) - 1.0 / ( 2000.0 * 2000.0 ) );
			for( int i = 1; i <= 40; i++ )
			{
				double x = 5.0 * i;
				points.overlay().addPick( x, Math.min( 1000.0 * x / 500.0, 1000.0 * x / 2000.0 + intercept ) );
			}
			points.refresh();
		}
		points.compute( 1 );

		assertEquals( 2, points.results().size() );
		for( int p = 0; p < 2; p++ )
		{
			GliHelper.Fit fit = points.results().get( p );
			assertEquals( thickness[p], fit.thicknesses[0], 0.05 * thickness[p] );
			assertEquals( 2000.0, fit.velocities[1], 40.0 );
			assertEquals( 500.0, fit.velocities[0], 10.0 );
		}
	}
}

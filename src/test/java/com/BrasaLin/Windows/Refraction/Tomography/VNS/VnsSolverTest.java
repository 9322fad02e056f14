/*
 * Builds noisy first-break picks of a two-layer refraction model and checks that the solver, in
 * its interactive-picks mode, recovers both velocities and the top layer's thickness.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

public class VnsSolverTest
{
	@Test
	public void findsTheVelocitiesOfTwoLayerPicks()
	{
		// 800 m/s over 2500 m/s, 15 m thick, picks with 1 ms noise
		double v0 = 800.0, v1 = 2500.0, h = 15.0;
		// Intercept time in ms: 2000 · 15 · sqrt(1/800² − 1/2500²) ≈ 35.5. The refracted arrival
		// overtakes the direct one near 41.8 m, so picks at 5 to 40 m are direct and the rest
		// refracted.
		double intercept = 2000.0 * h * Math.sqrt( 1.0 / ( v0 * v0 ) - 1.0 / ( v1 * v1 ) );
		// A fixed seed gives the same noise, uniform in ±1 ms, on every run.
		Random noise = new Random( 3 );
		double[] x = new double[80], t = new double[80];
		for( int i = 0; i < x.length; i++ )
		{
			x[i] = 5.0 * ( i + 1 );
			// Each pick is the earlier of the direct and refracted arrivals, at offsets 5 to 400
			// m.
			t[i] = Math.min( 1000.0 * x[i] / v0, 1000.0 * x[i] / v1 + intercept ) + 2.0 * noise.nextDouble() - 1.0;
		}
		VnsSolver solver = new VnsSolver( VnsSolver.Mode.InteractivePicks );
		VnsSolver.LayeredModel model = solver.solve( x, t, 2 );

		assertEquals( v0, model.velocities[0], 0.03 * v0 );
		assertEquals( v1, model.velocities[1], 0.03 * v1 );
		assertEquals( h, model.thicknesses[0], 0.05 * h );
	}
}

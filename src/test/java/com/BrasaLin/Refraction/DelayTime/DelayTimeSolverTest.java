/*
 * Tests the delay-time solver on a synthetic two-layer model, and a delay-time result read from
 * tables. Receivers and shots are added before the picks that name them by number. Solve then
 * fills the layer velocities and each station's delays, counts and elevations.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Action.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

public class DelayTimeSolverTest
{
	@Test
	public void twoLayerPicksGiveLayerVelocityAndDelays()
	{
		// 500 m/s over 2000 m/s, 10 m thick: delay 19.365 ms everywhere
		double v0 = 500.0, v1 = 2000.0, h = 10.0, surface = 100.0;
		// In ms: 1000 · 10 · sqrt(4e-6 − 2.5e-7) = 10000 · 0.0019365 ≈ 19.365.
		double delay = 1000.0 * h * Math.sqrt( 1.0 / ( v0 * v0 ) - 1.0 / ( v1 * v1 ) );
		assertEquals( 19.365, delay, 0.001 );

		DelayTimeSolver solver = new DelayTimeSolver();
		for( int s = 0; s < 48; s++ ) solver.addReceiver( s, 10.0 * s, 0.0, surface );
		// Shot numbers 1000 + s stay clear of the receiver numbers 0 to 47.
		for( int s = 0; s < 48; s += 4 ) solver.addShot( 1000 + s, 10.0 * s, 0.0, surface, Double.NaN );
		Random noise = new Random( 7 );
		for( int s = 0; s < 48; s += 4 )
		{
			for( int r = 0; r < 48; r++ )
			{
				double x = 10.0 * Math.abs( r - s );
				if( x == 0.0 ) continue;
				// The first arrival is the earlier of the direct wave and the refraction, whose
				// intercept is two delays. 2x = 0.5x + 38.73 gives a crossover near 25.8 m, so
				// only the 10 and 20 m offsets are direct. Uniform noise of ±1 ms is added below.
				double t = Math.min( 1000.0 * x / v0, 1000.0 * x / v1 + 2.0 * delay );
				solver.addPick( 1000 + s, r, t + 2.0 * noise.nextDouble() - 1.0 );
			}
		}
		assertTrue( solver.solve() );

		assertEquals( v0, solver.velocities[0], 0.03 * v0 );
		assertEquals( v1, solver.velocities[1], 0.02 * v1 );
		for( DelayTimeSolver.Station r : solver.receivers() )
		{
			// Only receivers with at least five refractor picks are held to the 1 ms tolerance;
			// their expected elevation is 100 − 10 = 90 m.
			if( r.count[1] < 5 ) continue;
			assertEquals( delay, r.delay[1], 1.0 );
			assertEquals( surface - h, r.elevation[1], 1.0 );
		}
		assertTrue( solver.receiver( 20 ).count[1] > 0 );
	}

	// a station read without the velocity of its surface layer has no surface; an edit keeps its refractor as read
	@Test
	public void editKeepsTheRefractorOfAStationWithoutSurface()
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "", "X", "Y", "Vel1", "DT1", "Elev1" },
				new DataType[]{ DataType.Int, DataType.Double, DataType.Double, DataType.Double, DataType.Double, DataType.Double } );
		TestProjects.addRow( stations, 1, 0.0, 0.0, 2000.0, 19.0, 90.0 );
		DelayTimeResult result = DelayTimeResult.fromTables( stations, new Table_Memory() );
		result.setVelocity( 1, 2500.0 );
		assertEquals( 90.0, result.stations().get( 0 ).elevation[1] );
	}
}

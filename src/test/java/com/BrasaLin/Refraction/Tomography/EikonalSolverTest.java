package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class EikonalSolverTest
{
	@Test
	public void straightRayOf1000mAt2000msTakes500ms()
	{
		// a 1200 m profile, 1000 m deep, 10 m cells, 2000 m/s everywhere, flat surface at 100 m
		EikonalSolver solver = new EikonalSolver( 121, 101 );
		solver.setGeometry( 1200.0, 100.0, 10.0 );
		for( int c = 0; c < solver.columns(); c++ )
			for( int r = 0; r < solver.rows(); r++ ) solver.setVelocity( c, r, 2000.0f );
		solver.setStartElevation( 100.0f );
		solver.setEndElevation( 100.0f, 1000.0f );

		double exact = 1000.0 * 1000.0 / 2000.0;
		// along the surface and on a slanted ray (600 m along, 800 m down)
		assertEquals( exact, solver.travelTime( 1000.0, 100.0 ), 0.02 * exact );
		assertEquals( exact, solver.travelTime( 600.0, -700.0 ), 0.02 * exact );
	}
}

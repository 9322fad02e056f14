/*
 * Checks the line fit on seven exact points of y = 2x + 1, and the perpendicular projection of a
 * point onto the fitted line.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LinearFitTest
{
	@Test
	void lineThroughPointsOfYEquals2XPlus1()
	{
		LinearFit fit = new LinearFit();
		for( int x = -2; x <= 4; x++ ) fit.addPoint( x, 2.0 * x + 1.0 );
		fit.fit();

		assertEquals( 2.0, fit.slope, 1e-9 );
		assertEquals( 1.0, fit.intercept, 1e-9 );

		// (3, 2) projects onto (1, 3), sqrt(5) along the line from (0, 1)
		fit.project( 3.0, 2.0 );
		assertEquals( 1.0, fit.projectedX, 1e-9 );
		assertEquals( 3.0, fit.projectedY, 1e-9 );
		assertEquals( Math.sqrt( 5.0 ), fit.distance, 1e-9 );
		// sqrt(5) / sqrt(1 + 2²) = 1, so the distance is measured along the line, not in x.
		assertEquals( 1.0, fit.distance / Math.sqrt( 1.0 + fit.slope * fit.slope ), 1e-9 );
	}
}

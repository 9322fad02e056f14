/*
 * Checks the moveout workers by the first sample time each trace has after its shift. Linear
 * moveout shifts by offset over velocity, reversed and centred on the mean when the flag is on.
 * Trend moveout takes the session's trend off.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Gathers;
import com.BrasaLin.Refraction.RefractionSession;

// The parameter keys are hidden strings (""): every double is one value, every bool one flag.
class MoveoutWorkersTest
{
	static final double[] X = { 0.0, 500.0, 1000.0, 1500.0 };

	@Test
	void linearMoveoutFlattensTheEventAtOffsetOverVelocity()
	{
		Ensemble e = Gathers.shot( X, 10, 4.0f, ( i, t ) -> 0.0f );
		LinearMoveoutWorker worker = new LinearMoveoutWorker();
		worker.parameterTree().double_put( "", 2000.0 );
		Gathers.run( worker, e );
		float[] t = Gathers.times( e );
		// At 2000 m/s the receiver at 1500 m shifts by 1000 × 1500 / 2000 = 750 ms, so its start
		// moves to -750 ms.
		for( int i = 0; i < X.length; i++ ) assertEquals( -1000.0 * X[i] / 2000.0, t[i], 1e-3 );	// event t = x/v lands at 0
	}

	@Test
	void zeroMeanMoveoutIsAppliedOnce()
	{
		// one flag: enabled, reverse and zero mean all on
		Ensemble e = Gathers.shot( X, 10, 4.0f, ( i, t ) -> 0.0f );
		LinearMoveoutWorker worker = new LinearMoveoutWorker();
		worker.parameterTree().double_put( "", 2000.0 );
		worker.parameterTree().bool_put( "", true );
		Gathers.run( worker, e );
		float[] t = Gathers.times( e );
		// The mean shift is 1000 × 750 / 2000 = 375 ms, so the traces start at -375, -125, 125 and
		// 375 ms.
		double mean = 1000.0 * ( 0 + 500 + 1000 + 1500 ) / 4.0 / 2000.0;
		for( int i = 0; i < X.length; i++ ) assertEquals( 1000.0 * X[i] / 2000.0 - mean, t[i], 1e-3 );
	}

	@Test
	void trendMoveoutTakesTheSessionTrendOff()
	{
		RefractionSession.MoveoutTrend trend = RefractionSession.getInstance().getMoveoutTrend();
		// A flat 100 ms trend from 0 to 2000 m covers all four offsets, so every trace moves by
		// the same -100 ms.
		trend.setPoints( new double[]{ 0.0, 2000.0 }, new double[]{ 100.0, 100.0 } );
		try
		{
			Ensemble e = Gathers.shot( X, 10, 4.0f, ( i, t ) -> 0.0f );
			Gathers.run( new TrendMoveoutWorker(), e );
			for( float t : Gathers.times( e ) ) assertEquals( -100.0, t, 1e-3 );
		}
		finally
		{
			// Emptying the shared session trend keeps it from reaching later tests in the same
			// JVM.
			trend.setPoints( new double[0], new double[0] );
		}
	}
}

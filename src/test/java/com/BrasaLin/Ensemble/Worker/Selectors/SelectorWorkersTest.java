/*
 * Checks the trace selectors, each of which removes traces from the gather in place. The selectors
 * work by stride, by azimuth sector, by a boolean kill entry and by the session's active gate
 * polygon. Each trace's samples all equal its original index, so the values that remain show which
 * traces survived.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.BrasaLin.Ensemble.Worker.Gathers;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

// The parameter keys and the gate filter's coordinate entries are hidden strings ("").
class SelectorWorkersTest
{
	@Test
	void decimatorKeepsEveryNthTrace()
	{
		Ensemble e = Gathers.shot( Gathers.line( 10, 100.0 ), 5, 4.0f, ( i, t ) -> i );
		TraceDecimator worker = new TraceDecimator();
		worker.parameterTree().int_put( "", 3 );
		Gathers.run( worker, e );
		assertEquals( 4, e.traceCount() );
		// A stride of 3 over indices 0 to 9 keeps 0, 3, 6 and 9, which is four traces.
		for( int i = 0; i < 4; i++ ) assertEquals( 3 * i, e.trace( i ).data().get( 0 ), 0.0 );
	}

	@Test
	void azimuthFilterKeepsTheSector()
	{
		// receivers at 10, 50 and 200 degrees from north; the default sector is 0 .. 45 degrees
		Ensemble e = Gathers.shot( new double[]{ 1.0, 2.0, 3.0 }, 5, 4.0f, ( i, t ) -> i );
		int rx = e.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X );
		int ry = e.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y );
		double[] azimuths = { 10.0, 50.0, 200.0 };
		for( int i = 0; i < 3; i++ )
		{
			// Each receiver lies 100 m from the source, with x from the sine and y from the
			// cosine, so the angle is measured clockwise from north.
			e.trace( i ).header().putDouble( rx, 100.0 * Math.sin( Math.toRadians( azimuths[i] ) ) );
			e.trace( i ).header().putDouble( ry, 100.0 * Math.cos( Math.toRadians( azimuths[i] ) ) );
		}
		// Fills the azimuth and offset headers from the coordinates before the filter runs.
		com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset( e );
		Gathers.run( new AzimuthFilterWorker(), e );
		assertEquals( 1, e.traceCount() );
		// Only the 10-degree trace, original index 0, lies inside the sector.
		assertEquals( 0.0, e.trace( 0 ).data().get( 0 ), 0.0 );
	}

	@Test
	void removalTakesOutTheFlaggedTraces()
	{
		Ensemble e = Gathers.shot( Gathers.line( 5, 100.0 ), 5, 4.0f, ( i, t ) -> i );
		// The values cycle per trace, which marks traces 1 and 3 for removal.
		Gathers.header( e, "KILL", "KILL", DataType.Bool, 0, 1, 0, 1, 0 );
		TraceRemovalWorker worker = new TraceRemovalWorker();
		worker.parameterTree().string_put( "", "KILL" );	// the key and the value the user types share the parameter
		Gathers.run( worker, e );
		assertEquals( 3, e.traceCount() );
		assertEquals( 0.0, e.trace( 0 ).data().get( 0 ), 0.0 );
		assertEquals( 2.0, e.trace( 1 ).data().get( 0 ), 0.0 );
		assertEquals( 4.0, e.trace( 2 ).data().get( 0 ), 0.0 );
	}

	@Test
	void windowFilterKeepsTheTracesInsideTheActiveGate()
	{
		// all four coordinate entries are the one entry ("", ""): each trace stands at (v, v)
		Ensemble e = Gathers.shot( Gathers.line( 3, 100.0 ), 5, 4.0f, ( i, t ) -> i );
		// The values 5, 20 and 8 place the traces at (5, 5), (20, 20) and (8, 8). Only the middle
		// trace falls outside the 10 by 10 square gate.
		Gathers.header( e, "", "", DataType.Double, 5.0, 20.0, 8.0 );
		PaintableGate gate = new PaintableGate();
		gate.x = new double[]{ 0.0, 10.0, 10.0, 0.0 };
		gate.y = new double[]{ 0.0, 0.0, 10.0, 10.0 };
		RefractionSession.getInstance().setActiveGate( gate );
		try
		{
			TraceWindowFilter worker = new TraceWindowFilter();
			worker.parameterTree().bool_put( "", true );	// check left, right and midpoint
			Gathers.run( worker, e );
			assertEquals( 2, e.traceCount() );
			assertEquals( 0.0, e.trace( 0 ).data().get( 0 ), 0.0 );
			assertEquals( 2.0, e.trace( 1 ).data().get( 0 ), 0.0 );
		}
		finally
		{
			// Clearing the session gate keeps it out of other tests.
			RefractionSession.getInstance().setActiveGate( null );
		}
	}
}

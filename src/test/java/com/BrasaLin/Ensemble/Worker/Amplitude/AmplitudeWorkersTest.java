package com.BrasaLin.Ensemble.Worker.Amplitude;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Gathers;

class AmplitudeWorkersTest
{
	@Test
	void agcBringsAConstantTraceToOneOverOnePlusTheOffset()
	{
		// the window (ms) and the offset (% of the trace RMS) share the hidden key: 50 ms and 50 %
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 200, 4.0f, ( i, t ) -> 2.0f );
		AgcWorker worker = new AgcWorker();
		worker.parameterTree().double_put( "", 50.0 );
		Gathers.run( worker, e );
		for( int i = 0; i < 2; i++ )
			for( float v : e.trace( i ).data().toArray() ) assertEquals( 2.0 / ( 2.0 + 0.5 * 2.0 ), v, 1e-5 );
	}

	@Test
	void agcWithTheConstructorDefaultsHasNoWindow()
	{
		// the constructor's window 400 and offset 0 share the hidden key: the offset (0) wins, the window is too short
		AgcWorker worker = new AgcWorker();
		Ensemble e = Gathers.shot( Gathers.line( 1, 100.0 ), 200, 4.0f, ( i, t ) -> 2.0f );
		try { worker.performWork( e ); } catch( Exception ex ) { throw new AssertionError( ex ); }
		assertFalse( worker.success );
		assertEquals( 2.0f, e.trace( 0 ).data().get( 0 ), 0.0f );
	}

	@Test
	void traceBalanceScalesEachTraceToOne()
	{
		Ensemble e = Gathers.shot( Gathers.line( 3, 100.0 ), 100, 4.0f, ( i, t ) -> ( i + 1 ) * 3.0f * Gathers.sine( 10.0, t ) );
		Gathers.run( new ScratchBuffers(), e );
		for( int i = 0; i < 3; i++ ) assertEquals( 1.0f, e.trace( i ).data().absoluteMax(), 1e-6f );
	}
}

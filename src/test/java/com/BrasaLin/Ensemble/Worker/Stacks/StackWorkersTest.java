package com.BrasaLin.Ensemble.Worker.Stacks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.BrasaLin.Ensemble.Worker.Gathers;

// The parameter keys and the group and sort entries are hidden strings (""); the defaults hold:
// each trace becomes the mean of itself and its two neighbours.
class StackWorkersTest
{
	@Test
	void rollingStackOfThreeCutsTheNoise()
	{
		for( EnsembleWorker_Base worker : new EnsembleWorker_Base[]{ new EnsembleStacker(), new TraceStacker() } )
		{
			Random random = new Random( 11 );
			Ensemble e = Gathers.shot( Gathers.line( 9, 25.0 ), 500, 4.0f,
				( i, t ) -> Gathers.ricker( 20.0, 400.0, t ) + 0.5f * (float) random.nextGaussian() );
			double before = noise( e );
			Gathers.run( worker, e );
			double after = noise( e );
			// three traces stacked: the noise falls by about the square root of 3
			assertTrue( after < 0.75 * before && after > 0.4 * before, worker.getClass().getSimpleName() + " " + after + " vs " + before );
			double signal = 0.0;
			for( int i = 1; i < 8; i++ ) signal += e.trace( i ).data().get( 100 );	// the wavelet's peak, 400 ms
			assertTrue( signal / 7 > 0.7, worker.getClass().getSimpleName() + " signal " + signal / 7 );
		}
	}

	// every flag on (one hidden key): the noise weights scale each trace, and the stack
	// is their weighted mean, so the wavelets of 1 and 2 keep their size (the lags move them)
	@Test
	void weightedStackKeepsTheAmplitude()
	{
		for( EnsembleWorker_Base worker : new EnsembleWorker_Base[]{ new EnsembleStacker(), new TraceStacker() } )
		{
			worker.parameterTree().bool_put( "", true );
			Ensemble e = Gathers.shot( Gathers.line( 9, 25.0 ), 500, 4.0f, ( i, t ) -> ( 1 + i % 2 ) * Gathers.ricker( 20.0, 400.0, t ) );
			Gathers.run( worker, e );
			float peak = 0.0f;
			for( int s = 0; s < 500; s++ ) peak = Math.max( peak, Math.abs( e.trace( 4 ).data().get( s ) ) );
			assertTrue( peak > 0.9f && peak < 2.1f, worker.getClass().getSimpleName() + " peak " + peak );
		}
	}

	// a trace that is not okay in the second gather keeps its samples, as in the first
	@Test
	void aTraceThatIsNotOkayIsLeftInALaterGather()
	{
		for( EnsembleWorker_Base worker : new EnsembleWorker_Base[]{ new EnsembleStacker(), new TraceStacker() } )
		{
			Gathers.run( worker, Gathers.shot( Gathers.line( 9, 25.0 ), 500, 4.0f, ( i, t ) -> Gathers.ricker( 20.0, 400.0, t ) ) );
			Ensemble e = Gathers.shot( Gathers.line( 9, 25.0 ), 500, 4.0f, ( i, t ) -> i == 4 ? 0.0f : Gathers.ricker( 20.0, 400.0, t ) );
			e.trace( 4 ).dead = true;
			Gathers.run( worker, e );
			assertTrue( e.trace( 4 ).data().absoluteMax() == 0.0f, worker.getClass().getSimpleName() );
		}
	}

	// the RMS of the interior traces before the arrival (first 300 ms)
	static double noise( Ensemble e )
	{
		double sum = 0.0;
		int n = 0;
		for( int i = 1; i < e.traceCount() - 1; i++ )
			for( int s = 0; s < 75; s++ ) { float v = e.trace( i ).data().get( s ); sum += v * v; n++; }
		return Math.sqrt( sum / n );
	}
}

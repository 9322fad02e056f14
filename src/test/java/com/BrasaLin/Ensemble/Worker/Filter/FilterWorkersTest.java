/*
 * Runs the filter workers on synthetic gathers from Gathers. Each result is measured with a
 * Fourier sum at one frequency or with the total energy. The frequency filters are checked on
 * sines and noise. The f-k filters are checked on Ricker events that are flat or dip across 16
 * traces, and on a 4-trace gather that they must leave untouched.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Gathers;

// The parameter keys are hidden strings (""); the defaults hold.
class FilterWorkersTest
{
	/**
	 * DT of 2 ms gives a 250 Hz Nyquist and N of 1000 samples spans 2 s, so the 10, 50 and 60 Hz
	 * tones lie well inside the band.
	 */
	static final float DT = 2.0f;
	static final int N = 1000;

	@Test
	void spikeFilterTakesTheMonoFrequencyDown()
	{
		// With a fixed seed the noise, and so the before/after ratio, is the same on every run.
		Random random = new Random( 5 );
		Ensemble e = Gathers.shot( Gathers.line( 1, 100.0 ), N, DT, ( i, t ) -> 0.2f * (float) random.nextGaussian() + Gathers.sine( 50.0, t ) );
		double before = Gathers.amplitude( e.trace( 0 ).data().toArray(), 0, N, DT, 50.0 );
		Gathers.run( new FrequencySpikeFilter(), e );
		double after = Gathers.amplitude( e.trace( 0 ).data().toArray(), 0, N, DT, 50.0 );
		// The spike filter must remove more than 80 % of the 50 Hz amplitude while the Gaussian
		// noise remains in the trace.
		assertTrue( after < 0.2 * before, after + " vs " + before );
	}

	@Test
	void smoothingFilterIsANotchAt60Hz()
	{
		Ensemble e = Gathers.shot( Gathers.line( 1, 100.0 ), N, DT, ( i, t ) -> Gathers.sine( 60.0, t ) + Gathers.sine( 10.0, t ) );
		Gathers.run( new SmoothingFilterWorker(), e );
		float[] a = e.trace( 0 ).data().toArray();
		// Leaving out 100 samples at each end keeps the filter's edge effects out of the measured
		// amplitudes.
		assertTrue( Gathers.amplitude( a, 100, N - 100, DT, 60.0 ) < 0.1 );
		assertTrue( Gathers.amplitude( a, 100, N - 100, DT, 10.0 ) > 0.8 );
	}

	@Test
	void frequencyFilterKeepsTheBand()
	{
		// corners 5, 10, 35, 45 Hz (defaults), an operator of 121 samples: a constant (0 Hz), 20 Hz and 80 Hz
		Ensemble e = Gathers.shot( Gathers.line( 3, 100.0 ), N, 4.0f, ( i, t ) -> i == 0 ? 1.0f : Gathers.sine( i == 1 ? 20.0 : 80.0, t ) );
		FrequencyFilterWorker worker = new FrequencyFilterWorker();
		worker.parameterTree().int_put( "", 121 );
		Gathers.run( worker, e );
		// Sample N/2 lies 2 s into the 4 s trace, far from both ends, so it shows the filtered
		// constant level without edge effects.
		double low = Math.abs( e.trace( 0 ).data().get( N / 2 ) );
		double band = Gathers.amplitude( e.trace( 1 ).data().toArray(), 100, N - 100, 4.0f, 20.0 );
		double high = Gathers.amplitude( e.trace( 2 ).data().toArray(), 100, N - 100, 4.0f, 80.0 );
		assertTrue( band > 0.8, "in band " + band );
		assertTrue( low < 0.1, "below " + low );
		assertTrue( high < 0.1, "above " + high );
	}

	@Test
	void fkFiltersLeaveSmallGroupsAlone()
	{
		for( com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base worker : new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base[]{ new FftNoiseFilterWorker(), new NoiseSuppressionWorker() } )
		{
			Ensemble e = Gathers.shot( Gathers.line( 4, 25.0 ), 250, 4.0f, ( i, t ) -> Gathers.ricker( 20.0, 100.0 + 10.0 * i, t ) );
			float[] before = e.trace( 1 ).data().toArray();
			Gathers.run( worker, e );
			// The gather has only four traces, so trace 1 must come back sample for sample as it
			// was.
			assertArrayEquals( before, e.trace( 1 ).data().toArray() );
		}
	}

	@Test
	void fkFiltersKeepAFlatEventAndTakeASteepDipDown()
	{
		for( com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base worker : new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base[]{ new FftNoiseFilterWorker(), new NoiseSuppressionWorker() } )
		{
			// 16 traces: a flat event at 100 ms and an event dipping 16 ms per trace
			Ensemble flat = Gathers.shot( Gathers.line( 16, 25.0 ), 250, 4.0f, ( i, t ) -> Gathers.ricker( 20.0, 100.0, t ) );
			Ensemble dip = Gathers.shot( Gathers.line( 16, 25.0 ), 250, 4.0f, ( i, t ) -> Gathers.ricker( 20.0, 20.0 + 16.0 * i, t ) );
			double flatBefore = energy( flat ), dipBefore = energy( dip );
			Gathers.run( worker, flat );
			Gathers.run( worker, dip );
			// Energy after divided by energy before makes the two gathers comparable even though
			// their events lie at different times.
			double flatKept = energy( flat ) / flatBefore, dipKept = energy( dip ) / dipBefore;
			assertTrue( flatKept > 0.5, worker.getClass().getSimpleName() + " flat " + flatKept );
			// The dip is judged against the flat result rather than a fixed level. A filter that
			// loses some flat energy still passes if the steep event keeps less than half as large
			// a share.
			assertTrue( dipKept < 0.5 * flatKept, worker.getClass().getSimpleName() + " dip " + dipKept + " flat " + flatKept );
		}
	}

	/**
	 * Sums the squared samples of all traces into a double.
	 */
	static double energy( Ensemble e )
	{
		double sum = 0.0;
		for( int i = 0; i < e.traceCount(); i++ ) for( float v : e.trace( i ).data().toArray() ) sum += v * v;
		return sum;
	}
}

package com.BrasaLin.Ensemble.Worker.QC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Gathers;

// The parameter keys and the header entries are hidden strings (""); the defaults hold.
class QcWorkersTest
{
	@Test
	void noiseLevelFlagsTheNoisyTraces()
	{
		// trace 0: quiet until 300 ms, then an arrival; trace 1: noise from the start
		Random random = new Random( 7 );
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 250, 4.0f,
			( i, t ) -> i == 0 ? ( t < 300.0 ? 0.0f : Gathers.sine( 20.0, t ) ) : (float) random.nextGaussian() );
		Gathers.run( new NoiseLevelWorker(), e );
		assertFalse( e.trace( 0 ).noisy );
		assertTrue( e.trace( 1 ).noisy );
		// the noise entry and the flag entry the worker ORs into are the one entry ("", ""): it ends as the flag
		int entry = e.dictionary().getEntryIndex( "", "" );
		assertFalse( e.trace( 0 ).header().getBool( entry ) );
		assertTrue( e.trace( 1 ).header().getBool( entry ) );
	}

	@Test
	void dcBiasIsFoundAndRemoved()
	{
		Ensemble e = Gathers.shot( Gathers.line( 1, 100.0 ), 500, 2.0f, ( i, t ) -> 5.0f + Gathers.sine( 25.0, t ) );
		Gathers.run( new DcBiasWorker(), e );
		assertTrue( e.trace( 0 ).biased );
		float[] a = e.trace( 0 ).data().toArray();
		double mean = 0.0;
		for( int s = 0; s < 75; s++ ) mean += a[s];	// the 150 ms window
		assertEquals( 0.0, mean / 75, 0.05 );
	}

	@Test
	void frequencySpikeMeasuresAMonoFrequency()
	{
		Random random = new Random( 3 );
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 512, 2.0f,
			( i, t ) -> 0.2f * (float) random.nextGaussian() + ( i == 0 ? Gathers.sine( 50.0, t ) : 0.0f ) );
		Gathers.run( new FrequencySpikeWorker(), e );
		int entry = e.dictionary().getEntryIndex( "", "" );
		double spike = e.trace( 0 ).header().getDouble( entry );
		double noise = e.trace( 1 ).header().getDouble( entry );
		assertTrue( spike > 3 * noise, spike + " vs " + noise );
	}
}

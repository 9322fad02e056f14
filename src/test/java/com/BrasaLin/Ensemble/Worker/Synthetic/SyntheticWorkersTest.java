package com.BrasaLin.Ensemble.Worker.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Gathers;

// The parameter keys and header entries are hidden strings (""): every double parameter is one value.
class SyntheticWorkersTest
{
	@Test
	void lineSyntheticMakesAGatherPerReceiver() throws Exception
	{
		// the editor's fields fill the one double; the last written (3000) is the largest offset,
		// the fit offset is raised to 3200 and then read as the receiver spacing and the record length
		SyntheticWorker worker = new SyntheticWorker();
		assertTrue( worker.isEnsembleSource() );
		worker.editorWidget();
		assertTrue( worker.prepareSource() );
		int gathers = 0;
		while( worker.hasMoreEnsembles() )
		{
			Ensemble e = worker.nextEnsemble();
			assertEquals( 61, e.traceCount() );	// shots every 50 from 0 to 3000, all within 3200
			assertEquals( 800, e.trace( 0 ).data().length() );	// 3200 ms every 4 ms
			gathers++;
		}
		assertEquals( 60, gathers );	// receivers every 50 from 25 to 2975
	}

	// without its editor the worker builds its gathers from the default model
	@Test
	void lineSyntheticRunsWithoutItsEditor()
	{
		SyntheticWorker worker = new SyntheticWorker();
		assertTrue( worker.prepareSource() );
		assertTrue( worker.hasMoreEnsembles() );
		assertTrue( worker.nextEnsemble().traceCount() > 0 );
	}

	@Test
	void traceSyntheticPutsTheWaveletAtTheConstantTime()
	{
		// mode 0, no delay or error headers: a noiseless wavelet at the default 500 ms in a 1000 ms record
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 10, 4.0f, ( i, t ) -> 0.0f );
		Gathers.run( new SyntheticTraceWorker(), e );
		float[] a = e.trace( 1 ).data().toArray();
		assertEquals( 250, a.length );
		int peak = 0;
		for( int s = 1; s < a.length; s++ ) if( a[s] > a[peak] ) peak = s;
		assertEquals( 500.0, peak * 4.0, 1e-9 );
		assertEquals( 100.0f, a[peak], 1e-3f );
	}

	@Test
	void moveoutSyntheticWritesTheLayeredRecord()
	{
		// the coordinate entries are hidden names: every offset is 0, the direct arrival is at 0 ms
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 10, 4.0f, ( i, t ) -> 0.0f );
		MoveoutSyntheticWorker worker = new MoveoutSyntheticWorker();
		assertFalse( worker.isEnsembleSource() );
		Gathers.run( worker, e );
		float[] a = e.trace( 0 ).data().toArray();
		assertEquals( 750, a.length );	// 3000 ms every 4 ms
		assertTrue( a[0] >= 99.0f, "direct arrival " + a[0] );
	}
}

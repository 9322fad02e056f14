/*
 * Runs the SEG-Y export worker inside worker sequences. A processing sequence writes every gather
 * to one file and drops its exporter when the sequence finishes. The parameter editor must keep an
 * interval below one, and an interactive sequence hands the gather back without creating an
 * exporter.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Gathers;

class SegyExportWorkerTest
{
	@Test
	void processingSequenceWritesEveryEnsembleAndClosesTheFileAtTheEnd() throws Exception
	{
		File file = File.createTempFile( "export", ".sgy" );
		try
		{
			EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Processing );
			SegyExportWorker worker = new SegyExportWorker();
			worker.parameterTree().string_put( "", file.getPath() );	// the file (its key is hidden)
			sequence.add( worker );
			for( int k = 0; k < 2; k++ ) sequence.work( Gathers.shot( Gathers.line( 3, 100.0 ), 100, 4.0f, ( i, t ) -> i ) );
			assertTrue( worker.success, worker.errorMessage );
			// The exporter is expected to be null only after finishWork, and the length check
			// needs the finished file, so this call must come first.
			sequence.finishWork();
			assertNull( worker.exporter );
			// The expected size is a 3600-byte file header plus 6 traces (two gathers of three),
			// each with a 240-byte trace header and 100 four-byte samples: 3600 + 6 × 640 = 7440
			// bytes.
			assertEquals( 3600 + 6 * ( 240 + 4 * 100 ), file.length() );
		}
		finally
		{
			file.delete();
		}
	}

	@Test
	void editorKeepsAnIntervalBelowOne() throws Exception
	{
		SegyExportWorker worker = new SegyExportWorker();
		worker.parameterTree().double_put( "", 0.5 );	// the interval (its key is hidden)
		// Building the widget and reading the parameters back from it is the round trip under
		// test, and 0.5 must come through it unchanged.
		worker.editorWidget();
		worker.getParametersFromWidget();
		assertEquals( 0.5, worker.parameterTree().double_get( "" ) );
	}

	@Test
	void interactiveSequencesDoNotExport() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Interactive );
		SegyExportWorker worker = new SegyExportWorker();
		sequence.add( worker );
		Ensemble e = Gathers.shot( Gathers.line( 3, 100.0 ), 100, 4.0f, ( i, t ) -> i );
		assertEquals( e, sequence.work( e ) );
		assertNull( worker.exporter );
	}
}

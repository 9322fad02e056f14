package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Ensemble.Worker.Gathers;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;

// The parameter keys and pick names are hidden strings (""): the picks land in (PICKS, "").
class PickerWorkersTest
{
	// zero until 100 ms, a ramp to 1 at 200 ms, then 1
	static Ensemble ramps()
	{
		return Gathers.shot( Gathers.line( 3, 100.0 ), 100, 4.0f, ( i, t ) -> (float) Math.max( 0.0, Math.min( 1.0, ( t - 100.0 ) / 100.0 ) ) );
	}

	// a Ricker wavelet peaking at 100 ms
	static Ensemble rickers()
	{
		return Gathers.shot( Gathers.line( 3, 100.0 ), 100, 4.0f, ( i, t ) -> Gathers.ricker( 25.0, 100.0, t ) );
	}

	static float pick( Ensemble e, String name, int trace )
	{
		return e.trace( trace ).header().getFloat( e.dictionary().getEntryIndex( EnsembleOps.PICK_CATEGORY, name ) );
	}

	@Test
	void thresholdPickerFindsTheRampsCrossing()
	{
		Ensemble e = ramps();
		PickerWorker worker = new PickerWorker();
		worker.parameterTree().double_put( "", 50.0 );	// 50 % of the trace's largest amplitude
		Gathers.run( worker, e );
		for( int i = 0; i < 3; i++ ) assertEquals( 150.0f, pick( e, "", i ), 1e-3f );
		assertTrue( worker.producedPick );
		assertTrue( e.pickPlotData().requiredPicks().contains( "" ) );
	}

	@Test
	void pickWorkerPicksFirstBreaksAtItsFraction()
	{
		Ensemble e = ramps();
		Gathers.run( new PickWorker(), e );	// default size 20 %
		for( int i = 0; i < 3; i++ ) assertEquals( 120.0f, pick( e, "", i ), 1e-3f );
	}

	@Test
	void peakPickersFindTheRickerPeak()
	{
		Ensemble e = rickers();
		Gathers.run( new PeakPickWorker(), e );
		for( int i = 0; i < 3; i++ ) assertEquals( 100.0f, pick( e, "", i ), 0.5f );

		e = rickers();
		Gathers.run( new PickerWorker2(), e );
		for( int i = 0; i < 3; i++ ) assertEquals( 100.0f, pick( e, "", i ), 0.5f );

		e = rickers();
		Gathers.header( e, "", "", DataType.Int, 1 );	// the entry PickerWorker3 requires
		Gathers.run( new PickerWorker3(), e );
		for( int i = 0; i < 3; i++ ) assertEquals( 100.0f, pick( e, EnsembleOps.FIRST_BREAK, i ), 0.5f );
	}

	// the editors show the width and threshold saved before
	@Test
	void editorsShowTheSavedValues() throws Exception
	{
		RefractionSession session = TestProject.open();
		session.setAdvanced( true );
		try
		{
			PeakPickWorker peak = new PeakPickWorker();
			peak.parameterTree().double_put( "", 300.0 );
			peak.editorWidget();
			assertEquals( "300.0", peak.widthField.getText() );
			PickerWorker picker = new PickerWorker();
			picker.parameterTree().double_put( "", 300.0 );
			picker.editorWidget();
			assertEquals( "300.0", picker.thresholdField.getText() );
		}
		finally
		{
			session.setAdvanced( false );
			session.closeProject();
		}
	}

	@Test
	void rangePickerAddsTheRangeColumn()
	{
		Ensemble e = ramps();
		RangePickerWorker worker = new RangePickerWorker();
		worker.parameterTree().string_put( "", "RANGE1" );
		worker.parameterTree().double_put( "", 60.0 );	// the value and the limit share the key
		Gathers.run( worker, e );
		int centre = e.dictionary().getEntryIndex( EnsembleOps.RANGE_CATEGORY, "RANGE1" );
		int limit = e.dictionary().getEntryIndex( EnsembleOps.RANGE_CATEGORY, "RANGE1" + EnsembleOps.LIMIT_SUFFIX );
		for( int i = 0; i < 3; i++ )
		{
			assertEquals( 60.0, e.trace( i ).header().getDouble( centre ), 0.0 );
			assertEquals( 60.0, e.trace( i ).header().getDouble( limit ), 0.0 );
		}
	}

	@Test
	void columnPickerPassesTheGatherOnUnchanged()
	{
		Ensemble e = ramps();
		float[] before = e.trace( 1 ).data().toArray();
		Gathers.run( new ColumnPickerWorker(), e );
		assertEquals( 3, e.traceCount() );
		org.junit.jupiter.api.Assertions.assertArrayEquals( before, e.trace( 1 ).data().toArray() );
	}

	@Test
	void differenceStatsWriteTheirFileAndHandTheGatherOn() throws Exception
	{
		// the columns and the file name share the hidden key: the columns are missing, so every difference is 0;
		// the line format is hidden too, so the file is written empty
		File file = File.createTempFile( "stats", ".txt" );
		file.delete();
		try
		{
			EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Interactive );
			TraceDifferenceStatsWorker stats = new TraceDifferenceStatsWorker();
			stats.parameterTree().string_put( "", file.getPath() );
			sequence.add( stats );
			sequence.add( new PickWorker() );
			Ensemble e = ramps();
			assertSame( e, sequence.work( e ) );
			assertTrue( stats.success, stats.errorMessage );
			assertSame( e, stats.output( 0 ) );
			assertTrue( file.isFile() );
			assertEquals( 0, Files.size( file.toPath() ) );
			assertEquals( 120.0f, pick( e, "", 0 ), 1e-3f );	// the worker after it ran on the gather
		}
		finally
		{
			file.delete();
		}
	}
}

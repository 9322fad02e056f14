package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

public class SegyImportTest
{
	static final int SAMPLES = 50;

	// the SEI2D entries, and a header standing for the hidden entry names
	// ("", "") that ProjectCreator asks for
	static Segy_Dictionary dictionary()
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries_SEI2D();
		d.addEntry( "", "", DataType.Int, DataType.Int, 180, Segy_Dictionary.Modification.None, 1 );
		return d;
	}

	// Sei2DImportAction reads the files shot by shot (the last shot has one
	// trace) and hands the shots to ProjectCreator for a compressed project;
	// ProjectCreator opens the compressed file with RandomAccessFile mode ""
	// (hidden), so the project is not made and the job fails with that error
	@Test
	public void sei2DImportReadsShotsForTheProject( @TempDir Path root ) throws Exception
	{
		int[] ffids = { 101, 101, 101, 102, 102, 102, 103 };
		File segy = TestProjects.segy( root.toFile(), "line.sgy", ffids, SAMPLES, dictionary() );
		ArrayList<Integer> shots = new ArrayList<Integer>();
		Sei2DImportAction action = new Sei2DImportAction()
		{
			@Override
			protected void merge( Ensemble shot, Segy file, String projectName ) throws Exception
			{
				shots.add( shot.traceCount() );
				super.merge( shot, file, projectName );
			}
		};
		action.dictionary = dictionary();
		action.ampScale = 2.0f;
		action.parameters.string_put( Sei2DImportAction.PROJECT_FOLDER, root.toString() );
		action.parameters.string_put( Sei2DImportAction.PROJECT_NAME, "line" );
		action.parameters.string_put( Sei2DImportAction.PROJECT_TYPE, "2D" );
		ArrayList<String> files = new ArrayList<String>();
		files.add( segy.getPath() );
		action.parameters.stringList_put( Sei2DImportAction.FILES, files );

		assertFalse( action.run( new TestProjects.Monitor() ) );
		assertTrue( action.errorMessage.contains( "mode" ), action.errorMessage );
		assertEquals( java.util.List.of( 3 ), shots );
		assertFalse( new File( root.toFile(), "line" ).exists() );

		// without ProjectCreator: the three shots, 3 + 3 + 1 traces, scaled
		shots.clear();
		Sei2DImportAction reader = new Sei2DImportAction()
		{
			@Override
			protected void merge( Ensemble shot, Segy file, String projectName )
			{
				prepareShot( shot );
				int first = shots.stream().mapToInt( Integer::intValue ).sum();
				shots.add( shot.traceCount() );
				assertEquals( 2.0f * TestProjects.samples( first, SAMPLES )[5], shot.trace( 0 ).data().get( 5 ), 1e-3f );
			}
		};
		reader.dictionary = dictionary();
		reader.ampScale = 2.0f;
		reader.parameters.string_put( Sei2DImportAction.PROJECT_NAME, "line" );
		reader.parameters.stringList_put( Sei2DImportAction.FILES, files );
		reader.run( new TestProjects.Monitor() );
		assertEquals( java.util.List.of( 3, 3, 1 ), shots );
	}

	// SegyImport's reading loop: a file of one trace gives its row too
	@Test
	public void segyImportKeepsOneTraceBatches( @TempDir Path root ) throws Exception
	{
		Segy one = new Segy();
		one.setFileName( TestProjects.segy( root.toFile(), "one.sgy", new int[]{ 7 }, SAMPLES, dictionary() ).getPath() );
		Segy three = new Segy();
		three.setFileName( TestProjects.segy( root.toFile(), "three.sgy", new int[]{ 8, 8, 8 }, SAMPLES, dictionary() ).getPath() );

		SegyImport action = new SegyImport();
		action.segyDictionary = dictionary();
		action.outputDirectory = root.resolve( "dataset" ).toString();
		assertTrue( action.initializeTables() );
		action.importSegyFile( one, new TestProjects.Monitor() );
		action.importSegyFile( three, new TestProjects.Monitor() );
		action.traceTable.finishedAppending( null );
		assertEquals( 4, new TraceTable_Huge_Wrapper( action.traceTableDirectory ).traceTable().rowCount() );
		assertEquals( 2, action.fileTable.row_count() );
	}

	// SegyImporter reads with RandomAccessFile mode "" (hidden) and cannot
	// read a file; what holds is its table making for a batch of traces
	@Test
	public void segyImporterAppendsABatch( @TempDir Path root ) throws Exception
	{
		Segy segy = new Segy();
		segy.setFileName( TestProjects.segy( root.toFile(), "two.sgy", new int[]{ 3, 3 }, SAMPLES, dictionary() ).getPath() );
		segy.setSegyDictionary( dictionary() );
		Ensemble batch = new Ensemble();
		segy.populateEnsemble( batch, new long[]{ 0, 1 }, 2, true, false );

		SegyImporter action = new SegyImporter();
		action.outputPath = root.resolve( "importer" ).toString();
		assertTrue( action.initTables() );
		action.processEnsemble( 0, batch );
		action.traceTable.finishedAppending( null );
		assertEquals( 2, new TraceTable_Huge_Wrapper( action.traceDirectory ).traceTable().rowCount() );
		assertEquals( 2, action.appendedTraceCount );
	}
}

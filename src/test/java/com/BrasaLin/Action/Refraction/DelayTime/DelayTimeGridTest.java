package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Action.Export.SegyExporter;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;

public class DelayTimeGridTest
{
	// Picks of 2000 m/s at inlines 0, 1 and 30, and one of 9000 m/s at
	// inline 30: the velocity limit, 29000 ft/s = 8839 m/s, rejects the
	// latter; bins out of reach of the picks stay empty (0, not 1000/0).
	// The grids are written; saving the project's parameters fails, as
	// their file name is hidden ("").
	@Test
	public void gridBuilderMakesTheVelocityGridOfALine( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		Table_Memory none = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		File project = TestProjects.project( root.toFile(), "p", stations, none );
		RefractionSession session = RefractionSession.getInstance();
		session.open( project.getPath() );

		String[] names = { "line", "time", "offset", "dead", "inline", "crossline" };
		DataType[] types = { DataType.Int, DataType.Float, DataType.Float, DataType.Int, DataType.Int, DataType.Int };
		Table_Memory picks = TestProjects.table( "picks", names, types );
		TestProjects.addRow( picks, 1, 500, 1000, 0, 0, 0 );
		TestProjects.addRow( picks, 1, 1000, 2000, 0, 1, 0 );
		TestProjects.addRow( picks, 1, 250, 500, 1, 2, 0 );
		TestProjects.addRow( picks, 1, 500, 1000, 0, 30, 0 );
		TestProjects.addRow( picks, 1, 1000, 9000, 0, 30, 0 );
		TraceTable_Huge table = new TraceTable_Huge( root.toString(), "picks", picks, 4 );
		table.appendTable( picks );
		table.finishedAppending( null );
		DelayTimeData.picks = new TraceTable_Huge( root.toString(), "picks" );
		DelayTimeData.lineCount = 1;
		DelayTimeData.lineColumn = 0;
		DelayTimeData.timeColumn = 1;
		DelayTimeData.offsetColumn = 2;
		DelayTimeData.deadColumn = 3;
		DelayTimeData.inlineColumn = 4;
		DelayTimeData.crosslineColumn = 5;
		DelayTimeData.workGrid = new PlotData( session.gridConversion() );

		DelayTimeGridBuilder builder = new DelayTimeGridBuilder();
		assertFalse( builder.run( new TestProjects.Monitor() ) );
		float[][] grid = DelayTimeData.workGrid.values();
		int velocities = 0;
		for( float[] row : grid )
		{
			for( float v : row )
			{
				assertFalse( Float.isInfinite( v ) );
				if( v == 0.0f ) continue;
				assertEquals( 2000.0, v, 1.0 );
				velocities++;
			}
		}
		assertTrue( velocities > 0 );
		assertEquals( 31, grid.length );
		assertEquals( 0.0f, grid[15][0] );
		List<String> cells = Files.readAllLines( new File( com.BrasaLin.Refraction.DelayTime.DelayTimeManager.solutionFolder(), "primary_velocity.txt" ).toPath() );
		assertEquals( velocities, cells.size() );
		assertTrue( DelayTimeData.primaryVelocityGrids.modified );
		session.closeProject();
	}

	// The model of two stations 100 m apart as SEG-Y: one trace per bin, one
	// ensemble per inline; down from the time, samples above the first
	// interface (elevation 0) take the replacement velocity, then the first
	// layer's, and below the second interface (elevation 1) the second's.
	// The times lie below 0, so the sample count (from the earliest to the
	// latest time) shows the largest time found.
	@Test
	public void segyExportWritesTheLayeredModel( @TempDir Path root ) throws Exception
	{
		String[] names = { "id", "x", "y", "", "Elev0", "Elev1", "Vel0", "Vel1" };
		DataType[] types = { DataType.Int, DataType.Double, DataType.Double, DataType.Double, DataType.Double, DataType.Double, DataType.Double, DataType.Double };
		Table_Memory stations = TestProjects.table( "", names, types );
		TestProjects.addRow( stations, 1, 0, 0, -50, -80, -100, 2000, 4000 );
		TestProjects.addRow( stations, 2, 100, 0, -50, -80, -100, 2000, 4000 );
		Table_Memory traces = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		File project = TestProjects.project( root.toFile(), "p", stations, traces );
		RefractionSession.getInstance().open( project.getPath() );

		SegyExporter exporter = new SegyExporter();
		exporter.outputPath = root.resolve( "model.sgy" ).toString();
		assertTrue( RefractionSession.getInstance().run( exporter ), exporter.errorMessage );
		Segy segy = new Segy();
		segy.setFileName( exporter.outputPath );
		assertTrue( segy.isFileOK() );
		assertEquals( 2, segy.traceCount() );
		assertEquals( 10, segy.samplesPerTrace() );
		Ensemble e = new Ensemble();
		segy.populateEnsemble( e, new long[]{ 0, 1 }, 2, false, true );
		float[] expected = { 10000, 10000, 10000, 10000, 2000, 2000, 4000, 4000, 4000, 4000 };
		for( int t = 0; t < 2; t++ )
			for( int s = 0; s < 10; s++ ) assertEquals( expected[s], e.trace( t ).data().get( s ), 1e-3, "sample " + s );
		RefractionSession.getInstance().closeProject();
	}
}

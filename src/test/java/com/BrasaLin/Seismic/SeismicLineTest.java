package com.BrasaLin.Seismic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Stack.StackModel;
import com.BrasaLin.Stack.StackProject;
import com.BrasaLin.Windows.Java2D.Paintables.AmplitudeGrid;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

class SeismicLineTest
{
	@Test
	void lineStationsSampleTheBuiltSection( @TempDir Path dir ) throws Exception
	{
		// a section along x: stations every 50 m from (0, 0) to (100, 0), traces within 10 m of a station
		StackProject project = new StackProject( dir.resolve( "stack" ).toString() );
		String name = project.nextName();
		assertTrue( project.claimName( name ) );
		SeismicModel model = new SeismicModel( project.getDirectory() + name, 0, 0, 100, 0, 50, 10 );

		Ensemble traces = new Ensemble();
		addTrace( traces, -20, 0, 20, 0, 0f, 1f, 2f );		// midpoint (0, 0)
		addTrace( traces, -30, 2, 30, -2, 2f, 3f, 4f );		// midpoint (0, 0)
		addTrace( traces, 80, 0, 120, 0, 5f, 5f, 5f );		// midpoint (100, 0)
		addTrace( traces, 20, 30, 80, 30, 9f, 9f, 9f );		// midpoint (50, 30): off the line
		model.addEnsemble( traces );
		model.build();
		project.save();

		StackModel stack = new StackModel( new StackProject( project.getDirectory() ) );
		assertEquals( List.of( name ), stack.layerNames() );

		// a line with stations at the section's ends; the line's own station files cannot be
		// made here (they are opened with a hidden mode string, "" at run time), so the line
		// is too short for a station of its own and gets its two stations and sampling here
		SeismicLine line = new SeismicLine( dir.resolve( "line" ).toString(), 0, 0, 0, 0, 50, 10 );
		for( double x : new double[] { 0.0, 100.0 } )
		{
			SeismicLine.Station station = new SeismicLine.Station();
			station.posX = x;
			line.stations.add( station );
		}
		line.sampleInterval = 4.0f;
		line.sampleCount = 3;
		line.setStack( stack );

		AmplitudeGrid grid = line.buildAmplitudeGrid();
		assertArrayEquals( new float[] { 1f, 2f, 3f }, grid.values[0], 1e-6f );
		assertArrayEquals( new float[] { 5f, 5f, 5f }, grid.values[1], 1e-6f );
	}

	private static void addTrace( Ensemble e, double sx, double sy, double rx, double ry, float... samples )
	{
		EnsembleHeaderDictionary d = e.dictionary();
		EnsembleTrace t = e.addTrace();
		t.header().putDouble( d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X, DataType.Double ), sx );
		t.header().putDouble( d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y, DataType.Double ), sy );
		t.header().putDouble( d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X, DataType.Double ), rx );
		t.header().putDouble( d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double ), ry );
		t.data().insertArray( samples, samples.length );
		t.data().setSampleInterval( 4.0f );
	}
}

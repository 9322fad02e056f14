/*
 * Tests TableParser, which builds a station table from ensembles whose dictionary has a category
 * named like the table, here "R" with ID, X and Y. Stations are merged by ID across calls, and a
 * conflict is counted when a known ID comes back at another place. ensembleMode and marineMode
 * with stationSpacing each change how stations are matched and counted. A parser made with false
 * over a filled table adds to it.
 */
package com.SoldeBex.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

public class TableParserTest
{
	// traces with receiver id, x, y in the category "R"
	static Ensemble ensemble( double[][] stations )
	{
		Ensemble e = new Ensemble();
		int id = e.dictionary().addEntry( "R", "ID", DataType.Int );
		int x = e.dictionary().addEntry( "R", "X", DataType.Double );
		int y = e.dictionary().addEntry( "R", "Y", DataType.Double );
		// An "S" entry that must not become a column: the table ends with three columns, one per
		// "R" entry.
		e.dictionary().addEntry( "S", "ID", DataType.Int );
		for( double[] s : stations )
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble( id, s[0] );
			t.header().putDouble( x, s[1] );
			t.header().putDouble( y, s[2] );
		}
		return e;
	}

	@Test
	public void uniqueStationsAndConflicts() throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName( "R" );
		TableParser p = new TableParser( table );
		p.handleEnsemble( ensemble( new double[][]{ { 1, 0, 0 }, { 2, 10, 0 }, { 1, 0, 0 } } ) );
		p.handleEnsemble( ensemble( new double[][]{ { 2, 11, 0 }, { 2, 11, 0 }, { 3, 20, 0 } } ) );
		assertEquals( 3, table.row_count() );
		assertEquals( 3, table.column_count() );
		// Station 2 keeps the first X seen, 10, not the later 11.
		assertEquals( 10.0, table.getDouble( table.createMapID().get( 2 ), 1 ) );
		assertEquals( 2, p.totalConflicts() );  // station 2 moved, met twice

		p.ensembleMode = true;
		p.handleEnsemble( ensemble( new double[][]{ { 2, 12, 0 }, { 2, 12, 0 } } ) );
		assertEquals( 3, p.totalConflicts() );  // once per ensemble

		File f = File.createTempFile( "conflicts", ".txt" );
		p.saveConflicts( f.getPath() );
		// One line per counted conflict: two from the first pass and one in ensemble mode.
		assertEquals( 3, Files.readAllLines( f.toPath() ).size() );
		f.delete();

		// an import into the existing table keeps its stations
		TableParser more = new TableParser( table, false );
		more.handleEnsemble( ensemble( new double[][]{ { 3, 20, 0 }, { 4, 30, 0 } } ) );
		// Station 3 is already there, so only station 4 adds a row: 3 + 1 = 4.
		assertEquals( 4, table.row_count() );
	}

	@Test
	public void marineStationsArePlaces()
	{
		Table_Memory table = new Table_Memory();
		table.setName( "R" );
		TableParser p = new TableParser( table );
		p.marineMode = true;
		p.stationSpacing = 25.0;
		// channel 1 at two places, two channels at one place
		Ensemble a = ensemble( new double[][]{ { 1, 0, 0 }, { 2, 26, 0 } } );
		Ensemble b = ensemble( new double[][]{ { 1, 24, 1 }, { 2, 50, 0 } } );
		p.handleEnsemble( a );
		p.handleEnsemble( b );
		// With 25 spacing, X 24 and 26 count as one place, so the rows are the places near 0, 25
		// and 50, and channel 1 moving is no conflict.
		assertEquals( 3, table.row_count() );
		assertEquals( 0, p.totalConflicts() );
		// Entry 0 is the "R" ID, so after parsing, the two traces at the shared place carry the
		// same station id although their channels were 2 and 1.
		assertEquals( a.trace( 1 ).header().getInt( 0 ), b.trace( 0 ).header().getInt( 0 ) );
	}
}

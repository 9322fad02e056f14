/*
 * Round-trips the two persistent stores. A ParameterTree carrying every value type, a string with
 * tab and newline, a list with an empty entry and a nested subtree is saved and read into a fresh
 * tree. A Table_Memory with int, double, long and text columns is saved to a directory and read
 * back by name.
 */
package com.SoldeBex.Data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class PersistenceTest
{
	@Test
	public void parameterTreeSurvivesSaveAndRead() throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put( "velocity", 2500.5 );
		tree.int_put( "count", 7 );
		// 1L << 40 = 1099511627776 is out of int range, so a read through int would not give it
		// back.
		tree.long_put( "traces", 1L << 40 );
		tree.bool_put( "enabled", true );
		// The tab and newline must survive, so the file format has to keep them from being taken
		// as separators.
		tree.string_put( "name", "line\t1\nend" );
		// The empty middle entry checks that the list keeps empty elements and their positions.
		tree.stringList_put( "files", new ArrayList<String>( Arrays.asList( "a.sgy", "", "b.sgy" ) ) );
		tree.ParameterTree_get( "sub" ).double_put( "velocity", -3.0 );
		File f = File.createTempFile( "tree", ".par" );
		f.deleteOnExit();
		tree.save( f.getPath() );

		ParameterTree back = new ParameterTree();
		back.read( f.getPath() );
		assertEquals( 2500.5, back.double_get( "velocity", 0 ) );
		assertEquals( 7, back.int_get( "count", 0 ) );
		assertEquals( 1L << 40, back.long_get( "traces" ) );
		assertTrue( back.bool_get( "enabled", false ) );
		assertEquals( "line\t1\nend", back.string_get( "name" ) );
		assertEquals( Arrays.asList( "a.sgy", "", "b.sgy" ), back.stringList_get( "files" ) );
		assertEquals( -3.0, back.ParameterTree_get( "sub" ).double_get( "velocity", 0 ) );
		// The stored 2500.5 lies outside 3000 .. 4000, and the call returns 3000, the lower bound.
		assertEquals( 3000.0, back.double_get_range( "velocity", 0, 3000, 4000 ) );
	}

	@Test
	public void tableSurvivesSaveAndRead() throws Exception
	{
		Table_Memory t = new Table_Memory();
		t.setName( "shots" );
		int id = t.column_append( "ID", DataType.Int );
		int x = t.column_append( "X", DataType.Double );
		int big = t.column_append( "TRACE", DataType.Long );
		int label = t.column_append( "LABEL", DataType.Text );
		// Appending "id" returns the index of the existing "ID" column. Names match regardless of
		// case, and the differing type does not create a second column.
		assertEquals( id, t.column_append( "id", DataType.Float ) );
		for( int r = 0; r < 3; r++ )
		{
			int row = t.row_increment();
			t.putInt( row, id, 100 + r );
			t.putDouble( row, x, 1.5 * r );
			// 5_000_000_000 exceeds the int range, so the column must keep all 64 bits.
			t.putLong( row, big, 5_000_000_000L + r );
			t.putString( row, label, "s" + r );
		}
		File dir = Files.createTempDirectory( "tables" ).toFile();
		t.saveToPath( dir.getPath() );

		Table_Abstract back = Table_Memory.readTable( dir.getPath(), "shots" );
		assertEquals( 3, back.row_count() );
		assertEquals( DataType.Long, back.column_type( back.column_indexOfColumn( "TRACE" ) ) );
		assertEquals( 102, back.getInt( 2, back.column_indexOfColumn( "ID" ) ) );
		assertEquals( 3.0, back.getDouble( 2, back.column_indexOfColumn( "X" ) ) );
		assertEquals( 5_000_000_001L, back.getLong( 1, back.column_indexOfColumn( "TRACE" ) ) );
		assertEquals( "s1", back.getString( 1, back.column_indexOfColumn( "LABEL" ) ) );
		// The ID map sends ID 102 to row 2, the row it was written in.
		assertEquals( 2, back.createMapID().get( 102 ) );
	}
}

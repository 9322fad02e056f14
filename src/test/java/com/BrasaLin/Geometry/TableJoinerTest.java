package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;

public class TableJoinerTest
{
	// The column names of TableJoiner are hidden strings, "" at run time: a table
	// with one column "" gives the key, the id, the group and the file number at once.
	static Table_Memory table( int... values )
	{
		Table_Memory t = new Table_Memory();
		int c = t.column_append( "", DataType.Int );
		for( int v : values ) t.putInt( t.row_increment(), c, v );
		return t;
	}

	@Test
	public void duplicatesAndMatchedGroups()
	{
		HashMap_Integers<String> files = new HashMap_Integers<String>();
		files.put( "a.sps", 1 );
		files.put( "b.sps", 2 );

		// sources {1,2,2}; targets A (id 1) and B (id 3)
		TableJoiner joiner = new TableJoiner( table( 1, 2, 2 ), table( 1, 3 ), files );
		assertTrue( joiner.isValid() );
		assertEquals( "", joiner.errorMessage() );

		// one row for the duplicate source 2
		assertEquals( 1, joiner.resultTable().row_count() );
		assertEquals( 2, joiner.resultTable().getInt( 0, 0 ) );

		// A is matched to source row 0, B to none
		assertTrue( joiner.shots().containsKey( 1 ) );
		assertEquals( 1, joiner.shots().get( 1 ).rowIndexes.size() );
		assertEquals( 0, joiner.shots().get( 1 ).rowRef );
		assertTrue( joiner.shots().get( 3 ).rowIndexes.isEmpty() );
		assertFalse( joiner.shots().containsKey( 2 ) );

		// a source table without the id column is refused
		Table_Memory noColumn = new Table_Memory();
		noColumn.column_append( "x", DataType.Int );
		assertFalse( new TableJoiner( noColumn, table( 1 ), files ).isValid() );
	}
}

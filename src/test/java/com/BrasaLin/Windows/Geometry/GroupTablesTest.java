package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

// Both group tables (EnsembleGroupTables and EnsembleGeometryTables) split a
// gather by an integer header into a group table and the trace table of the
// group chosen. The header names are hidden strings (""): the gather's header
// ("", "") is the group header, and the min/max and sort headers are that same
// entry.
public class GroupTablesTest
{
	@Test
	public void groupAGatherByAHeader() throws Exception
	{
		Ensemble gather = new Ensemble();
		int line = gather.dictionary().addEntry( "", "", DataType.Int );
		int[] lines = { 2, 1, 2, 1, 2, 2 };
		for( int value : lines )
		{
			EnsembleTrace trace = gather.addTrace();
			trace.header().putInt( line, value );
		}

		EnsembleGroupTables groups = new EnsembleGroupTables( gather );
		groups.loadGroups();
		assertTrue( groups.hasGroups() );
		assertEquals( 2, groups.getGroupTable().row_count() );
		assertEquals( 1, groups.getGroupTable().getInt( 0, 0 ) );
		assertEquals( 2, groups.getGroupTable().getInt( 1, 0 ) );
		assertEquals( 2, groups.getTraceTable().row_count() );
		groups.setGroupIndex( 1 );
		assertEquals( 4, groups.getTraceTable().row_count() );

		EnsembleGeometryTables tables = new EnsembleGeometryTables( gather );
		tables.load();
		assertTrue( tables.hasValidGroups() );
		assertEquals( 2, tables.getGroupTable().row_count() );
		tables.setGroupIndex( 1 );
		assertEquals( 4, tables.getTraceTable().row_count() );
		assertEquals( 2, tables.getTraceTable().getInt( 0, 0 ) );
	}
}

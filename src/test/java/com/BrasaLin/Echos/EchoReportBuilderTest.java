package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.Table_Memory;

// The wizards pass hidden strings ("") as description and title; the counts do not depend on them.
public class EchoReportBuilderTest
{
	static void assertCounts( EchoReportResult r, int total, int label, int updated, int skipped )
	{
		assertEquals( total, r.totalCount );
		assertEquals( label, r.labelCount );
		assertEquals( updated, r.updatedCount );
		assertEquals( skipped, r.skippedCount );
	}

	@Test
	public void reportCounts() throws Exception
	{
		Table_Memory shots = ProjectTables.stations( 4 );
		Table_Memory records = new Table_Memory();
		EchoResponse elevation = ProjectTables.response( "ELEVATION" );

		assertCounts( EchoReportBuilder.compileReport( shots, records, elevation, "", "L1", "" ), 4, 4, 4, 0 );
		assertEquals( 40.0, records.getDouble( 3, records.column_indexOfColumn( "ELEVATION" ) ) );
		assertEquals( -1, records.column_indexOfColumn( "X" ) );

		// again: nothing changed; one changed shot and one repeated shot
		assertCounts( EchoReportBuilder.compileReport( shots, records, elevation, "", "L1", "" ), 4, 4, 0, 4 );
		shots.putDouble( 1, 1, 99.0 );
		ProjectTables.add( shots, 101, 10.0 );
		assertCounts( EchoReportBuilder.compileReport( shots, records, elevation, "", "L1", "" ), 5, 4, 1, 4 );

		// receivers on another line go to their own rows
		Table_Memory receivers = ProjectTables.stations( 6 );
		assertCounts( EchoReportBuilder.compileReport( receivers, records, elevation, "", "L2", "" ), 6, 6, 6, 0 );
		assertEquals( 10, records.row_count() );

		// the alternate report writes the line's rows anew
		assertCounts( EchoReportBuilder.compileAlternateReport( shots, records, elevation, "", "L1", "" ), 5, 4, 4, 1 );
		assertEquals( 10, records.row_count() );
	}
}

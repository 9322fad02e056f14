/*
 * Checks the counts that TableImporter.importTable reports when a project's shot and receiver
 * tables go into a section. First only chosen records and one column are imported, then the
 * defaults. The expected counts are read, added, replaced and skipped, in that order.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Echos.SeisProjectData;
import com.SoldeBex.Data.Table_Abstract;

public class TableImporterTest
{
	static void assertCounts( ImportResult r, int read, int added, int replaced, int skipped )
	{
		assertEquals( read, r.readCount );
		assertEquals( added, r.addedCount );
		assertEquals( replaced, r.replacedCount );
		assertEquals( skipped, r.skippedCount );
	}

	@Test
	public void importCounts() throws Exception
	{
		// Four shots, stations 101..104, and six receivers, stations 101..106.
		SeisProjectData project = new SeisProjectData( ProjectTables.stations( 4 ), ProjectTables.stations( 6 ) );
		int section = project.createSection( "spread" );
		Table_Abstract shotSection = project.getShotSection( section );

		// two chosen shots, one column
		SeisTableInfo chosen = SeisTableInfo.getShotDefault();
		chosen.addRecord( "101" );
		chosen.addRecord( "103" );
		chosen.addColumn( "ELEVATION" );
		// All four shots are read, the chosen 101 and 103 are added, and the other two are
		// skipped.
		assertCounts( TableImporter.importTable( project.getShotTable(), shotSection, chosen, "", "L1", "" ), 4, 2, 0, 2 );
		assertEquals( 2, shotSection.row_count() );

		// every shot and column: the two there are replaced
		assertCounts( TableImporter.importTable( project.getShotTable(), shotSection, SeisTableInfo.getShotDefault(), "", "L1", "" ), 4, 2, 2, 0 );
		// Row 1 is station 103, and once every column is imported it holds X = 2.5 * 30 = 75.
		assertEquals( 75.0, shotSection.getDouble( 1, shotSection.column_indexOfColumn( "X" ) ) );
		assertCounts( TableImporter.importTable( project.getRecTable(), project.getRecSection( section ), SeisTableInfo.getRecDefault(), "", "L1", "" ), 6, 6, 0, 0 );
	}
}

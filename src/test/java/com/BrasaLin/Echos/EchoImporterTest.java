/*
 * Checks the counts that EchoImporter.importTable reports when a project's shot and receiver
 * tables are imported into the tables of a survey created under "north". It also checks that a
 * rerun on the same line adds nothing, and that attribute names are registered once. The expected
 * counts are total, project, added and skipped, in that order.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Echos.EchoDataSource;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

public class EchoImporterTest
{
	static void assertCounts( ImportSummary s, int total, int project, int added, int skipped )
	{
		assertEquals( total, s.totalCount );
		assertEquals( project, s.projectCount );
		assertEquals( added, s.addedCount );
		assertEquals( skipped, s.skippedCount );
	}

	@Test
	public void importCounts() throws Exception
	{
		// Stations 101..106 plus a second row for station 103 give seven receiver rows but only
		// six distinct stations. The import is expected to skip one row: 7 total, 6 project, 6
		// added, 1 skipped.
		Table_Memory receivers = ProjectTables.stations( 6 );
		ProjectTables.add( receivers, 103, 5.0 );
		EchoDataSource source = new EchoDataSource( ProjectTables.stations( 4 ), receivers );
		int survey = source.createSurvey( "north" );
		assertEquals( survey, source.findSurvey( "north" ) );
		Table_Abstract shotSurvey = source.getShotSurveyTable( survey );
		EchoResponse response = ProjectTables.response( "ELEVATION", "X" );

		assertCounts( EchoImporter.importTable( source.getShotTable(), shotSurvey, response, "", "L1", "" ), 4, 4, 4, 0 );
		assertCounts( EchoImporter.importTable( source.getRecTable(), source.getRecSurveyTable( survey ), response, "", "L1", "" ), 7, 6, 6, 1 );
		// The first shot is station 101 with elevation 10, so its X value is 2.5 * 10 = 25.
		assertEquals( 25.0, shotSurvey.getDouble( 0, shotSurvey.column_indexOfColumn( "X" ) ) );

		// a rerun adds nothing; another line adds its own rows
		assertCounts( EchoImporter.importTable( source.getShotTable(), shotSurvey, response, "", "L1", "" ), 4, 4, 0, 4 );
		// Under line L2 the same four shots are added again, and the project count is expected to
		// rise from 4 to 8.
		assertCounts( EchoImporter.importTable( source.getShotTable(), shotSurvey, response, "", "L2", "" ), 4, 8, 4, 0 );

		// the attribute names are registered once
		source.addAttributes( shotSurvey, "north", Arrays.asList( "ELEVATION", "X" ) );
		// Registering "X" a second time leaves the list as it was.
		source.addAttributes( shotSurvey, "north", Arrays.asList( "X" ) );
		assertEquals( Arrays.asList( "ELEVATION", "X" ), source.getAttributes( shotSurvey, "north" ) );
	}
}

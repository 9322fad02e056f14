/*
 * Checks the counts that GeometryUpdater.updateGeometry reports when a column of a project's shot
 * or receiver table goes into a line's geometry table, limited to a station range. The expected
 * counts are processed, inserted, skipped and duplicate, in that order. A null range with a
 * missing column is expected to throw. A null range with "" as every name takes all rows.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Echos.SeisProjectData;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

public class GeometryUpdaterTest
{
	static void assertCounts( UpdateResult r, int processed, int inserted, int skipped, int duplicate )
	{
		assertEquals( processed, r.processedCount );
		assertEquals( inserted, r.insertedCount );
		assertEquals( skipped, r.skippedCount );
		assertEquals( duplicate, r.duplicateCount );
	}

	@Test
	public void updateCounts() throws Exception
	{
		Table_Memory receivers = ProjectTables.stations( 6 );
		ProjectTables.add( receivers, 103, 7.0 );
		SeisProjectData project = new SeisProjectData( ProjectTables.stations( 4 ), receivers );
		int line = project.getLineIndex( "geometry" );
		Table_Abstract shotGeometry = project.getShotGeometryTable( line );
		Table_Abstract recGeometry = project.getRecGeometryTable( line );

		// The range 102..103 picks two of the four shots, and the other two are expected as
		// skipped. Row 1 then holds station 103, whose elevation 10 * 3 = 30 is stored under ELEV.
		assertCounts( GeometryUpdater.updateGeometry( project.getShotTable(), shotGeometry, new LineRange( 102, 103 ), "ELEVATION", "L1", "ELEV" ), 2, 2, 2, 0 );
		assertEquals( 30.0, shotGeometry.getDouble( 1, shotGeometry.column_indexOfColumn( "ELEV" ) ) );
		// With the default range all four shots are processed. Only 101 and 104 are expected as
		// inserted, since 102 and 103 are already in the table.
		assertCounts( GeometryUpdater.updateGeometry( project.getShotTable(), shotGeometry,
				new LineRange( LineRange.getDefaultStart(), LineRange.getDefaultEnd() ), "ELEVATION", "L1", "ELEV" ), 4, 2, 0, 0 );
		// The receiver table has seven rows, with station 103 twice. Six rows are expected as
		// processed and inserted, and the repeat is counted once as a duplicate.
		assertCounts( GeometryUpdater.updateGeometry( project.getRecTable(), recGeometry, new LineRange( 101, 106 ), "X", "L1", "X" ), 6, 6, 0, 1 );
		// The shot table has no DEPTH column.
		assertThrows( Exception.class, () -> GeometryUpdater.updateGeometry( project.getShotTable(), shotGeometry, null, "DEPTH", "L1", "ELEV" ) );

		// The results wizard passes hidden strings ("") as the column names: in a
		// project's tables every column is named "", so "" is the station column.
		Table_Memory hidden = new Table_Memory();
		hidden.column_append( "", DataType.Int );
		for( int s = 1; s <= 3; s++ ) hidden.putInt( hidden.row_increment(), 0, s );
		Table_Memory geometry = new Table_Memory();
		assertCounts( GeometryUpdater.updateGeometry( hidden, geometry, null, "", "", "" ), 3, 3, 0, 0 );
		// Row 2 is the third station, so column 0 holds 3.
		assertEquals( 3, geometry.getInt( 2, 0 ) );
	}
}

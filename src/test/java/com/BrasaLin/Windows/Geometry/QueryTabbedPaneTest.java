/*
 * Writes SPS source, receiver and relation files to the paths that a GeometryModel gives for a new
 * geometry folder, then opens a QueryTabbedPane on that folder. The test checks each panel's row
 * count, some parsed values and the status colour. It then empties the receiver file and reruns
 * that panel alone.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.io.File;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Geometry.GeometryModel;
import com.SoldeBex.Shared.SharedApplicationData;

// QueryTabbedPane shows the geometry's three SPS files as tables, read with the
// fields of each file's layout; a file without lines gets the red status.
public class QueryTabbedPaneTest
{
	@Test
	public void showsThreeTextFilesAsTables() throws Exception
	{
		GeometryFiles.home();
		File folder = new File( SharedApplicationData.geometryProjectPath(), "textfiles" );
		folder.mkdirs();
		GeometryModel files = new GeometryModel( folder.getPath() );
		// writeSps writes 2 S records, 6 R records (points 101 to 106) and 2 X records.
		GeometryFiles.writeSps( new File( files.getDataFile( GeometryModel.FIRST_SOURCE ).path ),
				new File( files.getDataFile( GeometryModel.SECOND_SOURCE ).path ),
				new File( files.getDataFile( GeometryModel.THIRD_SOURCE ).path ) );

		QueryTabbedPane pane = new QueryTabbedPane( folder.getPath() );
		assertEquals( 2, pane.panelA.table.row_count() );
		assertEquals( 6, pane.panelB.table.row_count() );
		assertEquals( 2, pane.panelC.table.row_count() );
		assertEquals( 6, pane.panelB.infoPanel.getTable().getRowCount() );
		assertEquals( Color.blue, pane.panelC.statusLabel.getForeground() );
		int x = pane.panelB.table.column_indexOfColumn( "RECEIVER_X" );
		// Row 0 is point 101, so the expected x is 5000 + 10 × 101 = 6010.
		assertEquals( GeometryFiles.receiverX( 101 ), pane.panelB.table.getDouble( 0, x ), 1e-9 );
		int to = pane.panelC.table.column_indexOfColumn( "TO_RECEIVER" );
		// Row 1 is the second relation record, which covers receivers 102 to 105.
		assertEquals( 105, pane.panelC.table.getInt( 1, to ) );

		// With no lines given, the file is rewritten empty. The Run click then re-reads it,
		// leaving 0 rows and a red status.
		GeometryFiles.text( new File( files.getDataFile( GeometryModel.SECOND_SOURCE ).path ) );
		pane.panelB.runButton.doClick();
		assertEquals( 0, pane.panelB.table.row_count() );
		assertEquals( Color.red, pane.panelB.statusLabel.getForeground() );
	}
}

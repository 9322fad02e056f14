package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Geometry.GeometryRole;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;

// SegyGeometryPanel on two SEG-Y files and the SPS source, receiver and relation
// files. The hidden strings rule some of it:
// - the four file lists are kept under one parameter key (""), so the panel here
//   reads each text table's list under the table's name;
// - TableJoiner's column names and the file/line number columns are all "", one
//   column that ends up holding the record's line in its file: a shot is found
//   by the line of its relation record, and its source by the same line of the
//   S file (the files here are in that order);
// - the source and the receiver header mapping have the one name "": the
//   mapping is bound to the receiver table last, so the receiver geometry is
//   written and the source's is not;
// - the output file's open mode is "", so the output SEG-Y is not opened: the
//   traces are matched and written into headers by the panel's matchTrace.
public class SegyGeometryPanelTest
{
	static class Panel extends SegyGeometryPanel
	{
		Panel( GeometryIndex project )
		{
			super( project );
		}

		@Override
		protected Table_Abstract loadTable( String tableName, String indexKey, String filterKey, HashMap_Integers<String> index )
		{
			return super.loadTable( tableName, tableName, filterKey, index );
		}
	}

	@Test
	public void writesTheReceiverGeometryAndListsTheUnmatchedTraces() throws Exception
	{
		File home = GeometryFiles.home();
		File s = new File( home, "s.sps" ), r = new File( home, "r.sps" ), x = new File( home, "x.sps" );
		GeometryFiles.writeSps( s, r, x );
		File a = GeometryFiles.segy( new File( home, "a.sgy" ), new int[][] { { 1, 1, 0, 0 }, { 1, 2, 0, 0 }, { 1, 3, 0, 0 }, { 1, 4, 0, 0 } } );
		File b = GeometryFiles.segy( new File( home, "b.sgy" ), new int[][] { { 2, 1, 0, 0 }, { 2, 5, 0, 0 }, { 3, 1, 0, 0 } } );

		GeometryIndex project = new GeometryIndex( "segygeometry" );
		project.parameters().stringList_put( GeometryRole.sourceTableName, new ArrayList<String>( Arrays.asList( s.getPath() ) ) );
		project.parameters().stringList_put( GeometryRole.receiverTableName, new ArrayList<String>( Arrays.asList( r.getPath() ) ) );
		project.parameters().stringList_put( GeometryRole.crossTableName, new ArrayList<String>( Arrays.asList( x.getPath() ) ) );
		project.parameters().stringList_put( "", new ArrayList<String>( Arrays.asList( a.getPath(), b.getPath() ) ) );
		project.parameters().int_put( "", 1 );
		Panel panel = new Panel( project );
		panel.outputPathField.setText( new File( home, "out.sgy" ).getPath() );

		panel.runButton.doClick();

		// the three text files, read into the tables shown
		assertEquals( 2, panel.sourceTablePanel.table().getRowCount() );
		assertEquals( 6, panel.receiverTablePanel.table().getRowCount() );
		assertEquals( 2, panel.crossTablePanel.table().getRowCount() );
		assertTrue( panel.shotGeometry.isValid() );
		assertTrue( panel.receiverGeometry.isValid() );
		assertFalse( new File( home, "out.sgy" ).exists() );

		// shot 2, channel 1 is receiver 102: its x, elevation and the scalars (option 1: -10)
		ByteBuffer header = ByteBuffer.allocate( 240 );
		assertTrue( panel.matchTrace( 2, 1, header, 0 ) );
		assertEquals( (int) ( 10.0 * GeometryFiles.receiverX( 102 ) ), header.getInt( 80 ) );
		assertEquals( 60000, header.getInt( 84 ) );
		assertEquals( (int) ( 10.0 * ( 30.0 + 10.2 ) ), header.getInt( 40 ) );
		assertEquals( -10, header.getShort( 68 ) );
		assertEquals( -10, header.getShort( 70 ) );
		assertEquals( 0, header.getInt( 72 ) );

		// shot 1, channel 4 is receiver 104
		header = ByteBuffer.allocate( 240 );
		assertTrue( panel.matchTrace( 1, 4, header, 0 ) );
		assertEquals( (int) ( 10.0 * GeometryFiles.receiverX( 104 ) ), header.getInt( 80 ) );

		// channel 5 of shot 2 has no receiver, shot 3 has no relation record: both listed
		assertFalse( panel.matchTrace( 2, 5, ByteBuffer.allocate( 240 ), 0 ) );
		assertFalse( panel.matchTrace( 3, 1, ByteBuffer.allocate( 240 ), 0 ) );
		assertEquals( 2, panel.outputTable.row_count() );
		assertEquals( 1, panel.missingSourceCount );
		assertEquals( 1, panel.missingReceiverCount );
	}
}

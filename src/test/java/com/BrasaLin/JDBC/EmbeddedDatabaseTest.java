package com.BrasaLin.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

public class EmbeddedDatabaseTest
{
	// JdbcDatabase.createTable and insertRows build their SQL from hidden strings
	// ("" at run time), so the table is made and filled here by the test's own SQL;
	// the database, its index and script members and the read-back are the project's.
	@Test
	public void rowsGoInAndComeBack( @TempDir Path folder ) throws Exception
	{
		Table_Memory shots = new Table_Memory();
		shots.setName( "shots" );
		int id = shots.column_append( "id", DataType.Int );
		int x = shots.column_append( "x", DataType.Double );
		int amp = shots.column_append( "amp", DataType.Float );
		int live = shots.column_append( "live", DataType.Bool );
		int label = shots.column_append( "label", DataType.Text );
		for( int i = 0; i < 3; i++ )
		{
			int row = shots.row_increment();
			shots.putInt( row, id, i + 1 );
			shots.putDouble( row, x, 1000.25 * ( i + 1 ) );
			shots.putFloat( row, amp, 0.5f * i );
			shots.putBool( row, live, i != 1 );
			shots.putString( row, label, "s" + ( i + 1 ) );
		}

		String path = folder.resolve( "project" ).toString();
		DatabaseConnection db = JdbcHelper.open( false, path );
		assertTrue( db instanceof EmbeddedDatabase );
		assertTrue( db.isOpen() );

		// unquoted names: H2 keeps them as SHOTS, ID, ...
		db.execute( "CREATE TABLE shots (id INTEGER, x DOUBLE, amp REAL, live BOOLEAN, label VARCHAR(32))" );
		PreparedStatement insert = db.getConnection().prepareStatement( "INSERT INTO shots VALUES (?, ?, ?, ?, ?)" );
		for( int row = 0; row < shots.row_count(); row++ )
		{
			insert.setInt( 1, shots.getInt( row, id ) );
			insert.setDouble( 2, shots.getDouble( row, x ) );
			insert.setFloat( 3, shots.getFloat( row, amp ) );
			insert.setBoolean( 4, shots.getBool( row, live ) );
			insert.setString( 5, shots.getString( row, label ) );
			insert.executeUpdate();
		}
		insert.close();
		db.getConnection().commit();

		// the lower-case names of the memory table find the upper-case ones
		db.createIndex( shots, id );
		ResultSet indexes = db.getConnection().getMetaData().getIndexInfo( null, null, "SHOTS", false, false );
		boolean indexed = false;
		while( indexes.next() ) indexed |= "ID".equals( indexes.getString( "COLUMN_NAME" ) );
		indexes.close();
		assertTrue( indexed );

		// two statements; the semicolon inside the quotes stays in the text
		db.executeScript( "UPDATE shots SET x = x * 2; UPDATE shots SET label = label || ';b'" );
		db.close();
		assertTrue( new File( path + ".mv.db" ).isFile() );

		// read back through a read-only opening of the same file
		DatabaseConnection readOnly = new ReadOnlyDatabase( path );
		Table_Abstract back = readOnly.readTable( "shots", "SELECT id, x, amp, live, label FROM shots ORDER BY id", 0 );
		assertEquals( "shots", back.name() );
		assertEquals( 3, back.row_count() );
		assertEquals( DataType.Int, back.column_type( back.column_indexOfColumn( "id" ) ) );
		assertEquals( DataType.Double, back.column_type( back.column_indexOfColumn( "x" ) ) );
		assertEquals( DataType.Float, back.column_type( back.column_indexOfColumn( "amp" ) ) );
		assertEquals( DataType.Bool, back.column_type( back.column_indexOfColumn( "live" ) ) );
		assertEquals( DataType.Text, back.column_type( back.column_indexOfColumn( "label" ) ) );
		for( int row = 0; row < 3; row++ )
		{
			assertEquals( row + 1, back.getInt( row, back.column_indexOfColumn( "id" ) ) );
			assertEquals( 2 * 1000.25 * ( row + 1 ), back.getDouble( row, back.column_indexOfColumn( "x" ) ), 1e-9 );
			assertEquals( 0.5f * row, back.getFloat( row, back.column_indexOfColumn( "amp" ) ), 1e-6 );
			assertEquals( row != 1, back.getBool( row, back.column_indexOfColumn( "live" ) ) );
			assertEquals( "s" + ( row + 1 ) + ";b", back.getString( row, back.column_indexOfColumn( "label" ) ) );
		}
		// a BIGINT column comes back as Long, whole
		Table_Abstract big = readOnly.readTable( "big", "SELECT CAST(id AS BIGINT) * 10000000000 AS big FROM shots ORDER BY id", 0 );
		assertEquals( DataType.Long, big.column_type( 0 ) );
		assertEquals( 30000000000L, big.getLong( 2, 0 ) );
		assertThrows( Exception.class, () -> readOnly.execute( "DELETE FROM shots" ) );
		readOnly.close();
	}
}

package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

public class GeometryIndexTest
{
	// The column names of GeometryIndex are hidden strings, "" at run time: one
	// column "" is the key, group, range start, range end and label at once.
	static Table_Memory table( String name, int... values )
	{
		Table_Memory t = new Table_Memory();
		t.setName( name );
		int c = t.column_append( "", DataType.Int );
		for( int v : values ) t.putInt( t.row_increment(), c, v );
		return t;
	}

	@Test
	public void rangeLookups() throws Exception
	{
		// the application home is read from the user preference of the (hidden, "") key
		Preferences prefs = Preferences.userRoot();
		String previous = prefs.get( "", null );
		File temporaryHome = Files.createTempDirectory( "geometryHome" ).toFile();
		prefs.put( "", temporaryHome.getPath() );
		String name = "index" + System.nanoTime();
		try
		{
			GeometryIndex index = new GeometryIndex( name );
			index.tables.put( GeometryRole.sourceTableName, table( GeometryRole.sourceTableName, 1, 2, 3 ) );
			index.tables.put( GeometryRole.crossTableName, table( GeometryRole.crossTableName, 2, 3, 4, 2 ) );
			assertTrue( index.initialize() );

			index.matchRange( 2, 2, null, 0 );   // in the range of key 2
			assertEquals( 0, index.missCount );
			index.matchRange( 2, 5, null, 0 );   // outside it
			assertEquals( 1, index.missCount );
			index.matchRange( 4, 4, null, 0 );   // key 4 has no source
			assertEquals( 2, index.missCount );
			index.matchRange( 9, 9, null, 0 );   // unknown key
			assertEquals( 3, index.missCount );

			// a source met twice is refused
			index.tables.put( GeometryRole.sourceTableName, table( GeometryRole.sourceTableName, 1, 1 ) );
			assertFalse( index.initialize() );
		}
		finally
		{
			String home = SharedApplicationData.geometryProjectPath();
			if( home != null ) Tools_FileSystem.deletePathIfExists( new File( home, name ).getPath() );
			// the home stays while the application data use it
			if( home == null || !new File( home ).getAbsolutePath().startsWith( temporaryHome.getAbsolutePath() ) ) Tools_FileSystem.deletePathIfExists( temporaryHome.getPath() );
			if( previous == null ) prefs.remove( "" );
			else prefs.put( "", previous );
		}
	}
}

package com.BrasaLin.Windows;

import java.io.File;
import java.nio.file.Files;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.SharedApplicationData;

// A small project folder opened in the session: a trace table of a shot of
// four channels and a station table (id, x, y). The hidden strings name the
// shot and the receiver table alike, so the session reads this one table as
// both.
public class TestProject
{
	public static final double[][] STATIONS = { { 0.0, 0.0 }, { 100.0, 0.0 }, { 100.0, 50.0 }, { 0.0, 50.0 } };

	public static RefractionSession open() throws Exception
	{
		return open( "SHOT" );
	}

	// the same project with the shot column under the given name ("" is what the hidden names read)
	public static RefractionSession open( String shotColumn ) throws Exception
	{
		File home = Files.createTempDirectory( "home" ).toFile();
		SharedApplicationData.singleton().setHomePath( home.getPath() );

		File project = Files.createTempDirectory( "project" ).toFile();
		String path = project.getPath() + File.separator;

		Table_Memory traces = new Table_Memory();
		int shot = traces.column_append( shotColumn, DataType.Int );
		int channel = traces.column_append( "CHANNEL", DataType.Int );
		for( int c = 0; c < 4; c++ )
		{
			int r = traces.row_increment();
			traces.putInt( r, shot, 1 );
			traces.putInt( r, channel, c + 1 );
		}
		String traceFolder = path + ProjectCreator.traceTableSubdirectory();
		new File( traceFolder ).mkdirs();
		TraceTable_Huge table = new TraceTable_Huge( traceFolder, "traces", traces, 4 );
		table.appendTable( traces );
		table.finishedAppending( null );

		Table_Memory stations = new Table_Memory();
		stations.setName( ProjectCreator.shotTableName() );
		int id = stations.column_append( "ID", DataType.Int );
		int x = stations.column_append( "X", DataType.Double );
		int y = stations.column_append( "Y", DataType.Double );
		for( int s = 0; s < STATIONS.length; s++ )
		{
			int r = stations.row_increment();
			stations.putInt( r, id, s + 1 );
			stations.putDouble( r, x, STATIONS[s][0] );
			stations.putDouble( r, y, STATIONS[s][1] );
		}
		stations.saveToPath( path + ProjectCreator.metadataSubdirectory() );

		RefractionSession session = RefractionSession.getInstance();
		session.open( path );
		return session;
	}
}

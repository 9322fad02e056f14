package com.BrasaLin.Action.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

// Two projects in the statics projects folder, p1 open. The project tables
// come from each project's database through hidden SQL ("") and cannot be
// read; the settings file of a project not open is hidden too. What holds:
// every project folder is visited, the summary is written, and each
// project's live-trace table comes from its own trace table (the hidden
// column "" is the live flag, the ids and the coordinates at once).
public class ProjectDataExporterTest
{
	static File project( File projects, String name, int liveTraces ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( stations, 1 );
		Table_Memory traces = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		for( int i = 0; i < liveTraces; i++ ) TestProjects.addRow( traces, 1 );
		TestProjects.addRow( traces, 0 );
		return TestProjects.project( projects, name, stations, traces );
	}

	@Test
	public void exportsEveryProjectFromItsOwnTables( @TempDir Path home, @TempDir Path out ) throws Exception
	{
		SharedApplicationData.singleton().setHomePath( home.toString() );
		File projects = new File( SharedApplicationData.staticsProjectPath() );
		File p1 = project( projects, "p1", 3 );
		project( projects, "p2", 5 );
		RefractionSession.getInstance().open( p1.getPath() );

		ProjectDataExporter exporter = new ProjectDataExporter();
		String prefix = out.toString() + File.separator;
		exporter.exportTraceTable( prefix, "p1" );
		exporter.exportTraceTable( prefix, "p2" );
		exporter.exportTraceTable( prefix, "missing" );	// opens no project: p1 stays open
		assertEquals( 1 + 3, Files.readAllLines( out.resolve( "p1" ) ).size() );
		assertEquals( 1 + 5, Files.readAllLines( out.resolve( "p2" ) ).size() );
		assertEquals( "p1", RefractionSession.getInstance().getProjectName() );

		exporter.exportPath = out.resolve( "summary" ).toString();
		TestProjects.Monitor monitor = new TestProjects.Monitor();
		assertTrue( exporter.run( monitor ) );
		assertTrue( new File( exporter.exportPath ).isFile() );
		assertTrue( monitor.messages.contains( "p1" ) && monitor.messages.contains( "p2" ), monitor.messages.toString() );
		RefractionSession.getInstance().closeProject();
	}
}

package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.JDBC.TraceTableExport;
import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// The hidden strings are "": the file name's parameter key is "" (the test
// gives the name under it), the column separator and the type suffixes are "".
// So a one-column table is what survives the round trip: the header is the
// bare column name, CsvTraceImporter takes every column for a Long one
// (every name ends with "") and cuts two characters off its name; the
// values come back. The importer deletes projectPath + "" (the project
// folder) before it writes the new trace table there.
public class TraceTableRoundTripTest
{
	@Test
	public void valuesSurviveExportAndImport( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		Table_Memory traces = TestProjects.table( "", new String[]{ "ab" }, new DataType[]{ DataType.Int } );
		for( int v : new int[]{ 5, 6, 70000 } ) TestProjects.addRow( traces, v );
		File project = TestProjects.project( root.toFile(), "p1", stations, traces );
		RefractionSession session = RefractionSession.getInstance();
		session.open( project.getPath() );

		TraceTableTextExport export = new ExportAction();
		export.parameters.string_put( "", "traces.txt" );
		assertTrue( session.execute( export ) );
		List<String> lines = Files.readAllLines( new File( project, "traces.txt" ).toPath() );
		assertEquals( List.of( "ab", "5", "6", "70000" ), lines );

		CsvTraceImporter importer = new CsvTraceImporter();
		importer.parameters.string_put( "", "traces.txt" );
		assertTrue( session.execute( importer ), importer.errorMessage );
		ITraceTable back = session.getTraceTable();
		assertEquals( 3, back.rowCount() );
		assertEquals( DataType.Long, back.column_type( 0 ) );
		assertEquals( 5, back.getInt( 0, 0 ) );
		assertEquals( 70000, back.getInt( 2, 0 ) );
		session.closeProject();
	}

	// TraceTableExport's file name is "" too: it deletes projectPath + "",
	// makes the folder again, cannot write to the folder's own path and says so
	@Test
	public void traceTableExportNeedsAFileName( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		Table_Memory traces = TestProjects.table( "", new String[]{ "ab" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( traces, 1 );
		File project = TestProjects.project( root.toFile(), "p2", stations, traces );
		RefractionSession.getInstance().open( project.getPath() );

		TraceTableExport export = new TraceTableExport();
		assertFalse( export.execute( new TestProjects.Monitor() ) );
		assertTrue( export.failed );
		RefractionSession.getInstance().closeProject();
	}
}

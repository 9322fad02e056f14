package com.BrasaLin.Action.Import;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.RefractionTableLoader;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// The record tags of the survey and pick text files are hidden strings (""),
// and the tokenizer gives no empty token, so no record is recognised: what
// holds is the part of each import that needs no tag.
public class TextImportTest
{
	// TextTraceImporter adds its pick column and resets it to -9999
	@Test
	public void pickImportPreparesItsColumn( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( stations, 1 );
		Table_Memory traces = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		for( int i = 0; i < 3; i++ ) TestProjects.addRow( traces, 1 );
		File project = TestProjects.project( root.toFile(), "p", stations, traces );
		RefractionSession.getInstance().open( project.getPath() );
		File picks = root.resolve( "picks.txt" ).toFile();
		Files.write( picks.toPath(), List.of( "R 1 1", "V 25.5", "V 30.5" ) );

		TextTraceImporter importer = new TextTraceImporter();
		importer.filePath = picks.getPath();
		importer.traceColumnName = "picks";
		assertTrue( importer.run( new TestProjects.Monitor() ) );
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		int column = table.column_indexOfColumn( "picks" );
		assertEquals( DataType.Float, table.column_type( column ) );
		for( long r = 0; r < 3; r++ ) assertEquals( -9999.0f, table.getFloat( r, column ) );
		RefractionSession.getInstance().closeProject();
	}

	// TraceFileImport lists the file it reads; its records yield no rows
	@Test
	public void traceFileImportListsTheFile( @TempDir Path root ) throws Exception
	{
		File text = root.resolve( "survey.txt" ).toFile();
		Files.write( text.toPath(), List.of( "S 1 0 0 10 0 0", "R 2 100 0 12 5.5" ) );
		TraceFileImport action = new TraceFileImport();
		action.outputDir = root.resolve( "out" ).toString();
		assertTrue( action.createTables() );
		action.importFile( 1000, text.getPath(), new TestProjects.Monitor() );
		assertEquals( 1, action.fileTable.row_count() );
		assertEquals( 0, action.pointTable.row_count() );
		assertEquals( 0, action.nodeTable.row_count() );
	}

	// RefractionTableLoader reads a fixed-column file by keyword bin (blank-padded, columns 12 to 20)
	// into the station table; its bin column and its new column are both "", so the values replace the bins
	@Test
	public void fixedColumnFileFillsTheTable( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( stations, 1001 );
		TestProjects.addRow( stations, 1002 );
		Table_Memory traces = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( traces, 1 );
		RefractionSession session = RefractionSession.getInstance();
		session.open( TestProjects.project( root.toFile(), "p", stations, traces ).getPath() );
		File text = root.resolve( "statics.txt" ).toFile();
		Files.write( text.toPath(), List.of( String.format( "%-12s%8d%5s%10.2f", "R", 1002, "", 12.0 ) ) );
		RefractionTableLoader.loadFileIntoTable( text.getPath(), session.receiverTable() );
		assertEquals( -9999.0, session.receiverTable().getDouble( 0, 0 ) );
		assertEquals( 12.0, session.receiverTable().getDouble( 1, 0 ) );
		session.closeProject();
	}

	// TraceImportAction's settings all share the key "": it stops at the
	// first setting it checks and says why
	@Test
	public void surveyImportNeedsItsSettings()
	{
		TraceImportAction action = new TraceImportAction();
		assertFalse( action.run( new TestProjects.Monitor() ) );
		assertTrue( action.failed );
	}
}

package com.BrasaLin.Action.JDBC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Action.TestProjects;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// TraceColumnQuery runs "column = expression" through a temporary embedded
// database; that database's name, the temporary table's name and the SQL
// are hidden strings (""), so the database is not opened and no value
// changes. What holds: the script is checked, the column must exist, and a
// failed query leaves the trace table as it was and says so.
public class TraceColumnQueryTest
{
	@Test
	public void queryChecksItsScriptAndLeavesTheColumnOnFailure( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		Table_Memory traces = TestProjects.table( "", new String[]{ "a" }, new DataType[]{ DataType.Int } );
		for( int i = 1; i <= 12; i++ ) TestProjects.addRow( traces, i );
		File project = TestProjects.project( root.toFile(), "p", stations, traces );
		RefractionSession session = RefractionSession.getInstance();
		session.open( project.getPath() );

		TraceColumnQuery noEquation = new TraceColumnQuery();
		noEquation.parameters.string_put( "", "a * 2" );
		assertFalse( noEquation.run( new TestProjects.Monitor() ) );

		TraceColumnQuery unknownColumn = new TraceColumnQuery();
		unknownColumn.parameters.string_put( "", "b = a * 2" );
		assertFalse( unknownColumn.run( new TestProjects.Monitor() ) );

		TraceColumnQuery query = new TraceColumnQuery();
		query.parameters.string_put( "", "a = a * 2" );
		assertFalse( session.execute( query ) );
		assertTrue( query.failed );
		ITraceTable table = session.getTraceTable();
		for( long r = 0; r < 12; r++ ) assertEquals( r + 1, table.getInt( r, 0 ) );
		session.closeProject();
	}
}

package com.BrasaLin.Action.TraceTable;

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

// Per station: the traces met (hits), the live picked traces (count) and
// the offset range of the traces not skipped. With the hidden names the
// trace's shot id, receiver id, gain and error are the one column "", and a
// station's x, y and skip flag its id column: so stations other than 0 are
// skipped, and every offset is 0. The four statistics columns are the one
// column "" too, and saving them uses hidden SQL; the counts are read from
// the job.
public class ShotTraceTableActionTest
{
	@Test
	public void countsTheTracesOfEachStation( @TempDir Path root ) throws Exception
	{
		Table_Memory stations = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		TestProjects.addRow( stations, 0 );
		TestProjects.addRow( stations, 4 );
		Table_Memory traces = TestProjects.table( "", new String[]{ "" }, new DataType[]{ DataType.Int } );
		for( int v : new int[]{ 0, 0, 4, 9 } ) TestProjects.addRow( traces, v );
		File project = TestProjects.project( root.toFile(), "p", stations, traces );
		RefractionSession.getInstance().open( project.getPath() );

		TraceTableUpdateAction action = new TraceTableUpdateAction();
		TestProjects.Monitor monitor = new TestProjects.Monitor();
		assertTrue( action.run( monitor ) );
		assertEquals( 100.0, monitor.lastPercent );

		assertEquals( 2, action.shotStats.get( 0 ).hits );
		assertEquals( 0, action.shotStats.get( 0 ).count );
		assertEquals( 0.0, action.shotStats.get( 0 ).maxOffset );
		assertEquals( 1, action.receiverStats.get( 4 ).hits );
		assertFalse( action.shotStats.containsKey( 9 ) );
		RefractionSession.getInstance().closeProject();
	}
}

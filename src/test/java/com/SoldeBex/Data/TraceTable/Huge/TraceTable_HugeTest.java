/*
 * Holds two tests of the huge trace table. The first writes 300000 rows in 30 batches and reopens
 * the table by directory and name. It checks case-insensitive column lookup and values of each
 * type, then appends columns, both into reserved room and with a rewrite of the records. Values
 * changed before close must survive a reopen, rows appended through a reopened table must join the
 * rest, and a row range must copy into a memory table. The second test reads shot gathers through
 * the wrapper's index, which must follow value changes. It also fills headers from row numbers
 * alone and picks up rows appended by another instance after recreateIndexers.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

public class TraceTable_HugeTest
{
	// n traces: shot = t / 10, a long sequence and an offset
	static Ensemble ensemble( int first, int n )
	{
		Ensemble e = new Ensemble();
		// The entries are added in order, so SHOT, SEQ and OFFSET are columns 0, 1 and 2, the
		// indices the tests use.
		int shot = e.dictionary().addEntry( "TRACE", "SHOT", DataType.Int );
		int seq = e.dictionary().addEntry( "TRACE", "SEQ", DataType.Long );
		int off = e.dictionary().addEntry( "GEOM", "OFFSET", DataType.Float );
		for( int t = first; t < first + n; t++ )
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt( shot, t / 10 );
			trace.header().putLong( seq, 10000000000L + t );
			trace.header().putDouble( off, 12.5 * t );
		}
		return e;
	}

	@Test
	public void rowsSurviveReopen() throws Exception
	{
		File dir = Files.createTempDirectory( "tth" ).toFile();
		TraceTable_Huge t = new TraceTable_Huge( dir.getPath(), "TRACE", ensemble( 0, 1 ), 2 );
		// Each append returns the number of rows it added.
		for( int k = 0; k < 30; k++ ) assertEquals( 10000, t.appendEnsemble( ensemble( k * 10000, 10000 ) ) );
		t.finishedAppending( null );
		assertEquals( 300000, t.rowCount() );

		TraceTable_Huge r = new TraceTable_Huge( dir.getPath(), "TRACE" );
		assertEquals( 300000, r.rowCount() );
		// "shot" finds the SHOT column, so lookup ignores case, and an unknown name gives -1.
		assertEquals( 0, r.column_indexOfColumn( "shot" ) );
		assertEquals( -1, r.column_indexOfColumn( "none" ) );
		// The TRACE category holds two columns, SHOT and SEQ.
		assertEquals( 2, r.columns( "TRACE" ).size() );
		// Row 299999 has shot 299999 / 10 = 29999.
		assertEquals( 29999, r.getInt( 299999, 0 ) );
		assertEquals( 10000000000L + 123456, r.getLong( 123456, 1 ) );
		// 12.5 × 7 = 87.5 is exact in float, so the values compare equal.
		assertEquals( 12.5f * 7, r.getFloat( 7, 2 ) );

		// appended column in a reserved slot, changed values survive a reopen
		assertFalse( r.needToExpandTableMemory( DataType.Float ) );
		int pick = r.column_append( "PICK", DataType.Float );
		assertEquals( pick, r.column_append( "pick", DataType.Float ) );
		// Only every 1000th row gets row × 0.5. Row 2000 reads 1000 later, and row 2001 stays 0.
		for( long row = 0; row < r.rowCount(); row += 1000 ) r.putFloat( row, pick, row * 0.5f );
		// The picks are saved before the appends that can rewrite the records, and they are still
		// found after the reopen.
		r.saveCurrentSection();
		int second = r.column_append( "PICK2", DataType.Int );
		assertTrue( r.needToExpandTableMemory( DataType.Int ) );
		int third = r.column_append( "PICK3", DataType.Double );  // rewrites the records
		r.putDouble( 299999, third, -1.25 );
		r.putInt( 5, second, 77 );
		// The values put after the last saveCurrentSection are found after the reopen, so close
		// has to persist them.
		r.close();

		// appending to the existing table
		TraceTable_Huge a = new TraceTable_Huge( dir.getPath(), "TRACE" );
		// The appender is created and positioned at the end, so the new rows follow row 299999.
		a.createAppender();
		a.seekToEnd();
		a.appendEnsemble( ensemble( 300000, 5 ) );
		a.finishedAppending( null );

		TraceTable_Huge b = new TraceTable_Huge( dir.getPath(), "TRACE" );
		assertEquals( 300005, b.rowCount() );
		// The 3 original columns plus PICK, PICK2 and PICK3 make 6. The duplicate "pick" added
		// nothing.
		assertEquals( 6, b.column_count() );
		assertEquals( 2000 * 0.5f, b.getFloat( 2000, pick ) );
		assertEquals( 0.0f, b.getFloat( 2001, pick ) );
		assertEquals( -1.25, b.getDouble( 299999, third ) );
		assertEquals( 77, b.getInt( 5, second ) );
		// Row 300004 came from t = 300004, and 300004 / 10 gives shot 30000.
		assertEquals( 30000, b.getInt( 300004, 0 ) );

		// a batch into a memory table
		Table_Memory m = new Table_Memory();
		// 5000 rows are asked for from row 300000, but only 5 remain, so the memory table gets 5.
		b.populateTable( m, 300000, 5000 );
		assertEquals( 5, m.row_count() );
		assertEquals( 10000000000L + 300003, m.getLong( 3, m.column_indexOfColumn( "SEQ" ) ) );
		b.close();
		delete( dir );
	}

	@Test
	public void wrapperReadsGathers() throws Exception
	{
		File dir = Files.createTempDirectory( "tthw" ).toFile();
		Ensemble e = ensemble( 0, 100 );
		// With trace 3 moved to shot 7, shot 7 holds rows 3 and 70 .. 79, which is 11 traces.
		e.trace( 3 ).header().putInt( 0, 7 );  // a stray trace of shot 7
		TraceTable_Huge t = new TraceTable_Huge( dir.getPath(), "TRACE", e, 6 );
		t.appendEnsemble( e );
		t.finishedAppending( null );

		TraceTable_Huge_Wrapper w = new TraceTable_Huge_Wrapper( dir.getPath() + File.separator );
		Ensemble g = new Ensemble();
		w.populateEnsemble( g, "SHOT", 7, 7 );
		assertEquals( 11, g.traceCount() );
		int seq = g.dictionary().getEntryIndex( "TRACE", "SEQ" );
		int row = g.dictionary().getEntryIndex( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY );
		// Gathered traces come out in row order, so the stray row 3 is first and row 70 is second.
		assertEquals( 3, g.trace( 0 ).header().getLong( row ) );
		assertEquals( 10000000070L, g.trace( 1 ).header().getLong( seq ) );
		// The query has left an index file for column 0 on disk.
		assertTrue( new File( dir, "TRACE.0" + TraceTable_Huge.INDEX_SUFFIX ).isFile() );

		// values changed through the table: the index follows
		w.traceTable().putInt( 99, 0, 7 );
		g.clearTraces( false );
		w.populateEnsemble( g, "SHOT", 6, 7 );
		assertEquals( 22, g.traceCount() );

		// headers of traces that only carry their row
		Ensemble h = new Ensemble();
		// A trace carrying only its row number. fillEnsembleHeaders fills the other columns from
		// that row, so row 42 gets offset 525.
		int r = h.dictionary().addEntry( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY, DataType.Long );
		h.addTrace().header().putLong( r, 42 );
		w.traceTable().fillEnsembleHeaders( h );
		assertEquals( 12.5 * 42, h.trace( 0 ).header().getDouble( h.dictionary().getEntryIndex( "GEOM", "OFFSET" ) ), 1e-6 );

		// rows appended by another instance
		TraceTable_Huge a = new TraceTable_Huge( dir.getPath(), "TRACE" );
		a.seekToEnd();
		// These rows are t = 70 .. 72, all shot 7, which brings shot 7 to 12 + 3 = 15.
		a.appendEnsemble( ensemble( 70, 3 ) );
		a.finishedAppending( null );
		// The wrapper's indexes do not include the other instance's rows until they are rebuilt.
		w.recreateIndexers();
		g.clearTraces( false );
		w.populateEnsemble( g, "SHOT", 7, 7 );
		assertEquals( 15, g.traceCount() );
		w.traceTable().close();
		delete( dir );
	}

	static void delete( File f )
	{
		File[] children = f.listFiles();
		// listFiles returns null for a plain file, which ends the recursion.
		if( children != null ) for( File c : children ) delete( c );
		f.delete();
	}
}

/*
 * Five shots at x = 0, 500 .. 2000, each with 41 receivers every 50 m from 0 to 2000, are appended
 * to a sparse CMP manager and flushed. A second manager on the same directory must see the same
 * size and return the gather nearest (980, 30). Each trace's row number is decoded back into its
 * source and receiver. The midpoint must be within 50 m of 1000, the offset must equal |rx − sx|
 * and be at most 1500, and offsets must not decrease along the gather.
 */
package com.SoldeBex.Data.Seismic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

public class SparseCmpGatherManagerTest
{
	// a shot at sx with receivers every 50 m from 0 to 2000
	static Ensemble shot( double sx )
	{
		Ensemble e = new Ensemble();
		String g = EnsembleHeaderDictionary.GEOMETRY;
		int a = e.dictionary().addEntry( g, EnsembleHeaderDictionary.SOURCE_X, DataType.Double );
		int b = e.dictionary().addEntry( g, EnsembleHeaderDictionary.SOURCE_Y, DataType.Double );
		int c = e.dictionary().addEntry( g, EnsembleHeaderDictionary.RECEIVER_X, DataType.Double );
		int d = e.dictionary().addEntry( g, EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double );
		for( int r = 0; r <= 40; r++ )
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble( a, sx );
			t.header().putDouble( b, 0 );
			t.header().putDouble( c, 50.0 * r );
			t.header().putDouble( d, 0 );
		}
		return e;
	}

	@Test
	public void gathersAtSparseNodes() throws Exception
	{
		File dir = Files.createTempDirectory( "sparse" ).toFile();
		SparseCmpGatherManager m = new SparseCmpGatherManager( dir.getPath() );
		// An empty directory holds no gathers, so the manager is not valid before the flush.
		assertFalse( m.valid() );
		// 1500 matches the |rx − sx| ≤ 1500 bound checked on every trace below.
		m.prepare( 0, 1500 );
		for( int s = 0; s < 5; s++ ) m.append( shot( 500.0 * s ) );
		m.flush( true );
		assertTrue( m.valid() );

		SparseCmpGatherManager read = new SparseCmpGatherManager( dir.getPath() );
		assertTrue( read.valid() );
		assertEquals( m.size(), read.size() );
		Ensemble gather = new Ensemble();
		// The query point (980, 30) resolves to the node at x = 1000, with 0.0 as m.
		read.selectNearestCMP( 980, 30, gather );
		assertEquals( 1000.0, read.selectedX );
		assertEquals( 1000.0, read.cmpX );
		assertEquals( 0.0, read.m );
		assertTrue( gather.traceCount() > 0 );
		int row = gather.dictionary().getEntryIndex( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY );
		int offset = gather.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		for( int t = 0; t < gather.traceCount(); t++ )
		{
			long r = gather.trace( t ).header().getLong( row );
			// Rows are numbered in append order, 41 per shot, so r / 41 gives the shot index and r
			// % 41 the receiver index. For example, r = 133 gives shot 3 (sx 1500) and receiver 10
			// (rx 500), so the midpoint is 1000 and the offset 1000.
			double sx = 500.0 * ( r / 41 );
			double rx = 50.0 * ( r % 41 );
			assertEquals( 1000.0, 0.5 * ( sx + rx ), 50.0 );
			assertEquals( Math.abs( rx - sx ), gather.trace( t ).header().getDouble( offset ), 1e-3 );
			assertTrue( Math.abs( rx - sx ) <= 1500 );
			// Traces come out in non-decreasing offset.
			if( t > 0 ) assertTrue( gather.trace( t ).header().getDouble( offset ) >= gather.trace( t - 1 ).header().getDouble( offset ) );
		}
		for( File f : dir.listFiles() ) f.delete();
		dir.delete();
	}
}

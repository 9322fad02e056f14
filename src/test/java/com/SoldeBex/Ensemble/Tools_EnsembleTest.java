/*
 * Checks that Tools_Ensemble.computeAzimuthAndOffset writes each trace's source-to-receiver
 * distance into the geometry offset header. The ensemble's dictionary gets its four coordinate
 * entries before any trace is added.
 */
package com.SoldeBex.Ensemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;

class Tools_EnsembleTest
{
	@Test
	void offsetsFromSourceAndReceiverCoordinates()
	{
		Ensemble e = new Ensemble();
		EnsembleHeaderDictionary d = e.dictionary();
		int sx = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X, DataType.Double );
		int sy = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y, DataType.Double );
		int rx = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X, DataType.Double );
		int ry = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double );
		// Both receivers lie on a 3-4-5 line from a source at the origin, so the offsets are
		// sqrt(9 + 16) = 5 and sqrt(36 + 64) = 10.
		double[][] receivers = { { 3, 4 }, { 6, 8 } };
		for( double[] r : receivers )
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble( sx, 0 );
			t.header().putDouble( sy, 0 );
			t.header().putDouble( rx, r[0] );
			t.header().putDouble( ry, r[1] );
		}

		assertTrue( Tools_Ensemble.computeAzimuthAndOffset( e ) );

		// The test never adds the offset entry itself, so its index is looked up only after the
		// computation has run.
		int offset = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		assertEquals( 5.0, e.trace( 0 ).header().getDouble( offset ), 1e-9 );
		assertEquals( 10.0, e.trace( 1 ).header().getDouble( offset ), 1e-9 );
	}
}

/*
 * Checks the geometry workers on small shot gathers. The entry worker derives offsets from the
 * source and receiver coordinates. When the search workers see no usable energy, they mark the
 * gather as corrected without moving it.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.BrasaLin.Ensemble.Worker.Gathers;

class GeometryWorkersTest
{
	@Test
	void geometryEntryComputesOffsets()
	{
		// Receivers at (3, 4) and (6, 8) with the source at the origin form 3-4-5 triangles, so
		// the offsets come out as exactly 5 and 10. The y values are set after shot(), which
		// writes 0.
		Ensemble e = Gathers.shot( new double[]{ 3.0, 6.0 }, 5, 4.0f, ( i, t ) -> 0.0f );
		int ry = e.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y );
		e.trace( 0 ).header().putDouble( ry, 4.0 );
		e.trace( 1 ).header().putDouble( ry, 8.0 );
		Gathers.run( new GeometryEntryWorker(), e );
		int offset = e.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		assertEquals( 5.0, e.trace( 0 ).header().getDouble( offset ), 1e-9 );
		assertEquals( 10.0, e.trace( 1 ).header().getDouble( offset ), 1e-9 );
	}

	@Test
	void geometrySearchesKeepThePositionWhenTheyCannotSeeTheEnergy()
	{
		// the coordinate, energy and exclusion entries the searches read are hidden names (""):
		// every trace weighs 0, so no position beats the first and the ensemble is solved where it stands
		for( EnsembleWorker_Base worker : new EnsembleWorker_Base[]{ new GridSearchGeometryWorker(), new GeometryOptimizer() } )
		{
			Ensemble e = Gathers.shot( Gathers.line( 6, 50.0 ), 100, 4.0f, ( i, t ) -> Gathers.ricker( 20.0, 100.0, t ) );
			Gathers.run( worker, e );
			assertTrue( e.geometryCorrected, worker.getClass().getSimpleName() );
			// A correction distance near 0 means the solved position is the starting one.
			assertEquals( 0.0, e.correctionDistance, 0.01 );
		}
	}
}

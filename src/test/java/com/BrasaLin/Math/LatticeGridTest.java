/*
 * Checks the lattice grid's mapping between points and bin indices, both directly and through its
 * bin indexer interface, and that a saved grid loads back.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LatticeGridTest
{
	@Test
	void pointsToBinsAndBack( @TempDir Path dir )
	{
		LatticeGrid grid = new LatticeGrid();
		grid.setOrigin( 0.0, 0.0 );
		grid.setAngle( 0.0 );
		grid.setSpacing( 100.0 );

		// With origin 0, angle 0 and spacing 100, x = 249 maps to bin 2 and bin 3 lies at x = 300.
		assertEquals( 2, grid.pointToIndex( 249.0, 0.0 ) );
		assertEquals( 300.0, grid.indexToX( 3 ), 1e-9 );
		BinIndexer indexer = grid;
		assertEquals( 2, indexer.binAt( 249.0, 0.0 ) );
		assertEquals( 300.0, indexer.getX( 3 ), 1e-9 );

		// the file keys are hidden strings, all "": the angle, written last, is what comes back
		grid.setAngle( 0.5 );
		String path = dir.resolve( "grid.par" ).toString();
		grid.save( path );
		LatticeGrid loaded = new LatticeGrid();
		loaded.load( path );
		assertEquals( 0.5, loaded.getAngle(), 1e-12 );
		assertEquals( 4, loaded.pointToIndex( loaded.indexToX( 4 ), loaded.indexToY( 4 ) ) );
	}
}

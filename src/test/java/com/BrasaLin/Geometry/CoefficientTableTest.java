package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

public class CoefficientTableTest
{
	@Test
	public void coefficientsPerIdAndMonotonicFix() throws Exception
	{
		// points 5 (row 0) and 2 (row 1)
		CoefficientTable table = new CoefficientTable( 2 );
		table.setId( 0, 5 );
		table.setX( 0, 100.0 );
		table.setY( 0, 10.0 );
		table.setId( 1, 2 );
		table.setX( 1, 200.0 );
		table.setY( 1, 20.0 );

		// loaded in the order 2, 5
		float[][] a = { { 1, 2, 3 }, { 4, 5, 6 } };
		float[][] b = { { 0, 5, 3 }, { 0, 1, 9 } };
		float[][] zero = new float[2][3];
		table.loadCoefficients( 2, new int[]{ 2, 5 }, a, b, zero, zero, zero, zero );

		// read back in the order 5, 2
		float[][] out = new float[2][3];
		table.readCoeffsA( 2, new int[]{ 5, 2 }, out, new double[]{ 100.0, 200.0 }, new double[]{ 10.0, 20.0 } );
		assertArrayEquals( new float[]{ 4, 5, 6 }, out[0] );
		assertArrayEquals( new float[]{ 1, 2, 3 }, out[1] );

		// point 2 has c2 = 3 below c1 + 1 = 6: lifted to 6; point 5 already rises
		assertTrue( table.enforceMonotonic() );
		assertEquals( 6.0f, table.getCoeffB( 2, table.indexOfId( 2 ) ) );
		assertEquals( 9.0f, table.getCoeffB( 2, table.indexOfId( 5 ) ) );
		assertFalse( table.enforceMonotonic() );
		assertEquals( -1, table.indexOfId( 3 ) );
	}

	// order 0 on a fresh table gets its arrays; an id changed after a lookup is found under the new id
	@Test
	public void constantsLoadAndIdsFollowChanges() throws Exception
	{
		CoefficientTable table = new CoefficientTable( 1 );
		table.setId( 0, 4 );
		assertEquals( -1, table.indexOfId( 7 ) );
		table.setId( 0, 7 );
		assertEquals( 0, table.indexOfId( 7 ) );
		float[][] b = { { 3 } };
		table.loadCoefficients( 0, new int[]{ 7 }, b, b, b, b, b, b );
		assertEquals( 3.0f, table.getCoeffB( 0, 0 ) );
	}

	// the flag column of a loaded table gives each point's flag (with the hidden names the one column "" is all columns)
	@Test
	public void loadedTableKeepsItsFlags() throws Exception
	{
		Table_Memory source = new Table_Memory();
		int c = source.column_append( "", DataType.Int );
		source.putInt( source.row_increment(), c, 5 );
		source.putInt( source.row_increment(), c, 0 );
		CoefficientTable table = new CoefficientTable( source );
		assertTrue( table.isFlag( 0 ) );
		assertFalse( table.isFlag( 1 ) );
	}
}

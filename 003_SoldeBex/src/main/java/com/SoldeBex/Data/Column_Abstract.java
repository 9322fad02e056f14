/*
 * Keeps every value as a double whatever its type, so the typed getters and putters only convert.
 * A put past the end grows the array, and gets outside it return 0, so callers need no size
 * checks. getString prints whole numbers without a decimal part.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

//------------------------------------------------------------------------------
// One row of typed values indexed by position: the header of an ensemble
// trace, whose positions are the entries of the ensemble's dictionary.
// It grows as values are put past its end; reading past the end gives 0.
//------------------------------------------------------------------------------
public class Column_Abstract
{
	/**
	 * All types share one double array: longs above 2^53 lose their lowest digits.
	 */
	protected double[] values;

	//--------------------------------------------------------------------------
	public Column_Abstract()
	{
		// Sixteen slots to start with.
		this( 16 );
	}

	//--------------------------------------------------------------------------
	public Column_Abstract( int size )
	{
		// The length is kept at 1 or more, even when size is 0 or negative.
		values = new double[Math.max( size, 1 )];
	}

	//--------------------------------------------------------------------------
	protected void ensure( int index )
	{
		// Grows to the larger of index + 1 and twice the length: with 16 slots, index 20 gives 32
		// and index 40 gives 41; new slots are 0.
		if( index >= values.length ) values = Arrays.copyOf( values, Math.max( index + 1, values.length * 2 ) );
	}

	//--------------------------------------------------------------------------
	public int size()
	{
		return values.length;
	}

	//--------------------------------------------------------------------------
	public double getDouble( int index )
	{
		// Negative indexes and indexes past the end read as 0 rather than throwing.
		return ( index >= 0 && index < values.length ) ? values[index] : 0.0;
	}

	public float getFloat( int index ){ return (float) getDouble( index ); }
	/**
	 * Rounds rather than truncating: 2.6 gives 3 and -2.5 gives -2.
	 */
	public int getInt( int index ){ return (int) Math.round( getDouble( index ) ); }
	public long getLong( int index ){ return Math.round( getDouble( index ) ); }
	public boolean getBool( int index ){ return getDouble( index ) != 0.0; }

	//--------------------------------------------------------------------------
	public void putDouble( int index, double value )
	{
		// Negative indexes are ignored without an error.
		if( index < 0 ) return;
		ensure( index );
		values[index] = value;
	}

	public void putFloat( int index, float value ){ putDouble( index, value ); }
	public void putInt( int index, int value ){ putDouble( index, value ); }
	public void putLong( int index, long value ){ putDouble( index, value ); }
	public void putBool( int index, boolean value ){ putDouble( index, value ? 1.0 : 0.0 ); }

	//--------------------------------------------------------------------------
	public void copyFrom( Column_Abstract other )
	{
		// The array is copied, so later puts on either column leave the other unchanged.
		values = Arrays.copyOf( other.values, other.values.length );
	}

	// --- actions
	//--------------------------------------------------------------------------
	// a value as text: whole numbers without decimals
	//--------------------------------------------------------------------------
	public String getString( int index )
	{
		double v = getDouble( index );
		// Whole values below 1e15 print without decimals: 3.0 gives "3" and 2.5 gives "2.5"; 1e16
		// gives "1.0E16", and NaN fails the test and prints "NaN".
		if( v == Math.rint( v ) && Math.abs( v ) < 1.0e15 ) return Long.toString( (long) v );
		return Double.toString( v );
	}
}

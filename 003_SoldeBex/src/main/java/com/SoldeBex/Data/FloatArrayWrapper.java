package com.SoldeBex.Data;

import java.util.Arrays;

//------------------------------------------------------------------------------
// The samples of a trace with their sample interval (ms) and the time of the
// first sample (ms). Time shifts move the first sample time and leave the
// samples as they are.
//------------------------------------------------------------------------------
public class FloatArrayWrapper
{
	protected float[] values = new float[0];
	protected int length = 0;
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	protected float shifts = 0.0f;
	protected int polarity = 1;

	//--------------------------------------------------------------------------
	public int length(){ return length; }

	// the storage; it may be longer than length()
	public float[] array(){ return values; }

	public float get( int index ){ return values[index]; }
	public void put( int index, float value ){ values[index] = value; }

	//--------------------------------------------------------------------------
	// takes the first n values of a (copied)
	//--------------------------------------------------------------------------
	public void insertArray( float[] a, int n )
	{
		if( values.length < n ) values = new float[n];
		System.arraycopy( a, 0, values, 0, n );
		length = n;
	}

	//--------------------------------------------------------------------------
	// copies the samples into a (as many as fit); returns the count copied
	//--------------------------------------------------------------------------
	public int copyToArray( float[] a )
	{
		int n = Math.min( a.length, length );
		System.arraycopy( values, 0, a, 0, n );
		return n;
	}

	public float[] toArray(){ return Arrays.copyOf( values, length ); }

	//--------------------------------------------------------------------------
	public float getSampleInterval(){ return sampleInterval; }
	public void setSampleInterval( float ms ){ sampleInterval = ms; }

	public float getFirstSampleCoord(){ return firstSampleCoord; }
	public void setFirstSampleCoord( float ms ){ firstSampleCoord = ms; shifts = 0.0f; }
	public float getFirstSampleCoord_WithShifts(){ return firstSampleCoord + shifts; }
	public void addShiftToFirstSampleCoord( float ms ){ shifts += ms; }
	public float getShifts(){ return shifts; }

	//--------------------------------------------------------------------------
	// sets the polarity (1 as recorded, -1 reversed), reversing the sign of
	// the samples when it changes
	//--------------------------------------------------------------------------
	public void setPolarity( int p )
	{
		int sign = p < 0 ? -1 : 1;
		if( sign == polarity ) return;
		polarity = sign;
		for( int i = 0; i < length; i++ ) values[i] = -values[i];
	}

	public float absoluteMax()
	{
		float max = 0.0f;
		for( int i = 0; i < length; i++ ) max = Math.max( max, Math.abs( values[i] ) );
		return max;
	}

	//--------------------------------------------------------------------------
	public void copyFrom( FloatArrayWrapper other )
	{
		insertArray( other.values, other.length );
		sampleInterval = other.sampleInterval;
		firstSampleCoord = other.firstSampleCoord;
		shifts = other.shifts;
		polarity = other.polarity;
	}
}

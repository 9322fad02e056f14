package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: makes float
// buffers and reads their values.
//------------------------------------------------------------------------------
public class FloatArrays
{
	public static FloatArrayHandle create( int size ){ return new FloatArrayHandle( size ); }
	public static float get( FloatArrayHandle array, int index ){ return array.values[index]; }
}

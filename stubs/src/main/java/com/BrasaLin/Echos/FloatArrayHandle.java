package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: a float buffer
// the interface reads samples into (made and read with FloatArrays; the 002
// part uses TraceBuffer and TraceMath).
//------------------------------------------------------------------------------
public class FloatArrayHandle
{
	final float[] values;

	FloatArrayHandle( int size ){ values = new float[Math.max( 0, size )]; }
}

package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: FloatArrays
// under the names the 002 part uses.
//------------------------------------------------------------------------------
public class TraceMath
{
	public static TraceBuffer createBuffer( int size ){ return new TraceBuffer( size ); }
	public static float sampleAt( TraceBuffer buffer, int index ){ return FloatArrays.get( buffer, index ); }
}

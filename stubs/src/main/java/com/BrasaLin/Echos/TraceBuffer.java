package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the float
// buffer under the name the 002 part uses (made and read with TraceMath).
//------------------------------------------------------------------------------
public class TraceBuffer extends FloatArrayHandle
{
	TraceBuffer( int size ){ super( size ); }
}

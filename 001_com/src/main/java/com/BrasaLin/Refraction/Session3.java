package com.BrasaLin.Refraction;

//------------------------------------------------------------------------------
// The session as the pickers name it.
//------------------------------------------------------------------------------
public interface Session3
{
	public static Session3 getSession(){ return RefractionSession.getInstance(); }

	public boolean allowsPicking();
}

package com.BrasaLin.Refraction;

//------------------------------------------------------------------------------
// What the pickers need of the refraction application: that it is running,
// and the pick type its picking settings hold. The session is this context.
//------------------------------------------------------------------------------
public abstract class RefractionContext
{
	public boolean active = true;
	public boolean enabled = true;
	protected PickType pickType = PickType.Peak;

	public static RefractionContext current(){ return RefractionSession.getInstance(); }
	public static RefractionContext instance(){ return RefractionSession.getInstance(); }

	public PickType getPickType(){ return pickType; }
	public PickType pickType(){ return pickType; }
	public void setPickType( PickType type ){ pickType = type; }
}

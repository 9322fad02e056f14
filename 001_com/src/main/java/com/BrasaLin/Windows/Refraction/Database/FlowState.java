package com.BrasaLin.Windows.Refraction.Database;

//------------------------------------------------------------------------------
// The state the data-path dialog reads before its loops: both flags 0, so
// that every file row is checked and re-pointed.
//------------------------------------------------------------------------------
public class FlowState
{
	public static final FlowState current = new FlowState();

	protected int refresh = 0;
	protected int action = 0;

	public int refreshFlag()
	{
		return refresh;
	}

	public int actionFlag()
	{
		return action;
	}
}

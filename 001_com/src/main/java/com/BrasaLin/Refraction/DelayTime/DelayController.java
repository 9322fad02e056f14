package com.BrasaLin.Refraction.DelayTime;

//------------------------------------------------------------------------------
// Starts a delay-time run from the menus: the run of DelayTimeManager with a
// model of the given layers (surface layer + refractors) and rejection passes.
//------------------------------------------------------------------------------
public class DelayController
{
	protected static DelayController instance = null;

	public static synchronized DelayController getInstance()
	{
		if( instance == null ) instance = new DelayController();
		return instance;
	}

	protected DelayController()
	{
	}

	public void run( int layers, int passes )
	{
		DelayTimeManager manager = DelayTimeManager.getInstance();
		manager.layerCount = Math.max( 2, layers );
		manager.passes = Math.max( 0, passes );
		manager.refresh();
	}
}

package com.BrasaLin.Refraction.DelayTime;

//------------------------------------------------------------------------------
// The delay times of flat layers under the name the 002 part uses.
//------------------------------------------------------------------------------
public class DelayTimeModel extends DelayTimeCalculator
{
	// --- refraction models: the zones of the project's delay-time solution
	public DelayTimeData getData(){ return DelayTimeManager.getInstance().getCurrent(); }
}

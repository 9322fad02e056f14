package com.BrasaLin.Windows.Refraction.DelayTime;

//------------------------------------------------------------------------------
// The delay-time trace window (DelayTimeWindow) under the name the refraction
// manager uses, and what it is opened on: the stations' traces or their picks.
// TraceWindowBase implements it, so the event is one type for every caller.
//------------------------------------------------------------------------------
public interface DelayTimeView
{
	public enum DelayTimeEvent
	{
		Traces,
		Picks
	}
}

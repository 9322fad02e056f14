package com.BrasaLin.Refraction;

//------------------------------------------------------------------------------
// What a picker looks for on a trace: a peak, a trough, or the first break
// before any event.
//------------------------------------------------------------------------------
public enum PickType
{
	Peak,
	Trough,
	NoEvent
}

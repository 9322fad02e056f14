package com.SoldeBex.Shared;

//------------------------------------------------------------------------------
// How a polygon limits an operation on a grid: not at all, only inside it, or
// only outside it.
//------------------------------------------------------------------------------
public enum PolygonUsage
{
	NotUsed,
	Inside,
	Outside
}

package com.BrasaLin.Data.TraceTable;

//------------------------------------------------------------------------------
// LogTraceColumn (first-break times of a velocity gradient: scaleFactor the
// velocity at the surface, decayRate its increase per unit of depth) under
// the name the picking dialog uses.
//------------------------------------------------------------------------------
public class SweepScanner extends LogTraceColumn
{
}

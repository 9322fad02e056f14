package com.BrasaLin.Action.TraceTable;

//------------------------------------------------------------------------------
// The per-station trace statistics written into the shot and receiver
// tables, under the name the picking menu uses.
//------------------------------------------------------------------------------
public class TraceTableUpdateAction extends ShotTraceTableAction
{
}

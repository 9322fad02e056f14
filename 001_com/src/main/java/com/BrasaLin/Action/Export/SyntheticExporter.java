package com.BrasaLin.Action.Export;

//------------------------------------------------------------------------------
// The synthetic survey's shot, receiver and pick files written into the
// folder outputFile from the options, under the name the picking menu uses.
//------------------------------------------------------------------------------
public class SyntheticExporter extends SyntheticDataExport
{
}

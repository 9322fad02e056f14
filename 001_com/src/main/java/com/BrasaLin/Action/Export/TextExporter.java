package com.BrasaLin.Action.Export;

//------------------------------------------------------------------------------
// Shots, receivers and picks written as exchange text to outputPath (only
// the stations inside the selection when selectedOnly), under the name the
// picking menu uses.
//------------------------------------------------------------------------------
public class TextExporter extends ShotReceiverExport
{
}

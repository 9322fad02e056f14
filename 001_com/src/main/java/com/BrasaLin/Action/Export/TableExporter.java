package com.BrasaLin.Action.Export;

//------------------------------------------------------------------------------
// The shots with their receiver values written as text to outputPath (only
// those inside the selection when selectedOnly), under the name the picking
// menu uses.
//------------------------------------------------------------------------------
public class TableExporter extends ShotTableExportAction
{
}

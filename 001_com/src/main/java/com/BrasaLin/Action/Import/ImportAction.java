package com.BrasaLin.Action.Import;

//------------------------------------------------------------------------------
// The trace table read back from the text ExportAction wrote, under the name
// the 002 projects use.
//------------------------------------------------------------------------------
public class ImportAction extends CsvTraceImporter
{
}

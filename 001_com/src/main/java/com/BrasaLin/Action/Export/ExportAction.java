package com.BrasaLin.Action.Export;

//------------------------------------------------------------------------------
// The trace table written as text into the project, under the name the 002
// projects use (RefractionProject pairs it with ImportAction).
//------------------------------------------------------------------------------
public class ExportAction extends TraceTableTextExport
{
}

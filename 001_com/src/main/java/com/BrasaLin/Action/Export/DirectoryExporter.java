package com.BrasaLin.Action.Export;

//------------------------------------------------------------------------------
// Every project of the statics projects folder exported into a folder of its
// own under outputDirectory, under the name the picking menu uses.
//------------------------------------------------------------------------------
public class DirectoryExporter extends DirectoryExportAction
{
}

package com.BrasaLin.Action.Export;

import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExport;

//------------------------------------------------------------------------------
// The layered delay-time model written as SEG-Y to outputPath, under the
// name the picking menu uses.
//------------------------------------------------------------------------------
public class SegyExporter extends DelayTimeSegyExport
{
}

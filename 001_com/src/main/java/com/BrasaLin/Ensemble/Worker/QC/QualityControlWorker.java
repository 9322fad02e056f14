package com.BrasaLin.Ensemble.Worker.QC;

//------------------------------------------------------------------------------
// FrequencySpikeWorker under another name the 002 part gives it.
//------------------------------------------------------------------------------
public class QualityControlWorker extends QualityControl
{
}

package com.BrasaLin.Ensemble.Worker.QC;

//------------------------------------------------------------------------------
// The QC helper of the stackers and noise filters: FrequencySpikeWorker under
// the name the 002 part gives it.
//------------------------------------------------------------------------------
public class QualityControl extends FrequencySpikeWorker
{
}

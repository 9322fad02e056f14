package com.BrasaLin.Ensemble.Worker.Filter;

//------------------------------------------------------------------------------
// AbortState under the name NoiseSuppressionWorker gives it.
//------------------------------------------------------------------------------
public class AbortChecker extends AbortState
{
	public static String abortReason(){ return message(); }
}

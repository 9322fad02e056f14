package com.BrasaLin.Ensemble.Worker.QC;

//------------------------------------------------------------------------------
// The QC workers' ready flag: the one NoiseLevelWorker keeps (false, so that
// the QC passes run).
//------------------------------------------------------------------------------
public class ReadyState
{
	public static boolean isReady(){ return NoiseLevelWorker.isReady(); }
	public static boolean isNotReady(){ return NoiseLevelWorker.isNotReady(); }
	public static void setReady( boolean value ){ NoiseLevelWorker.setReady( value ); }
}

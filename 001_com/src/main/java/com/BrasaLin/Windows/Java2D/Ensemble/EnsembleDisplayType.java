package com.BrasaLin.Windows.Java2D.Ensemble;

/** Where a gather display places its traces: by trace number, or at a trace header's value. */
public enum EnsembleDisplayType {
	TraceIndex,
	TraceHeader
}

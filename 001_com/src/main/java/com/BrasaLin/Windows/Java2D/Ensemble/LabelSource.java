package com.BrasaLin.Windows.Java2D.Ensemble;

/** EnsembleDisplayType under the name of the second window kit. */
public final class LabelSource {

	public static final EnsembleDisplayType TraceIndex = EnsembleDisplayType.TraceIndex;
	public static final EnsembleDisplayType TraceHeader = EnsembleDisplayType.TraceHeader;

	private LabelSource() {
	}
}

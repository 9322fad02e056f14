package com.BrasaLin.Windows.Java2D;

/** ChartRenderer under the names of the second window kit (layer kinds are render modes). */
public interface CanvasSettings extends ChartRenderer {

	public interface LayerKind extends Mode {
	}

	default void setLayerKind(RenderMode kind) { setRenderMode(kind); }
}

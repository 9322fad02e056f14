package com.BrasaLin.Windows.Java2D;

/** The render mode setting of a chart (ChartTrack.getRenderer()). */
public interface ChartRenderer extends Modes {

	public void setRenderMode(RenderMode mode);
}

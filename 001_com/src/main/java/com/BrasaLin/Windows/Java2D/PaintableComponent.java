package com.BrasaLin.Windows.Java2D;

/** BasemapCanvas under the names of the second window kit; its chart is a PaintableCanvas. */
@SuppressWarnings("serial")
public class PaintableComponent extends BasemapCanvas {

	public PaintableComponent(boolean toolbar) {
		super(toolbar);
	}

	@Override
	protected ChartTrack createTrack() {
		return new PaintableCanvas();
	}

	public PaintableCanvas getCanvas() { return (PaintableCanvas) track; }
	public PaintableCanvas canvas() { return getCanvas(); }
	public void setControlsVisible(boolean toolbarVisible, boolean scrollBars) { setControls(toolbarVisible, scrollBars); }
	public void setXAxisLabel(String title) { setXAxisTitle(title); }
	public void setYAxisLabel(String title) { setYAxisTitle(title); }
}

package com.BrasaLin.Windows.Java2D;

/**
 * The paint settings of a ChartTrack: the render mode and, per axis, an
 * optional fixed range with an optional tick step. An axis without a fixed
 * range follows the extent of the chart's layers.
 */
public class PaintModes implements LayerManager {

	protected RenderMode renderMode = RenderMode.Normal;
	protected boolean xFixed = false;
	protected double xMin = 0.0;
	protected double xMax = 1.0;
	protected double xStep = 0.0;
	protected boolean yFixed = false;
	protected double yMin = 0.0;
	protected double yMax = 1.0;
	protected double yStep = 0.0;

	@Override
	public void setRenderMode(RenderMode mode) {
		if (mode != null) renderMode = mode;
	}

	public void setMode(RenderMode mode) { setRenderMode(mode); }
	public void setPaintMode(RenderMode mode) { setRenderMode(mode); }

	public RenderMode getRenderMode() { return renderMode; }

	/** fixed = false lets the x axis follow the data again */
	public void setXRange(double min, double max, boolean fixed) {
		xFixed = fixed && max > min;
		if (xFixed) { xMin = min; xMax = max; }
	}

	/** a fixed x range with a tick step (a step that is not positive chooses one) */
	public void setXRange(double min, double max, double step) {
		setXRange(min, max, true);
		xStep = step > 0.0 ? step : 0.0;
	}

	public void setYRange(double min, double max, boolean fixed) {
		yFixed = fixed && max > min;
		if (yFixed) { yMin = min; yMax = max; }
	}

	public void setYRange(double min, double max, double step) {
		setYRange(min, max, true);
		yStep = step > 0.0 ? step : 0.0;
	}

	public boolean isXFixed() { return xFixed; }
	public boolean isYFixed() { return yFixed; }
	public double xMinimum() { return xMin; }
	public double xMaximum() { return xMax; }
	public double yMinimum() { return yMin; }
	public double yMaximum() { return yMax; }
	public double xStep() { return xStep; }
	public double yStep() { return yStep; }
}

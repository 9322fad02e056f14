package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;

/** A chart's plot as some callers see it (BasemapCanvas.getPlot()); ChartTrack is one. */
public interface PlotView extends Modes {

	public void reset();

	public void clearPaintables();

	public void addPaintable(Paintable paintable, int mode);

	public void clearUserEventHandlers();

	public void addUserEventHandler(ChartEventHandler handler);

	public PaintModes getSettings();

	public void redraw();
}

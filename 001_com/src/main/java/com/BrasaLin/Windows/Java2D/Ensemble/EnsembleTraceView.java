/*
 * Gives EnsembleGraph the method names of the second window kit, each forwarding to one
 * EnsembleGraph method with the same arguments, so both sets of names change the same tracks and
 * state.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;

/** EnsembleGraph under the names of the second window kit. */
@SuppressWarnings("serial")
public class EnsembleTraceView extends EnsembleGraph {

	public EnsembleTraceView(int rows) {
		super(rows);
	}

	public void initDisplay() { initialize(); }
	public void refreshDisplay() { redraw(); }
	public void updateTraces() { refreshTraces(); }
	/**
	 * setLabelSource and setAxisSource both set the one display type; there is no separate setting
	 * for labels and axis.
	 */
	public void setLabelSource(EnsembleDisplayType type) { setDisplayType(type); }
	public void setAxisSource(EnsembleDisplayType type) { setDisplayType(type); }
	public void setLabelHeaders(String category, String name) { setHeaderEntry(category, name); }
	public void setAxisHeader(String category, String name) { setHeaderEntry(category, name); }
	public void setWiggleViewer(EnsembleOptionsWidget widget) { setOptionsWidget(widget); }
	public void setViewer(EnsembleOptionsWidget widget) { setOptionsWidget(widget); }
	public void setMouseHandler(int i, ChartEventHandler handler) { setEventHandler(i, handler); }
	/**
	 * Forwards to the int margin overload of setOffsets, not to the double one that sets the time
	 * range.
	 */
	public void setPadding(int x, int y) { setOffsets(x, y); }
	public void setTimeRange(boolean enabled, double start, double end) { setTimeWindow(enabled, start, end); }
	/**
	 * This is the time (y) range of every track, not the x range.
	 */
	public void setDisplayRange(double min, double max, boolean fixed) { setSecondRange(min, max, fixed); }

	public void setRanges(int i, boolean autoX, double x0, double x1, boolean autoY, double y0, double y1) {
		setAxisRanges(i, autoX, x0, x1, autoY, y0, y1);
	}

	/**
	 * Does the same as setRanges: it sets the axis ranges of track i and zooms to them.
	 */
	public void setClipping(int i, boolean autoX, double x0, double x1, boolean autoY, double y0, double y1) {
		setAxisRanges(i, autoX, x0, x1, autoY, y0, y1);
	}
}

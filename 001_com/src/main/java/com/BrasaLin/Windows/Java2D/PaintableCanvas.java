package com.BrasaLin.Windows.Java2D;

/** ChartTrack under the names of the second window kit. */
@SuppressWarnings("serial")
public class PaintableCanvas extends ChartTrack {

	public LayerManager layerManager() { return modes; }
	public void fitView() { zoomToExtents(); }
	public void invalidateCache() { updateView(); }
	public void refreshLayout() { updateView(); }
}

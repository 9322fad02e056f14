package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.DrawState;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.MouseEvent;

/**
 * Selects a station of a layer with the left button: selectedIndex is the
 * layer row nearest the mouse (-1 for none); selectedTrace is the trace of the
 * gather on the map (the track's DrawState) whose other end (the receiver of
 * a shot gather, the source of a receiver gather) lies within 6 pixels, else
 * -1. The listeners hear of the press and, with liveUpdate, of every drag.
 */
public class SelectionHandler extends ChartEventHandler {

	public Java2DCanvas layer = null;
	public boolean liveUpdate = false;
	public int selectedIndex = -1;
	public int selectedTrace = -1;
	protected final ChartTrack track;
	protected boolean pressed = false;

	public SelectionHandler(ChartTrack track) {
		this.track = track;
	}

	protected void select(MouseEvent e, ChartTrack t) {
		locate(e, t);
		selectedIndex = layer != null ? layer.findNearestIndex(pixelX, pixelY) : -1;
		selectedTrace = nearestTrace(t);
	}

	protected int nearestTrace(ChartTrack t) {
		try {
			ChartTrack owner = track != null ? track : t;
			for (Paintable p : owner.getPaintables()) {
				if (!(p instanceof DrawState)) continue;
				DrawState state = (DrawState) p;
				Ensemble ensemble = state.ensemble;
				if (ensemble == null || !state.showOverlay) return -1;
				EnsembleHeaderDictionary d = ensemble.dictionary();
				boolean receivers = state.pickPlane == PickPlaneEnum.Receiver;
				int xi = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, receivers ? EnsembleHeaderDictionary.SOURCE_X : EnsembleHeaderDictionary.RECEIVER_X);
				int yi = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, receivers ? EnsembleHeaderDictionary.SOURCE_Y : EnsembleHeaderDictionary.RECEIVER_Y);
				if (xi < 0 || yi < 0) return -1;
				int best = -1;
				double bestDistance = 36.0;
				for (int i = 0; i < ensemble.traceCount(); i++) {
					double dx = owner.pixelX(ensemble.trace(i).header().getDouble(xi)) - pixelX;
					double dy = owner.pixelY(ensemble.trace(i).header().getDouble(yi)) - pixelY;
					double distance = dx * dx + dy * dy;
					if (distance <= bestDistance) {
						bestDistance = distance;
						best = i;
					}
				}
				return best;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return -1;
	}

	@Override
	public void mousePressed(MouseEvent e, ChartTrack t) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		pressed = true;
		select(e, t);
		notifyListeners();
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartTrack t) {
		if (!pressed || !liveUpdate) return;
		int before = selectedIndex;
		select(e, t);
		if (selectedIndex != before) notifyListeners();
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack t) {
		pressed = false;
	}

	@Override
	public void reset() {
		pressed = false;
		selectedIndex = -1;
		selectedTrace = -1;
	}
}

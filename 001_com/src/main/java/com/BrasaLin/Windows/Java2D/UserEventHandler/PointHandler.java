package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Moves the station of a gather on the map: loadEnsemble takes the position
 * of the gather's station from the trace headers of the station table's
 * category (entries id, x, y in dictionary order, as the station tables hold
 * them); dragging it with the left button tells the listeners the new place
 * (dragging, pickedX, pickedY) and the release tells them it is done
 * (released).
 */
public class PointHandler extends ChartEventHandler {

	public boolean loaded = false;
	public boolean dragging = false;
	public boolean released = false;
	public double pickedX = 0.0;
	public double pickedY = 0.0;
	protected double stationX = 0.0;
	protected double stationY = 0.0;

	/** the station of the ensemble's first trace in the category; loaded tells whether there is one */
	public void loadEnsemble(Ensemble ensemble, String category) {
		loaded = false;
		dragging = false;
		released = false;
		try {
			if (ensemble == null || ensemble.traceCount() < 1) return;
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int[] entries = new int[3];
			int found = 0;
			for (int e = 0; e < dictionary.entryCount() && found < 3; e++) {
				if (dictionary.entryCategory(e).equalsIgnoreCase(category)) entries[found++] = e;
			}
			if (found < 3) return;
			stationX = ensemble.trace(0).header().getDouble(entries[1]);
			stationY = ensemble.trace(0).header().getDouble(entries[2]);
			pickedX = stationX;
			pickedY = stationY;
			loaded = !Double.isNaN(stationX) && !Double.isNaN(stationY);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e, ChartTrack track) {
		if (!loaded || e.getButton() != MouseEvent.BUTTON1) return;
		locate(e, track);
		int dx = pixelX - track.toPixelX(pickedX);
		int dy = pixelY - track.toPixelY(pickedY);
		dragging = dx * dx + dy * dy <= 100;
		released = false;
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		pickedX = worldX;
		pickedY = worldY;
		notifyListeners();
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		pickedX = worldX;
		pickedY = worldY;
		dragging = false;
		released = true;
		notifyListeners();
		released = false;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track) {
		if (!loaded) return;
		int x0 = track.toPixelX(stationX), y0 = track.toPixelY(stationY);
		int x = track.toPixelX(pickedX), y = track.toPixelY(pickedY);
		g.setColor(Color.ORANGE);
		g.setStroke(new BasicStroke(2.0f));
		g.drawLine(x0, y0, x, y);
		g.drawOval(x - 6, y - 6, 12, 12);
	}

	@Override
	public void reset() {
		dragging = false;
		released = false;
		pickedX = stationX;
		pickedY = stationY;
	}
}

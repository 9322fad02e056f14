/*
 * Draws each sparse CMP gather held by the manager as a circle at its map position, in color, with
 * a radius set by its trace count relative to the largest count. A red square then marks the
 * manager's selected point. worldBounds returns the box around all gather positions.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * The sparse CMP gathers of a project on the map: a circle per gather, its
 * area growing with the trace count, and a mark on the one selected last.
 */
public class GatherLayer implements Paintable {

	public Color color = new Color(0, 128, 0);
	protected final SparseCmpGatherManager gathers;

	public GatherLayer(SparseCmpGatherManager gathers) {
		this.gathers = gathers;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		if (gathers == null) return;
		int n = gathers.size();
		// most starts at 1, so the division below never divides by zero, even when every count is
		// 0.
		int most = 1;
		for (int i = 0; i < n; i++) most = Math.max(most, gathers.getTraceCount(i));
		g.setStroke(new BasicStroke(1.0f));
		g.setColor(color);
		for (int i = 0; i < n; i++) {
			// The radius runs from 2 to 6 pixels and grows with the square root of the count, so
			// the circle's area grows with the count. For example, 25 traces against a largest
			// count of 100 gives 2 + round(4 × 0.5) = 4.
			int r = 2 + (int) Math.round(4.0 * Math.sqrt(gathers.getTraceCount(i) / (double) most));
			g.drawOval(track.toPixelX(gathers.getX(i)) - r, track.toPixelY(gathers.getY(i)) - r, 2 * r, 2 * r);
		}
		if (n > 0) {
			int x = track.toPixelX(gathers.selectedX), y = track.toPixelY(gathers.selectedY);
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(2.0f));
			g.drawRect(x - 6, y - 6, 12, 12);
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode) {
		if (gathers == null || gathers.size() < 1) return null;
		// Starting from the first gather as an empty rectangle lets add() grow it, so a single
		// gather gives zero width and height.
		Rectangle2D r = new Rectangle2D.Double(gathers.getX(0), gathers.getY(0), 0.0, 0.0);
		for (int i = 1; i < gathers.size(); i++) r.add(gathers.getX(i), gathers.getY(i));
		return r;
	}
}

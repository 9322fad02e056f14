/*
 * Paints the BlankPaintable background and frame first. It can then draw grey lines through world
 * x = 0 and y = 0 across the plot area. It can also draw light grid lines at nice steps covering
 * the track's current view.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/** A BlankPaintable that can also draw grid lines at the axis ticks and the lines x = 0 and y = 0 (second window kit). */
public class LayerOptions extends BlankPaintable {

	public boolean showGrid = false;
	public boolean showAxes = false;

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		super.paint(g, track, mode);
		Rectangle area = track.getPlotArea();
		Rectangle2D view = track.currentView();
		if (showAxes) {
			g.setColor(Color.GRAY);
			int px = track.toPixelX(0.0), py = track.toPixelY(0.0);
			g.drawLine(px, area.y, px, area.y + area.height);
			g.drawLine(area.x, py, area.x + area.width, py);
		}
		if (!showGrid) return;
		g.setColor(new Color(220, 220, 220));
		// Asks for about one vertical line per 90 pixels of width, and never fewer than 2, so a
		// 900-pixel-wide area asks for 10.
		double xs = ChartTrack.niceStep(view.getWidth(), Math.max(2, area.width / 90));
		// The first line is the smallest multiple of the step at or past the view's left edge:
		// minX 13 with step 5 gives 15.
		double x0 = Math.ceil(view.getMinX() / xs) * xs;
		for (long i = 0; x0 + i * xs <= view.getMaxX(); i++) {
			int px = track.toPixelX(x0 + i * xs);
			g.drawLine(px, area.y, px, area.y + area.height);
		}
		// Horizontal lines aim at one per 50 pixels of height.
		double ys = ChartTrack.niceStep(view.getHeight(), Math.max(2, area.height / 50));
		double y0 = Math.ceil(view.getMinY() / ys) * ys;
		for (long i = 0; y0 + i * ys <= view.getMaxY(); i++) {
			int py = track.toPixelY(y0 + i * ys);
			g.drawLine(area.x, py, area.x + area.width, py);
		}
	}
}

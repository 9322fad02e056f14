package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Collects the points of a line or polygon: each left click adds a point
 * (inProgress and busy are then true), a double click ends it (completed and
 * finished become true), Escape drops it. The listeners hear of every point
 * and of the end. closePolygon draws the closing edge.
 */
public class PointClickHandler extends ChartEventHandler {

	public boolean enabled = true;
	public boolean closePolygon = false;
	public boolean inProgress = false;
	public boolean busy = false;
	public boolean completed = false;
	public boolean finished = false;
	protected final ArrayList<double[]> points = new ArrayList<>();

	public int getPointCount() { return points.size(); }
	public double getX(int i) { return points.get(i)[0]; }
	public double getY(int i) { return points.get(i)[1]; }

	@Override
	public void mouseClicked(MouseEvent e, ChartTrack track) {
		if (!enabled || e.getButton() != MouseEvent.BUTTON1) return;
		locate(e, track);
		if (!inProgress) {
			points.clear();
			completed = false;
			finished = false;
		}
		if (e.getClickCount() >= 2) {
			inProgress = false;
			busy = false;
			completed = true;
			finished = true;
		} else {
			points.add(new double[] { worldX, worldY });
			inProgress = true;
			busy = true;
		}
		notifyListeners();
	}

	@Override
	public void mouseMoved(MouseEvent e, ChartTrack track) {
		locate(e, track);
	}

	@Override
	public void keyPressed(KeyEvent e, ChartTrack track) {
		keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ESCAPE && inProgress) {
			reset();
			notifyListeners();
		}
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track) {
		int n = points.size();
		if (n == 0) return;
		int[] x = new int[n + 1];
		int[] y = new int[n + 1];
		for (int i = 0; i < n; i++) {
			x[i] = track.toPixelX(points.get(i)[0]);
			y[i] = track.toPixelY(points.get(i)[1]);
		}
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(1.5f));
		g.drawPolyline(x, y, n);
		if (inProgress) g.drawLine(x[n - 1], y[n - 1], track.toPixelX(worldX), track.toPixelY(worldY));
		if (closePolygon && n > 2) g.drawLine(x[n - 1], y[n - 1], x[0], y[0]);
		for (int i = 0; i < n; i++) g.fillRect(x[i] - 2, y[i] - 2, 5, 5);
	}

	@Override
	public void reset() {
		points.clear();
		inProgress = false;
		busy = false;
		completed = false;
		finished = false;
	}
}

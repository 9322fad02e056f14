package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.OverlayShape;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A polygon in world coordinates (the vertices x[i], y[i]) that selects what
 * lies inside it (a gate), drawn as an outline with an optional fill. It is
 * kept in a text file of one "x y" vertex per line.
 */
public class PaintableGate implements OverlayShape {

	public double[] x = new double[0];
	public double[] y = new double[0];
	public Color color = Color.BLACK;
	/** null for no fill */
	public Color fillColor = null;
	protected String name = null;

	/** the gate takes a name, its legend entry */
	public void update(String name) { this.name = name; }

	@Override
	public String legendText() { return name; }

	@Override
	public Color legendColor() { return fillColor != null ? fillColor : color; }

	/** three vertices or more */
	public boolean isDefined() {
		return x != null && y != null && Math.min(x.length, y.length) >= 3;
	}

	/** defined and enclosing an area, so that it maps the plane into inside and outside */
	public boolean hasMapping() {
		if (!isDefined()) return false;
		double area = 0.0;
		int n = Math.min(x.length, y.length);
		for (int i = 0, j = n - 1; i < n; j = i++) area += x[j] * y[i] - x[i] * y[j];
		return Math.abs(area) > 0.0;
	}

	/** the point is inside (even-odd rule); false when the gate is not defined */
	public boolean contains(double px, double py) {
		if (!isDefined()) return false;
		boolean inside = false;
		int n = Math.min(x.length, y.length);
		for (int i = 0, j = n - 1; i < n; j = i++) {
			if ((y[i] > py) != (y[j] > py) && px < (x[j] - x[i]) * (py - y[i]) / (y[j] - y[i]) + x[i]) inside = !inside;
		}
		return inside;
	}

	public void clear() {
		x = new double[0];
		y = new double[0];
	}

	public void load(String path) {
		try {
			clear();
			File file = new File(path);
			if (!file.isFile()) return;
			ArrayList<double[]> points = new ArrayList<>();
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.trim().split("\\s+");
					if (parts.length < 2) continue;
					points.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
				}
			}
			x = new double[points.size()];
			y = new double[points.size()];
			for (int i = 0; i < points.size(); i++) {
				x[i] = points.get(i)[0];
				y[i] = points.get(i)[1];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void save(String path) {
		try (PrintWriter writer = new PrintWriter(path)) {
			int n = Math.min(x.length, y.length);
			for (int i = 0; i < n; i++) writer.println(Double.toString(x[i]) + " " + Double.toString(y[i]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		int n = Math.min(x.length, y.length);
		if (n < 2) return;
		Path2D.Double path = new Path2D.Double();
		path.moveTo(track.pixelX(x[0]), track.pixelY(y[0]));
		for (int i = 1; i < n; i++) path.lineTo(track.pixelX(x[i]), track.pixelY(y[i]));
		if (n > 2) path.closePath();
		if (fillColor != null && n > 2) {
			g.setColor(fillColor);
			g.fill(path);
		}
		g.setColor(color);
		g.setStroke(new BasicStroke(2.0f));
		g.draw(path);
	}

	@Override
	public Rectangle2D worldBounds(int mode) {
		int n = Math.min(x.length, y.length);
		if (n < 1) return null;
		Rectangle2D r = new Rectangle2D.Double(x[0], y[0], 0.0, 0.0);
		for (int i = 1; i < n; i++) r.add(x[i], y[i]);
		return r;
	}

	// --- delay-time windows: no vertices
	public void reset() { clear(); }
}

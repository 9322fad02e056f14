package com.BrasaLin.Stack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import com.BrasaLin.Seismic.SeismicModel;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A layer of the stacking view's map: points (x, y) with a value each (the
 * stations of a stacked section with their fold, or the points of a file),
 * drawn as squares coloured by value, and the point selected on it, whose
 * gather the view stacks. A click selects the layer point nearest to it
 * (within 20 pixels); on a layer without points the clicked place itself is
 * selected.
 */
public class StackLayer implements Paintable {

	/** the selected point (world coordinates); null when none is */
	public Point2D.Double selectedPoint = null;

	protected final String key;
	protected double[] xs = new double[0];
	protected double[] ys = new double[0];
	protected float[] values = new float[0];
	protected ChartTrack lastTrack = null;

	public StackLayer(String key) {
		this.key = key == null ? "" : key;
	}

	public String getKey() {
		return key;
	}

	public int size() {
		return xs.length;
	}

	/** the points of the layer; the selection goes */
	public void setPoints(double[] x, double[] y, float[] value) {
		int n = Math.min(x.length, y.length);
		xs = Arrays.copyOf(x, n);
		ys = Arrays.copyOf(y, n);
		values = new float[n];
		for (int i = 0; i < n; i++) values[i] = value != null && i < value.length ? value[i] : 0.0f;
		selectedPoint = null;
	}

	/**
	 * Reads the points of a file: a stacked section (as SeismicModel writes
	 * it: its stations and their fold), or a text file with a point a line,
	 * x and y and an optional value separated by blanks, commas or
	 * semicolons (lines that do not begin with two numbers are skipped).
	 */
	public void loadFile(String path) {
		try {
			if (path == null || !new File(path).isFile()) return;
			if (!readSection(path)) readText(path);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean readSection(String path) {
		Ensemble section;
		try {
			section = new SeismicWriter().read(path);
		} catch (Exception notASection) {
			return false;
		}
		int xEntry = section.dictionary().getEntryIndex(SeismicModel.MODEL, SeismicModel.X);
		int yEntry = section.dictionary().getEntryIndex(SeismicModel.MODEL, SeismicModel.Y);
		int foldEntry = section.dictionary().getEntryIndex(SeismicModel.MODEL, SeismicModel.FOLD);
		if (xEntry < 0 || yEntry < 0) return false;
		int n = section.traceCount();
		double[] x = new double[n];
		double[] y = new double[n];
		float[] v = new float[n];
		for (int i = 0; i < n; i++) {
			x[i] = section.trace(i).header().getDouble(xEntry);
			y[i] = section.trace(i).header().getDouble(yEntry);
			v[i] = foldEntry < 0 ? 0.0f : (float) section.trace(i).header().getDouble(foldEntry);
		}
		setPoints(x, y, v);
		return true;
	}

	protected void readText(String path) throws Exception {
		java.util.List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.ISO_8859_1);
		double[] x = new double[lines.size()];
		double[] y = new double[lines.size()];
		float[] v = new float[lines.size()];
		int n = 0;
		for (String line : lines) {
			String[] parts = line.trim().split("[\\s,;]+");
			if (parts.length < 2) continue;
			try {
				x[n] = Double.parseDouble(parts[0]);
				y[n] = Double.parseDouble(parts[1]);
				v[n] = parts.length > 2 ? Float.parseFloat(parts[2]) : 0.0f;
				n++;
			} catch (NumberFormatException notAPoint) {
				// a title or comment line
			}
		}
		setPoints(Arrays.copyOf(x, n), Arrays.copyOf(y, n), Arrays.copyOf(v, n));
	}

	/**
	 * Selects the layer point nearest to a pixel of the map the layer was
	 * last drawn on (within 20 pixels; on a layer without points the place of
	 * the pixel). True when the selection moved.
	 */
	public boolean selectPixel(int px, int py) {
		try {
			if (lastTrack == null) return false;
			Point2D.Double chosen = null;
			if (xs.length == 0) {
				chosen = new Point2D.Double(lastTrack.toWorldX(px), lastTrack.toWorldY(py));
			} else {
				double best = 400.0;
				for (int i = 0; i < xs.length; i++) {
					double dx = lastTrack.pixelX(xs[i]) - px;
					double dy = lastTrack.pixelY(ys[i]) - py;
					double d = dx * dx + dy * dy;
					if (d <= best) {
						best = d;
						chosen = new Point2D.Double(xs[i], ys[i]);
					}
				}
			}
			if (chosen == null || chosen.equals(selectedPoint)) return false;
			selectedPoint = chosen;
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Selects the layer point nearest to a world location (the location
	 * itself on a layer without points); when that point is the one selected
	 * already, the selection is cleared.
	 */
	public void setSelection(double x, double y) {
		Point2D.Double chosen = new Point2D.Double(x, y);
		double best = Double.MAX_VALUE;
		for (int i = 0; i < xs.length; i++) {
			double d = (xs[i] - x) * (xs[i] - x) + (ys[i] - y) * (ys[i] - y);
			if (d < best) {
				best = d;
				chosen = new Point2D.Double(xs[i], ys[i]);
			}
		}
		selectedPoint = chosen.equals(selectedPoint) ? null : chosen;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		lastTrack = track;
		float low = Float.MAX_VALUE;
		float high = -Float.MAX_VALUE;
		for (float v : values) {
			low = Math.min(low, v);
			high = Math.max(high, v);
		}
		for (int i = 0; i < xs.length; i++) {
			g.setColor(ChartTrack.scaleColor(high > low ? (values[i] - low) / (high - low) : 0.5));
			g.fillRect(track.toPixelX(xs[i]) - 3, track.toPixelY(ys[i]) - 3, 7, 7);
		}
		if (selectedPoint != null) {
			int x = track.toPixelX(selectedPoint.x);
			int y = track.toPixelY(selectedPoint.y);
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(2.0f));
			g.drawOval(x - 7, y - 7, 14, 14);
			g.drawLine(x - 10, y, x + 10, y);
			g.drawLine(x, y - 10, x, y + 10);
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode) {
		Rectangle2D bounds = null;
		for (int i = 0; i < xs.length; i++) {
			if (bounds == null) bounds = new Rectangle2D.Double(xs[i], ys[i], 0.0, 0.0);
			else bounds.add(xs[i], ys[i]);
		}
		return bounds;
	}

	@Override
	public String legendText() {
		return key.isEmpty() || xs.length == 0 ? null : key;
	}
}

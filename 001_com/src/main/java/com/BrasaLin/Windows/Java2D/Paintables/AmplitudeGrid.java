package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Amplitudes of a section image: one row per trace position (a station of a
 * line), one column per sample of the vertical axis, which starts at first and
 * advances by step (ms for times, m or ft for offsets). As a layer it is drawn
 * as variable density: x is the row number, y the vertical axis, grey levels
 * from white (most negative) to black (most positive).
 */
public class AmplitudeGrid implements Paintable {

	public final float[][] values;
	public double first = 0.0;
	public double step = 1.0;

	public AmplitudeGrid(int rows, int columns) {
		values = new float[Math.max(0, rows)][Math.max(0, columns)];
	}

	public void set(int row, int column, float value) {
		values[row][column] = value;
	}

	/** the vertical axis: the first value and the step */
	public void setRange(double first, double step) {
		this.first = first;
		this.step = step;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		float peak = 0.0f;
		for (float[] row : values) for (float v : row) if (!Float.isNaN(v)) peak = Math.max(peak, Math.abs(v));
		if (!(peak > 0.0f)) peak = 1.0f;
		for (int r = 0; r < values.length; r++) {
			double x0 = track.pixelX(r - 0.5), x1 = track.pixelX(r + 0.5);
			for (int c = 0; c < values[r].length; c++) {
				float v = values[r][c];
				if (Float.isNaN(v)) continue;
				double y0 = track.pixelY(first + (c - 0.5) * step), y1 = track.pixelY(first + (c + 0.5) * step);
				int grey = (int) Math.round(127.5 - 127.5 * Math.max(-1.0f, Math.min(1.0f, v / peak)));
				g.setColor(new Color(grey, grey, grey));
				g.fill(new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 0.5, Math.abs(y1 - y0) + 0.5));
			}
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode) {
		if (values.length == 0 || values[0].length == 0) return null;
		double y0 = first - 0.5 * step, y1 = first + (values[0].length - 0.5) * step;
		return new Rectangle2D.Double(-0.5, Math.min(y0, y1), values.length, Math.abs(y1 - y0));
	}
}

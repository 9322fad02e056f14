package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

/**
 * A particle-motion plot of two components: the samples of the first trace
 * across, of the second up, joined in time order, for the samples whose time
 * lies in the range set (all samples until one is set). Both axes have the
 * same scale, centred on zero.
 */
@SuppressWarnings("serial")
public class PlotWidget extends JComponent {

	protected float[] first = new float[0];
	protected float[] second = new float[0];
	protected double firstTime = 0.0;
	protected double interval = 1.0;
	protected double minimumTime = Double.NEGATIVE_INFINITY;
	protected double maximumTime = Double.POSITIVE_INFINITY;

	public PlotWidget() {
		setOpaque(true);
		setBackground(Color.WHITE);
		setPreferredSize(new Dimension(150, 150));
	}

	/** the two components (null: nothing to plot) */
	public void setTraces(EnsembleTrace horizontal, EnsembleTrace vertical) {
		if (horizontal == null || vertical == null) {
			first = new float[0];
			second = new float[0];
		} else {
			FloatArrayWrapper a = horizontal.data();
			FloatArrayWrapper b = vertical.data();
			int n = Math.min(a.length(), b.length());
			first = java.util.Arrays.copyOf(a.array(), n);
			second = java.util.Arrays.copyOf(b.array(), n);
			firstTime = a.getFirstSampleCoord_WithShifts();
			interval = a.getSampleInterval() > 0.0f ? a.getSampleInterval() : 1.0;
		}
		repaint();
	}

	/** the times (ms) of the samples plotted */
	public void setRange(double minimum, double maximum) {
		minimumTime = Math.min(minimum, maximum);
		maximumTime = Math.max(minimum, maximum);
		repaint();
	}

	/** the first and last sample plotted (last < first when none) */
	protected int[] sampleRange() {
		int from = (int) Math.max(0, Math.ceil((minimumTime - firstTime) / interval));
		int to = (int) Math.min(first.length - 1, Math.floor((maximumTime - firstTime) / interval));
		return new int[] { from, to };
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			int size = Math.min(getWidth(), getHeight()) - 8;
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(cx - size / 2, cy, cx + size / 2, cy);
			g.drawLine(cx, cy - size / 2, cx, cy + size / 2);

			int[] range = sampleRange();
			double peak = 0.0;
			for (int s = range[0]; s <= range[1]; s++) peak = Math.max(peak, Math.max(Math.abs(first[s]), Math.abs(second[s])));
			if (!(peak > 0.0) || size <= 0) return;
			double scale = 0.5 * size / peak;
			Path2D.Double path = new Path2D.Double();
			for (int s = range[0]; s <= range[1]; s++) {
				double x = cx + scale * first[s];
				double y = cy - scale * second[s];
				if (s == range[0]) path.moveTo(x, y);
				else path.lineTo(x, y);
			}
			g.setColor(Color.BLUE);
			g.setStroke(new BasicStroke(1.2f));
			g.draw(path);
		} finally {
			g.dispose();
		}
	}
}

package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Map;

/**
 * A gather drawn in a chart: x is the trace position (a header value, or the
 * trace number), y the time in ms (less |x| / reductionVelocity when a
 * reduction is set). Each trace is drawn as a wiggle (enabled; the line in
 * firstColor when firstColorEnabled, the positive lobes filled with
 * secondColor when secondColorEnabled) and/or as variable density (grey
 * levels; fourthOption or displayMode 1, 2). Amplitudes are scaled so that
 * the normalising amplitude spans one trace spacing times the gain
 * (firstValue) and are clipped at secondValue spacings; the normalising
 * amplitude is the peak (firstModeSelected) or count times the RMS, of each
 * trace (thirdOption) or of the whole gather. A time window limits the
 * samples drawn. The picks named in the gather's pick plot data are drawn in
 * their styles.
 */
public class EnsemblePaintable implements Paintable {

	public Ensemble ensemble = null;
	public boolean enabled = true;
	public boolean firstColorEnabled = true;
	public Color firstColor = Color.BLACK;
	public boolean secondColorEnabled = false;
	public Color secondColor = Color.RED;
	/** gain */
	public float firstValue = 1.2f;
	/** clip, in trace spacings */
	public float secondValue = 1.2f;
	/** normalise each trace on its own */
	public boolean thirdOption = true;
	/** variable density */
	public boolean fourthOption = false;
	/** normalise by the peak (else by count times the RMS) */
	public boolean firstModeSelected = true;
	public int count = 5;
	/** 0 wiggles, 1 variable density, 2 both */
	public int displayMode = 0;
	/** every (stride)-th trace is drawn */
	public int stride = 1;
	/** the header entry of the trace positions, -1 for the trace number */
	public int headerIndex = -1;
	/** velocity of the linear moveout taken off the times (0 for none), and a time added after it */
	public double reductionVelocity = 0.0;
	public double reductionShift = 0.0;
	/** only the samples between windowStart and windowEnd (ms, before any reduction) are drawn */
	public boolean windowEnabled = false;
	public double windowStart = 0.0;
	public double windowEnd = 0.0;

	protected double position(EnsembleTrace trace, int t) {
		if (headerIndex >= 0) {
			double x = trace.header().getDouble(headerIndex);
			if (!Double.isNaN(x)) return x;
		}
		return t + 1;
	}

	/** the time the trace's sample is shown at */
	public double displayTime(double x, double time) {
		if (reductionVelocity > 0.0) time -= 1000.0 * Math.abs(x) / reductionVelocity;
		return time + reductionShift;
	}

	/** the first and last sample index drawn (last < first when none) */
	protected int[] sampleRange(FloatArrayWrapper data) {
		int n = data.length();
		if (!windowEnabled || !(windowEnd > windowStart) || !(data.getSampleInterval() > 0.0f)) return new int[] { 0, n - 1 };
		double first = data.getFirstSampleCoord_WithShifts();
		double dt = data.getSampleInterval();
		int i0 = (int) Math.max(0, Math.ceil((windowStart - first) / dt));
		int i1 = (int) Math.min(n - 1, Math.floor((windowEnd - first) / dt));
		return new int[] { i0, i1 };
	}

	protected double normaliser(FloatArrayWrapper data) {
		float[] a = data.array();
		int n = data.length();
		if (firstModeSelected) {
			double peak = 0.0;
			for (int i = 0; i < n; i++) peak = Math.max(peak, Math.abs(a[i]));
			return peak;
		}
		double sum = 0.0;
		for (int i = 0; i < n; i++) sum += (double) a[i] * a[i];
		return n > 0 ? Math.max(1, count) * Math.sqrt(sum / n) : 0.0;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		if (ensemble == null || ensemble.traceCount() < 1) return;
		int n = ensemble.traceCount();
		int step = Math.max(1, stride);
		double[] px = new double[n];
		for (int t = 0; t < n; t++) px[t] = track.pixelX(position(ensemble.trace(t), t));
		double spacing = spacing(px, step, track.getPlotArea());

		double[] norms = new double[n];
		double common = 0.0;
		for (int t = 0; t < n; t++) {
			norms[t] = normaliser(ensemble.trace(t).data());
			common = Math.max(common, norms[t]);
		}
		double gain = firstValue > 0.0f ? firstValue : 1.0;
		double clip = (secondValue > 0.0f ? secondValue : 1.0) * spacing;
		boolean density = fourthOption || displayMode == 1 || displayMode == 2;
		boolean wiggles = enabled && displayMode != 1;

		for (int t = 0; t < n; t += step) {
			EnsembleTrace trace = ensemble.trace(t);
			FloatArrayWrapper data = trace.data();
			int[] range = sampleRange(data);
			double norm = thirdOption ? norms[t] : common;
			if (range[1] < range[0]) continue;
			double scale = norm > 0.0 ? gain * spacing / norm : 0.0;
			double x = position(trace, t);
			double first = data.getFirstSampleCoord_WithShifts();
			double dt = data.getSampleInterval();
			float[] a = data.array();
			if (density) {
				double top = track.pixelY(displayTime(x, first + range[0] * dt));
				for (int i = range[0]; i <= range[1]; i++) {
					double bottom = track.pixelY(displayTime(x, first + (i + 1) * dt));
					double v = norm > 0.0 ? Math.max(-1.0, Math.min(1.0, a[i] / norm)) : 0.0;
					int grey = (int) Math.round(127.5 - 127.5 * v);
					g.setColor(new Color(grey, grey, grey));
					g.fill(new Rectangle2D.Double(px[t] - 0.5 * spacing, Math.min(top, bottom), spacing, Math.abs(bottom - top) + 0.5));
					top = bottom;
				}
			}
			if (!wiggles) continue;
			boolean good = trace.traceOkay();
			Path2D.Double line = new Path2D.Double();
			Path2D.Double fill = new Path2D.Double();
			double y0 = track.pixelY(displayTime(x, first + range[0] * dt));
			fill.moveTo(px[t], y0);
			for (int i = range[0]; i <= range[1]; i++) {
				double y = track.pixelY(displayTime(x, first + i * dt));
				double e = Math.max(-clip, Math.min(clip, a[i] * scale));
				if (i == range[0]) line.moveTo(px[t] + e, y);
				else line.lineTo(px[t] + e, y);
				fill.lineTo(px[t] + Math.max(0.0, e), y);
			}
			fill.lineTo(px[t], track.pixelY(displayTime(x, first + range[1] * dt)));
			fill.closePath();
			if (secondColorEnabled && good) {
				g.setColor(secondColor);
				g.fill(fill);
			}
			if (firstColorEnabled || !good) {
				g.setColor(good ? firstColor : Color.LIGHT_GRAY);
				g.setStroke(new BasicStroke(1.0f));
				g.draw(line);
			}
		}
		paintPicks(g, track, px);
	}

	// the median distance between neighbouring traces in pixels
	protected static double spacing(double[] px, int step, Rectangle area) {
		int n = px.length;
		if (n < 2) return Math.max(8.0, area.width / 4.0);
		double[] sorted = Arrays.copyOf(px, n);
		Arrays.sort(sorted);
		double[] gaps = new double[n - 1];
		int m = 0;
		for (int i = 1; i < n; i++) {
			double gap = sorted[i] - sorted[i - 1];
			if (gap > 0.5) gaps[m++] = gap;
		}
		if (m == 0) return Math.max(2.0, area.width / (double) n);
		Arrays.sort(gaps, 0, m);
		return Math.max(1.0, gaps[m / 2] * step);
	}

	protected void paintPicks(Graphics2D g, ChartTrack track, double[] px) {
		EnsembleHeaderDictionary d = ensemble.dictionary();
		for (Map.Entry<String, Ensemble.PickPlotData.Style> pick : ensemble.pickPlotData().styles().entrySet()) {
			int entry = -1;
			for (int e = 0; e < d.entryCount(); e++) {
				if (d.entryName(e).equals(pick.getKey())) {
					entry = e;
					break;
				}
			}
			if (entry < 0) continue;
			Ensemble.PickPlotData.Style style = pick.getValue();
			g.setColor(style.color);
			int size = Math.max(1, style.size / 2);
			for (int t = 0; t < ensemble.traceCount(); t++) {
				double time = ensemble.trace(t).header().getDouble(entry);
				if (Double.isNaN(time) || time <= 0.0) continue;
				double y = track.pixelY(displayTime(position(ensemble.trace(t), t), time));
				Java2DCanvas.drawSymbol(g, style.symbol, (int) Math.round(px[t]), (int) Math.round(y), size);
			}
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode) {
		if (ensemble == null || ensemble.traceCount() < 1) return null;
		Rectangle2D bounds = null;
		for (int t = 0; t < ensemble.traceCount(); t++) {
			EnsembleTrace trace = ensemble.trace(t);
			FloatArrayWrapper data = trace.data();
			double x = position(trace, t);
			int[] range = sampleRange(data);
			if (range[1] < range[0]) continue;
			double first = data.getFirstSampleCoord_WithShifts();
			double y0 = displayTime(x, first + range[0] * data.getSampleInterval());
			double y1 = displayTime(x, first + range[1] * data.getSampleInterval());
			if (bounds == null) bounds = new Rectangle2D.Double(x, Math.min(y0, y1), 0.0, Math.abs(y1 - y0));
			else {
				bounds.add(x, y0);
				bounds.add(x, y1);
			}
		}
		if (bounds != null && ensemble.traceCount() > 1) {
			double half = 0.5 * bounds.getWidth() / (ensemble.traceCount() - 1);
			bounds.setRect(bounds.getX() - half, bounds.getY(), bounds.getWidth() + 2.0 * half, bounds.getHeight());
		} else if (bounds != null) {
			bounds.setRect(bounds.getX() - 1.0, bounds.getY(), 2.0, bounds.getHeight());
		}
		return bounds;
	}
}

package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.StackLayer;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Modes;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The section of the stacking view: a linear-moveout velocity scan of the
 * gather at the point selected on the map. The traces with offsets in the
 * scan range, averaged in offset bins, are stacked (mean) along
 * t = tau + x / v for each velocity v of the range, and the energy of the
 * stack over a window about each tau (Gaussian weights, sigma half the
 * smoothing radius, cut at the radius) is drawn as an image (velocity across,
 * tau down) with its peak marked: the velocity and intercept of the event
 * that stacks best. Beside it: the gather (wiggles, within the offset window) and,
 * when asked, the map of the layer shown.
 */
@SuppressWarnings("serial")
public class StackSectionPanel extends JPanel implements GenericObjectListener.Listener {

	protected final RefractionPanel owner;
	protected final StackParameters parameters = new StackParameters();

	protected final ChartTrack wiggleTrack = new ChartTrack();
	protected final ChartTrack scanTrack = new ChartTrack();
	protected final ChartTrack basemapTrack = new ChartTrack();
	protected final JPanel tracks = new JPanel();
	protected final JLabel peakLabel = new JLabel(" ");
	protected final EnsemblePaintable gatherPaintable = new EnsemblePaintable();
	protected final ScanImage scanImage = new ScanImage();

	protected boolean wiggleVisible = true;
	protected boolean basemapVisible = false;
	protected String layerKey = "";
	protected EnsembleOptionsWidget ensembleOptions = null;
	protected Ensemble ensemble = null;

	/** stack energy [velocity][tau sample]; null before a scan */
	protected float[][] scan = null;
	protected double[] velocities = new double[0];
	protected double scanFirstTime = 0.0;
	protected double scanInterval = 1.0;
	protected double peakVelocity = Double.NaN;
	protected double peakTime = Double.NaN;
	protected float peakValue = 0.0f;

	public StackSectionPanel(RefractionPanel owner) {
		super(new BorderLayout());
		this.owner = owner;
		try {
			wiggleTrack.getSettings().setRenderMode(Modes.RenderMode.Inverted);
			wiggleTrack.addPaintable(gatherPaintable, -9999);
			wiggleTrack.setLegendVisible(false);
			wiggleTrack.setXTitle("m");
			wiggleTrack.setYTitle("ms");

			scanTrack.getSettings().setRenderMode(Modes.RenderMode.Inverted);
			scanTrack.addPaintable(scanImage, -9999);
			scanTrack.setLegendVisible(false);
			scanTrack.setXTitle("m/s");
			scanTrack.setYTitle("ms");

			basemapTrack.getSettings().setRenderMode(Modes.RenderMode.Basemap);
			basemapTrack.setLegendVisible(false);

			add(tracks, BorderLayout.CENTER);
			add(peakLabel, BorderLayout.SOUTH);
			updateLayout();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public StackParameters getStackParameters() {
		return parameters;
	}

	/** the map layer shown beside the section */
	public void setLayerKey(String key) {
		try {
			layerKey = key == null ? "" : key;
			basemapTrack.clearPaintables();
			StackLayer layer = RefractionSession.getInstance().getStackManager().getLayer(layerKey);
			basemapTrack.addPaintable(layer, -9999);
			basemapTrack.zoomToFit();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the display options of the gather (wiggle colours, gain, ...) */
	public void setEnsembleOptions(EnsembleOptionsWidget options) {
		try {
			ensembleOptions = options;
			if (options == null) return;
			options.applyTo(gatherPaintable);
			options.getBroadcaster().addListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		if (sender != ensembleOptions) return;
		ensembleOptions.applyTo(gatherPaintable);
		refreshDisplay();
	}

	/** the offsets of the gather shown */
	public void setOffsetWindow(double start, double end) {
		parameters.setStartEndOffsets(start, end);
		wiggleTrack.getSettings().setXRange(parameters.startOffset, parameters.endOffset, true);
		wiggleTrack.zoomToFit();
	}

	/** the gather (null: none); the scan is made again by rebuildImage */
	public void setEnsemble(Ensemble gather) {
		ensemble = gather;
		gatherPaintable.ensemble = gather;
		gatherPaintable.headerIndex = -1;
		if (gather != null) {
			if (offsetEntry(gather) < 0) Tools_Ensemble.computeAzimuthAndOffset(gather);
			gatherPaintable.headerIndex = offsetEntry(gather);
		}
		wiggleTrack.zoomToFit();
	}

	public void setWiggleVisible(boolean visible) {
		wiggleVisible = visible;
		updateLayout();
	}

	public void setBasemapVisible(boolean visible) {
		basemapVisible = visible;
		updateLayout();
	}

	/** the scan of the gather with the parameters */
	public void rebuildImage() {
		try {
			computeScan();
			scanTrack.zoomToFit();
			peakLabel.setText(Double.isNaN(peakVelocity) ? " " : String.format("%.0f m/s   %.1f ms", peakVelocity, peakTime));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** lays out the parts shown: the gather, the scan, the map */
	public void updateLayout() {
		tracks.removeAll();
		int count = 1 + (wiggleVisible ? 1 : 0) + (basemapVisible ? 1 : 0);
		tracks.setLayout(new GridLayout(1, count, 4, 0));
		if (wiggleVisible) tracks.add(wiggleTrack);
		tracks.add(scanTrack);
		if (basemapVisible) tracks.add(basemapTrack);
		tracks.revalidate();
		tracks.repaint();
	}

	public void refreshDisplay() {
		wiggleTrack.updateView();
		scanTrack.updateView();
		basemapTrack.updateView();
		repaint();
	}

	//--------------------------------------------------------------------------
	// the scan
	//--------------------------------------------------------------------------

	protected static int offsetEntry(Ensemble gather) {
		return gather.dictionary().getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET);
	}

	/** the traces of an offset bin, averaged on the scan's sampling */
	protected static class OffsetBin {
		double offsetSum = 0.0;
		int count = 0;
		float[] sum;

		double offset() {
			return offsetSum / count;
		}
	}

	protected void computeScan() {
		scan = null;
		velocities = new double[0];
		peakVelocity = Double.NaN;
		peakTime = Double.NaN;
		peakValue = 0.0f;
		if (ensemble == null) return;
		int offsetEntry = offsetEntry(ensemble);
		if (offsetEntry < 0 && Tools_Ensemble.computeAzimuthAndOffset(ensemble)) offsetEntry = offsetEntry(ensemble);
		if (offsetEntry < 0) return;

		// the traces in the offset range, the sampling of the first one
		ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();
		for (int t = 0; t < ensemble.traceCount(); t++) {
			EnsembleTrace trace = ensemble.trace(t);
			double offset = Math.abs(trace.header().getDouble(offsetEntry));
			if (!trace.traceOkay() || !trace.hasData() || !(trace.data().getSampleInterval() > 0.0f)) continue;
			if (offset < parameters.minOffset || offset > parameters.maxOffset) continue;
			traces.add(trace);
		}
		if (traces.isEmpty()) return;
		FloatArrayWrapper first = traces.get(0).data();
		scanInterval = first.getSampleInterval();
		scanFirstTime = first.getFirstSampleCoord_WithShifts();
		int samples = first.length();

		// offset bins
		java.util.TreeMap<Long, OffsetBin> bins = new java.util.TreeMap<Long, OffsetBin>();
		long unbinned = 0;
		for (EnsembleTrace trace : traces) {
			double offset = Math.abs(trace.header().getDouble(offsetEntry));
			long key = parameters.gridSpacing > 0.0 ? (long) Math.floor(offset / parameters.gridSpacing) : unbinned++;
			OffsetBin bin = bins.get(key);
			if (bin == null) {
				bin = new OffsetBin();
				bin.sum = new float[samples];
				bins.put(key, bin);
			}
			for (int s = 0; s < samples; s++) bin.sum[s] += (float) sampleAt(trace.data(), scanFirstTime + s * scanInterval);
			bin.offsetSum += offset;
			bin.count++;
		}
		int m = bins.size();
		double[] binOffsets = new double[m];
		float[][] binTraces = new float[m][];
		int b = 0;
		for (OffsetBin bin : bins.values()) {
			binOffsets[b] = bin.offset();
			binTraces[b] = bin.sum;
			for (int s = 0; s < samples; s++) binTraces[b][s] /= bin.count;
			b++;
		}

		// the energy of the stack for each velocity and tau
		int nv = Math.max(2, parameters.sampleCount);
		int radius = (int) Math.round(parameters.smoothingRadius / scanInterval);
		velocities = new double[nv];
		scan = new float[nv][samples];
		double[] stack = new double[samples];
		double[] weights = new double[radius + 1];
		for (int w = 0; w <= radius; w++) weights[w] = radius == 0 ? 1.0 : Math.exp(-2.0 * w * w / ((double) radius * radius));
		for (int k = 0; k < nv; k++) {
			double v = parameters.velocity(k);
			velocities[k] = v;
			if (!(v > 0.0)) continue;
			java.util.Arrays.fill(stack, 0.0);
			for (int i = 0; i < m; i++) {
				double shift = 1000.0 * binOffsets[i] / v / scanInterval;
				for (int j = 0; j < samples; j++) stack[j] += valueAt(binTraces[i], j + shift) / m;
			}
			for (int j = 0; j < samples; j++) {
				double sum = 0.0;
				for (int w = Math.max(0, j - radius); w <= Math.min(samples - 1, j + radius); w++) sum += weights[Math.abs(w - j)] * stack[w] * stack[w];
				float s = (float) sum;
				scan[k][j] = s;
				if (s > peakValue) {
					peakValue = s;
					peakVelocity = v;
					peakTime = scanFirstTime + j * scanInterval;
				}
			}
		}
	}

	// the trace at a time (ms): between samples linearly (or the nearest sample), 0 outside
	protected double sampleAt(FloatArrayWrapper data, double time) {
		double p = (time - data.getFirstSampleCoord_WithShifts()) / data.getSampleInterval();
		return valueAt(data.array(), p, data.length());
	}

	protected double valueAt(float[] a, double p) {
		return valueAt(a, p, a.length);
	}

	protected double valueAt(float[] a, double p, int n) {
		if (!parameters.interpolate) {
			int i = (int) Math.round(p);
			return i >= 0 && i < n ? a[i] : 0.0;
		}
		if (p < 0.0 || p > n - 1) return 0.0;
		int i = (int) Math.floor(p);
		if (i >= n - 1) return a[n - 1];
		double f = p - i;
		return (1.0 - f) * a[i] + f * a[i + 1];
	}

	//--------------------------------------------------------------------------
	// the scan as an image: velocity across, tau down, the peak marked
	//--------------------------------------------------------------------------
	protected class ScanImage implements Paintable {

		@Override
		public void paint(Graphics2D g, ChartTrack track, int mode) {
			if (scan == null || velocities.length < 2) return;
			int nv = scan.length;
			int nt = scan[0].length;
			if (nt == 0) return;
			BufferedImage image = new BufferedImage(nv, nt, BufferedImage.TYPE_INT_RGB);
			float top = peakValue > 0.0f ? peakValue : 1.0f;
			for (int k = 0; k < nv; k++)
				for (int j = 0; j < nt; j++) image.setRGB(k, j, ChartTrack.scaleColor(scan[k][j] / top).getRGB());
			Rectangle2D r = worldBounds(mode);
			int x0 = track.toPixelX(r.getMinX());
			int x1 = track.toPixelX(r.getMaxX());
			int y0 = track.toPixelY(r.getMinY());
			int y1 = track.toPixelY(r.getMaxY());
			g.drawImage(image, x0, y0, x1, y1, 0, 0, nv, nt, null);
			if (!Double.isNaN(peakVelocity)) {
				int x = track.toPixelX(peakVelocity);
				int y = track.toPixelY(peakTime);
				g.setColor(Color.WHITE);
				g.setStroke(new BasicStroke(2.0f));
				g.drawLine(x - 8, y, x + 8, y);
				g.drawLine(x, y - 8, x, y + 8);
			}
		}

		@Override
		public Rectangle2D worldBounds(int mode) {
			if (scan == null || velocities.length < 2 || scan[0].length == 0) return null;
			double dv = velocities[1] - velocities[0];
			double v0 = velocities[0] - 0.5 * dv;
			double t0 = scanFirstTime - 0.5 * scanInterval;
			return new Rectangle2D.Double(v0, t0, dv * velocities.length, scanInterval * scan[0].length);
		}
	}
}

/*
 * Stacks traces into a row of stations along a line and writes them as one section. The
 * constructor fixes the line and the station count. addEnsemble may be called any number of times;
 * it adds each trace's resampled samples into the per-station sums and folds, and build turns
 * those sums into means and writes them. sums, sampleCount and sampleInterval stay unset until the
 * first trace with a positive sample interval is resampled, so every later trace is put on that
 * trace's sampling. resampled is one buffer shared by all traces and overwritten by each resample
 * call.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Stack.SeismicWriter;

/**
 * A stacked section along a line: stations every step from (x0, y0) towards
 * (x1, y1); every trace whose source-receiver midpoint lies within window of a
 * station, with an offset in [minOffset, maxOffset], is stacked into that
 * station (mean of the traces). build() writes the section into the model's
 * folder (SECTION_FILE, one trace a station with the MODEL entries STATION, X,
 * Y, FOLD).
 *
 * The traces need the GEOMETRY entries SOURCE_X, SOURCE_Y, RECEIVER_X,
 * RECEIVER_Y; the section takes the sampling of the first trace stacked.
 */
public class SeismicModel {

	public static final String MODEL = "MODEL";
	public static final String STATION = "STATION";
	public static final String X = "X";
	public static final String Y = "Y";
	public static final String FOLD = "FOLD";
	public static final String SECTION_FILE = "section.bin";

	public double minOffset = 0.0;
	public double maxOffset = Double.MAX_VALUE;

	/** build() fills stations without traces from the nearest filled stations on either side */
	public boolean interpolate = false;

	/** each trace is scaled to a peak amplitude of 1 before it is stacked */
	public boolean option = false;

	protected String directory;
	protected double startX;
	protected double startY;
	/**
	 * This is the unit vector along the line. It stays (1, 0) when both ends coincide; then length
	 * is 0, the step becomes 1 and there is a single station.
	 */
	protected double cos = 1.0;
	protected double sin = 0.0;
	protected double step;
	protected double window;
	protected int stationCount;

	protected float sampleInterval = -1.0f;
	protected int sampleCount = 0;
	protected double[][] sums;
	protected int[] folds;
	protected float[] resampled = new float[0];

	public SeismicModel(String directory, double x0, double y0, double x1, double y1, double step, double window) {
		try {
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(directory, "");
			startX = x0;
			startY = y0;
			double dx = x1 - x0;
			double dy = y1 - y0;
			double length = Math.sqrt(dx * dx + dy * dy);
			if (length > 0.0) {
				cos = dx / length;
				sin = dy / length;
			}
			this.step = (step > 0.0) ? step : Math.max(length, 1.0);
			this.window = Math.max(0.0, window);
			// Stations lie at 0, step, 2 * step and so on, up to the nearest whole count of steps:
			// length 1000 with step 25 gives 41 stations, and length 1010 gives 41 too (40.4
			// rounds to 40).
			stationCount = (int) Math.floor(length / this.step + 0.5) + 1;
			folds = new int[stationCount];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addEnsemble(Ensemble ensemble) {
		try {
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X);
			int sy = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y);
			int rx = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X);
			int ry = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y);
			// An ensemble lacking any of the four geometry entries is skipped whole.
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0) return;

			double window2 = window * window;
			for (int t = 0; t < ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.traceOkay() || !trace.hasData()) continue;

				double sourceX = trace.header().getDouble(sx);
				double sourceY = trace.header().getDouble(sy);
				double receiverX = trace.header().getDouble(rx);
				double receiverY = trace.header().getDouble(ry);
				double offset = Math.hypot(receiverX - sourceX, receiverY - sourceY);
				if (offset < minOffset || offset > maxOffset) continue;

				double midX = 0.5 * (sourceX + receiverX) - startX;
				double midY = 0.5 * (sourceY + receiverY) - startY;
				// along is the midpoint's distance along the line from (x0, y0), and across is its
				// signed distance to the side of the line.
				double along = midX * cos + midY * sin;
				double across = -midX * sin + midY * cos;
				if (Math.abs(across) > window) continue;

				// Only stations whose along position lies within window can be hit, and the circle
				// test below drops the corners. For example, along 110, across 3, step 25 and
				// window 10 give first = last = 4, but station 4 at 100 lies about 10.4 away and
				// is skipped.
				int first = Math.max(0, (int) Math.ceil((along - window) / step));
				int last = Math.min(stationCount - 1, (int) Math.floor((along + window) / step));
				boolean prepared = false;
				for (int s = first; s <= last; s++) {
					double alongStation = along - s * step;
					if (alongStation * alongStation + across * across > window2) continue;
					if (!prepared) {
						// Resampling waits until a station is hit and runs at most once per trace.
						// It fails only while no sampling is set and this trace has none, and the
						// trace is then dropped.
						if (!resample(trace.data())) break;
						prepared = true;
					}
					double[] sum = sums[s];
					for (int k = 0; k < sampleCount; k++) sum[k] += resampled[k];
					folds[s]++;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** stacks and writes the section */
	public void build() {
		try {
			Ensemble section = new Ensemble();
			int stationEntry = section.dictionary().addEntry(MODEL, STATION, DataType.Int);
			int xEntry = section.dictionary().addEntry(MODEL, X, DataType.Double);
			int yEntry = section.dictionary().addEntry(MODEL, Y, DataType.Double);
			int foldEntry = section.dictionary().addEntry(MODEL, FOLD, DataType.Int);

			float[][] stacked = new float[stationCount][sampleCount];
			boolean[] live = new boolean[stationCount];
			for (int s = 0; s < stationCount; s++) {
				// A station with no traces keeps zero samples and stays dead unless it is filled
				// below.
				if (folds[s] == 0) continue;
				for (int k = 0; k < sampleCount; k++) stacked[s][k] = (float) (sums[s][k] / folds[s]);
				live[s] = true;
			}
			if (interpolate) fillEmptyStations(stacked, live);

			// If no trace was ever stacked, sampleCount is 0 and the interval falls back to 1.
			float interval = sampleInterval > 0.0f ? sampleInterval : 1.0f;
			for (int s = 0; s < stationCount; s++) {
				EnsembleTrace trace = section.addTrace();
				trace.header().putInt(stationEntry, s);
				trace.header().putDouble(xEntry, startX + s * step * cos);
				trace.header().putDouble(yEntry, startY + s * step * sin);
				// FOLD keeps the count of traces stacked, so it is 0 on filled stations even
				// though they are live.
				trace.header().putInt(foldEntry, folds[s]);
				trace.data().insertArray(stacked[s], sampleCount);
				trace.data().setSampleInterval(interval);
				trace.data().setFirstSampleCoord(0.0f);
				trace.dead = !live[s];
			}

			new SeismicWriter().write(directory + SECTION_FILE, section, interval, interval * Math.max(0, sampleCount - 1), sampleCount);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//--------------------------------------------------------------------------
	// the trace on the section's sampling (times k * interval) into resampled;
	// the first trace sets the sampling
	//--------------------------------------------------------------------------
	protected boolean resample(FloatArrayWrapper data) {
		if (sampleInterval <= 0.0f) {
			if (!(data.getSampleInterval() > 0.0f)) return false;
			sampleInterval = data.getSampleInterval();
			sampleCount = data.length();
			sums = new double[stationCount][sampleCount];
			resampled = new float[sampleCount];
		}

		float[] a = data.array();
		int n = data.length();
		double first = data.getFirstSampleCoord_WithShifts();
		double interval = data.getSampleInterval() > 0.0f ? data.getSampleInterval() : sampleInterval;
		double peak = 0.0;
		for (int k = 0; k < sampleCount; k++) {
			// p is the index in this trace of time k * sampleInterval. With sampleInterval 2, a
			// first sample at 4 and an interval of 4, k = 5 gives time 10 and p = 1.5, the mean of
			// a[1] and a[2]; times outside the trace give 0.
			double p = (k * (double) sampleInterval - first) / interval;
			float v = 0.0f;
			if (p >= 0.0 && p <= n - 1) {
				int i = (int) Math.floor(p);
				// The last sample is taken as is, so a[i + 1] is never read past the end.
				if (i >= n - 1) v = a[n - 1];
				else v = (float) ((1.0 - (p - i)) * a[i] + (p - i) * a[i + 1]);
			}
			resampled[k] = v;
			peak = Math.max(peak, Math.abs(v));
		}
		// With option set, a trace whose samples are all zero is left unscaled.
		if (option && peak > 0.0)
			for (int k = 0; k < sampleCount; k++) resampled[k] /= peak;
		return true;
	}

	// linear between the nearest live stations on either side, the nearest one beyond the ends
	protected void fillEmptyStations(float[][] stacked, boolean[] live) {
		int previous = -1;
		for (int s = 0; s < stationCount; s++) {
			if (!live[s]) continue;
			for (int e = previous + 1; e < s; e++) {
				// Stations before the first live one take its samples, since f = 1 and there is no
				// previous term. Between live stations 2 and 6, station 3 gets 0.75 of station 2
				// plus 0.25 of station 6.
				float f = previous < 0 ? 1.0f : (float) (e - previous) / (s - previous);
				for (int k = 0; k < sampleCount; k++)
					stacked[e][k] = (previous < 0 ? 0.0f : (1.0f - f) * stacked[previous][k]) + f * stacked[s][k];
				live[e] = true;
			}
			previous = s;
		}
		// With no live station nothing is filled and every trace is written dead.
		if (previous < 0) return;
		for (int e = previous + 1; e < stationCount; e++) {
			System.arraycopy(stacked[previous], 0, stacked[e], 0, sampleCount);
			live[e] = true;
		}
	}
}

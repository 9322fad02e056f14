package com.BrasaLin.Stack;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Seismic.SeismicModel;

/**
 * The stacked sections of a stack project as layers of traces on regular
 * grids: a layer is named after its section, and its traces stand at nodes
 * along the section's line (StackInterpolator interpolates them bilinearly in
 * space and linearly in time).
 */
public class StackModel {

	/**
	 * Traces at the nodes origin + u * du * (cos, sin) + v * dv * (-sin, cos),
	 * u < nu, v < nv, each sampleCount samples every sampleInterval ms from 0.
	 */
	static class Grid {
		public double originX;
		public double originY;
		public double cos = 1.0;
		public double sin = 0.0;
		public double du = 1.0;
		public double dv = 1.0;
		public int nu;
		public int nv;
		public float sampleInterval;
		public int sampleCount;
		public float[][][] traces;		// [v][u][sample]
		public boolean[][] live;		// [v][u]

		/** the node coordinates (u, v) of a world point */
		public double[] nodeAt(double x, double y) {
			double dx = x - originX;
			double dy = y - originY;
			return new double[] { (dx * cos + dy * sin) / du, (-dx * sin + dy * cos) / dv };
		}

		/** whether the point lies within half a node spacing of the grid */
		public boolean covers(double x, double y) {
			double[] node = nodeAt(x, y);
			return node[0] >= -0.5 && node[0] <= nu - 0.5 && node[1] >= -0.5 && node[1] <= nv - 0.5;
		}

		/** the bilinear weights of the four nodes around a covered point: {u0, v0, w00, w10, w01, w11} */
		protected double[] weights(double x, double y) {
			double[] node = nodeAt(x, y);
			double u = Math.max(0.0, Math.min(nu - 1, node[0]));
			double v = Math.max(0.0, Math.min(nv - 1, node[1]));
			int u0 = Math.min((int) Math.floor(u), Math.max(0, nu - 2));
			int v0 = Math.min((int) Math.floor(v), Math.max(0, nv - 2));
			double fu = (nu > 1) ? u - u0 : 0.0;
			double fv = (nv > 1) ? v - v0 : 0.0;
			return new double[] { u0, v0, (1 - fu) * (1 - fv), fu * (1 - fv), (1 - fu) * fv, fu * fv };
		}

		/** the sample at time (ms) of node (u, v), linear between samples, 0 outside the trace */
		protected double sampleAt(int u, int v, double time) {
			double p = time / sampleInterval;
			if (p < 0.0 || p > sampleCount - 1) return 0.0;
			float[] trace = traces[v][u];
			int i = (int) Math.floor(p);
			if (i >= sampleCount - 1) return trace[sampleCount - 1];
			double f = p - i;
			return (1.0 - f) * trace[i] + f * trace[i + 1];
		}

		/** bilinear over the live nodes around the point, 0 where the grid does not reach */
		public double amplitudeAt(double x, double y, double time) {
			if (!covers(x, y)) return 0.0;
			double[] w = weights(x, y);
			int u0 = (int) w[0];
			int v0 = (int) w[1];
			double sum = 0.0;
			double sumWeights = 0.0;
			for (int k = 0; k < 4; k++) {
				int u = u0 + (k & 1);
				int v = v0 + (k >> 1);
				if (u >= nu || v >= nv || !live[v][u] || w[2 + k] == 0.0) continue;
				sum += w[2 + k] * sampleAt(u, v, time);
				sumWeights += w[2 + k];
			}
			return sumWeights > 0.0 ? sum / sumWeights : 0.0;
		}
	}

	protected LinkedHashMap<String, Grid> layers = new LinkedHashMap<String, Grid>();

	/** the sections built in the project (names without a section file are left out) */
	public StackModel(StackProject project) {
		try {
			SeismicWriter reader = new SeismicWriter();
			for (String name : project.names()) {
				String path = project.getDirectory() + name + File.separator + SeismicModel.SECTION_FILE;
				if (!new File(path).isFile()) continue;
				try {
					Grid grid = fromSection(reader.read(path));
					if (grid != null) layers.put(name, grid);
				} catch (Exception e) {
					ExceptionMonitor.add(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public List<String> layerNames() {
		return new ArrayList<String>(layers.keySet());
	}

	public int count() {
		return layers.size();
	}

	/** an interpolator of the layer; null when there is no such layer */
	public StackInterpolator interpolator(String name) {
		Grid grid = layers.get(name);
		return grid == null ? null : new StackInterpolator(grid);
	}

	/** the amplitude at (x, y) and time (ms) of the first layer that reaches there; 0 when none does */
	public double amplitudeAt(double x, double y, double time) {
		try {
			for (Grid grid : layers.values())
				if (grid.covers(x, y)) return grid.amplitudeAt(x, y, time);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0.0;
	}

	//--------------------------------------------------------------------------
	// a one-row grid from a section: nodes at the stations, the axis from the
	// first station to the last
	//--------------------------------------------------------------------------
	protected static Grid fromSection(Ensemble section) {
		int n = section.traceCount();
		int xEntry = section.dictionary().getEntryIndex(SeismicModel.MODEL, SeismicModel.X);
		int yEntry = section.dictionary().getEntryIndex(SeismicModel.MODEL, SeismicModel.Y);
		if (n == 0 || xEntry < 0 || yEntry < 0) return null;

		Grid grid = new Grid();
		grid.nu = n;
		grid.nv = 1;
		grid.originX = section.trace(0).header().getDouble(xEntry);
		grid.originY = section.trace(0).header().getDouble(yEntry);
		if (n > 1) {
			double dx = section.trace(n - 1).header().getDouble(xEntry) - grid.originX;
			double dy = section.trace(n - 1).header().getDouble(yEntry) - grid.originY;
			double length = Math.sqrt(dx * dx + dy * dy);
			if (length > 0.0) {
				grid.cos = dx / length;
				grid.sin = dy / length;
				grid.du = length / (n - 1);
			}
		}
		grid.dv = grid.du;
		grid.sampleInterval = section.trace(0).data().getSampleInterval();
		grid.sampleCount = section.trace(0).data().length();
		grid.traces = new float[1][n][];
		grid.live = new boolean[1][n];
		for (int u = 0; u < n; u++) {
			grid.traces[0][u] = section.trace(u).data().toArray();
			grid.live[0][u] = !section.trace(u).dead && grid.traces[0][u].length == grid.sampleCount;
		}
		return grid;
	}
}

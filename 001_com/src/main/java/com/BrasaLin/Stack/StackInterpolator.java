package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Traces of a stack layer at any position: bilinear between the four layer
 * traces around the point, resampled linearly to the sampling set here. Points
 * the layer does not reach give zero traces.
 */
public class StackInterpolator {

	protected StackModel.Grid grid;
	protected float firstTime = 0.0f;		// ms
	protected float sampleInterval = 4.0f;	// ms
	protected int sampleCount = 0;

	StackInterpolator(StackModel.Grid grid) {
		this.grid = grid;
	}

	/** output samples: count samples every interval ms from firstTime ms */
	public void setSampling(int firstTime, float sampleInterval, int sampleCount) {
		this.firstTime = firstTime;
		this.sampleInterval = sampleInterval;
		this.sampleCount = Math.max(0, sampleCount);
	}

	public float[] interpolate(double x, double y) {
		float[] out = new float[sampleCount];
		try {
			if (!grid.covers(x, y)) return out;
			double[] w = grid.weights(x, y);
			int u0 = (int) w[0];
			int v0 = (int) w[1];
			double sumWeights = 0.0;
			for (int k = 0; k < 4; k++) {
				int u = u0 + (k & 1);
				int v = v0 + (k >> 1);
				if (u >= grid.nu || v >= grid.nv || !grid.live[v][u] || w[2 + k] == 0.0) continue;
				for (int s = 0; s < sampleCount; s++)
					out[s] += (float) (w[2 + k] * grid.sampleAt(u, v, firstTime + s * (double) sampleInterval));
				sumWeights += w[2 + k];
			}
			if (sumWeights > 0.0 && sumWeights != 1.0)
				for (int s = 0; s < sampleCount; s++) out[s] /= sumWeights;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return out;
	}
}

package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Notch: removes the band of the given width (Hz) around the frequency (Hz).
 * The operator is a unit impulse less a windowed-sinc band-pass scaled to unit
 * gain at the frequency, so the frequency itself is removed completely; the
 * band removed is at least as wide as the operator length resolves.
 */
public class FilterSettings2 extends FilterSettings {

	protected float frequency = 60.0f;
	protected float width = 2.0f;

	public void setFrequency(float value) {
		try {
			frequency = Math.max(0.0f, value);
			revision++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setWidth(float value) {
		try {
			width = Math.max(0.0f, value);
			revision++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	protected double[] design(int length, double dt) {
		int half = length / 2;
		double[] h = new double[2 * half + 1];
		double nyquist = 0.5 / dt;
		if (!(frequency > 0.0f) || frequency >= nyquist) {
			h[half] = 1.0;
			return h;
		}

		double resolved = Math.max(width, 1.0 / (h.length * dt));
		double low = Math.max(0.0, frequency - 0.5 * resolved);
		double high = Math.min(nyquist, frequency + 0.5 * resolved);

		double[] band = new double[h.length];
		for (int n = -half; n <= half; n++) {
			double t = n * dt;
			band[n + half] = dt * (lowPassRamp(high, high, t) - lowPassRamp(low, low, t)) * window(n, half);
		}
		normalize(band, dt, frequency);

		for (int k = 0; k < h.length; k++) h[k] = -band[k];
		h[half] += 1.0;
		return h;
	}
}

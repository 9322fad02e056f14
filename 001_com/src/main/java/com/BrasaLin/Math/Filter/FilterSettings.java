package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Trapezoid band-pass: no gain below f1, rising linearly to full gain at f2,
 * full gain to f3, falling linearly to none at f4 (Hz). design() turns it into
 * the windowed-sinc operator FilterCore applies. Before setCorners the
 * operator passes everything.
 */
public class FilterSettings {

	protected float lowCut = 0.0f;
	protected float lowPass = 0.0f;
	protected float highPass = 0.0f;
	protected float highCut = 0.0f;
	protected boolean defined = false;

	/** changes whenever a setting changes, so that FilterCore knows to redesign */
	protected int revision = 0;

	public void setCorners(float f1, float f2, float f3, float f4) {
		try {
			float[] f = { f1, f2, f3, f4 };
			java.util.Arrays.sort(f);
			lowCut = Math.max(0.0f, f[0]);
			lowPass = Math.max(0.0f, f[1]);
			highPass = Math.max(0.0f, f[2]);
			highCut = Math.max(0.0f, f[3]);
			defined = highCut > 0.0f;
			revision++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//--------------------------------------------------------------------------
	// the operator of length (odd) samples for a sample interval in seconds:
	// ideal trapezoid response times a Hamming window, scaled to unit gain in
	// the middle of the pass band
	//--------------------------------------------------------------------------
	protected double[] design(int length, double dt) {
		int half = length / 2;
		double[] h = new double[2 * half + 1];
		if (!defined) {
			h[half] = 1.0;
			return h;
		}

		double nyquist = 0.5 / dt;
		double f1 = Math.min(lowCut, nyquist);
		double f2 = Math.min(lowPass, nyquist);
		double f3 = Math.min(highPass, nyquist);
		double f4 = Math.min(highCut, nyquist);

		for (int n = -half; n <= half; n++) {
			double t = n * dt;
			double value = lowPassRamp(f3, f4, t);
			if (f2 > 0.0) value -= lowPassRamp(f1, f2, t);
			h[n + half] = dt * value * window(n, half);
		}
		normalize(h, dt, 0.5 * (f2 + f3));
		return h;
	}

	//--------------------------------------------------------------------------
	// impulse response of full gain to a, linear fall to none at b (two-sided)
	//--------------------------------------------------------------------------
	protected static double lowPassRamp(double a, double b, double t) {
		if (b - a < 1.0E-6) {
			if (t == 0.0) return 2.0 * b;
			return Math.sin(2.0 * Math.PI * b * t) / (Math.PI * t);
		}
		if (t == 0.0) return a + b;
		return (Math.cos(2.0 * Math.PI * a * t) - Math.cos(2.0 * Math.PI * b * t)) / (2.0 * Math.PI * Math.PI * (b - a) * t * t);
	}

	protected static double window(int n, int half) {
		if (half == 0) return 1.0;
		return 0.54 + 0.46 * Math.cos(Math.PI * n / half);
	}

	// unit gain at frequency f
	protected static void normalize(double[] h, double dt, double f) {
		int half = h.length / 2;
		double gain = 0.0;
		for (int n = -half; n <= half; n++) gain += h[n + half] * Math.cos(2.0 * Math.PI * f * n * dt);
		if (Math.abs(gain) < 1.0E-12) return;
		for (int k = 0; k < h.length; k++) h[k] /= gain;
	}
}

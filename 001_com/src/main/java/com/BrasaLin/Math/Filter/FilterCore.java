package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Applies the zero-phase FIR operator that its settings (FilterSettings band
 * pass, FilterSettings2 notch) design for the operator length and sample
 * interval. Samples beyond the trace ends count as zero.
 */
public class FilterCore {

	protected FilterSettings settings = new FilterSettings();
	protected int length = 21;
	protected float sampleInterval = 4.0f;		// ms

	// the operator in use and what it was designed for
	protected double[] operator;
	protected FilterSettings designedSettings;
	protected int designedRevision = -1;
	protected int designedLength = -1;
	protected float designedInterval = -1.0f;

	protected double[] input = new double[0];

	public void setSettings(FilterSettings value) {
		settings = value;
	}

	public void setSettings(FilterSettings2 value) {
		setSettings((FilterSettings) value);
	}

	/** operator length in samples; an even length is made odd, at least 3 */
	public void setLength(int samples) {
		length = Math.max(3, samples | 1);
	}

	public void setSize(int samples) {
		setLength(samples);
	}

	/** ms */
	public void setSampleInterval(float value) {
		if (value > 0.0f) sampleInterval = value;
	}

	/** filters the first n samples of a in place */
	public void apply(float[] a, int n) {
		try {
			prepare();
			n = Math.min(n, a.length);
			if (input.length < n) input = new double[n];
			for (int i = 0; i < n; i++) input[i] = a[i];

			int half = operator.length / 2;
			for (int i = 0; i < n; i++) {
				double sum = 0.0;
				int first = Math.max(-half, -i);
				int last = Math.min(half, n - 1 - i);
				for (int k = first; k <= last; k++) sum += operator[k + half] * input[i + k];
				a[i] = (float) sum;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void filter(float[] a, int n) {
		apply(a, n);
	}

	protected void prepare() {
		if (operator != null && designedSettings == settings && designedRevision == settings.revision
				&& designedLength == length && designedInterval == sampleInterval) return;
		operator = settings.design(length, 0.001 * sampleInterval);
		designedSettings = settings;
		designedRevision = settings.revision;
		designedLength = length;
		designedInterval = sampleInterval;
	}
}

package com.SoldeBex.FFT;

import java.util.Arrays;

import org.jtransforms.fft.DoubleFFT_1D;

/*
 * One-dimensional FFT of a trace (JTransforms), used to find and remove narrow frequency spikes
 * (mono-frequency noise such as power-line pickup).
 *
 * The spike measure of a frequency bin is its amplitude divided by the level of the neighbouring
 * spectrum: the median amplitude of the bins 2 to NEIGHBOURS+1 bins away on each side (the bins next
 * to it are left out because a tone between two bins leaks into them).
 * The transform length follows the length of the array passed in; the constructor prepares it for n samples.
 */
public class FFT_1D_Wrapper
{
	protected static final int NEIGHBOURS = 5;		// bins on each side that give the neighbour level

	protected int length = 0;
	protected DoubleFFT_1D fft = null;
	protected double[] spectrum = new double[0];	// interleaved complex, full length
	protected double[] amplitude = new double[0];	// bins 0 .. length/2
	protected double[] level = new double[0];		// neighbour level per bin
	protected double[] scratch = new double[2 * NEIGHBOURS];

	public FFT_1D_Wrapper(int n)
	{
		prepare(Math.max(1, n));
	}

	// Largest ratio of a bin's amplitude to its neighbour level (DC and Nyquist excluded); 0 for an empty or silent trace.
	public float computeFrequencySpike(float[] samples)
	{
		if (samples == null || samples.length < 4) return 0.0f;

		transform(samples);

		double worst = 0.0;
		for (int k = 1; k < lastBin(samples.length); k++)
		{
			if (level[k] <= 0.0) continue;
			worst = Math.max(worst, amplitude[k] / level[k]);
		}
		return (float)worst;
	}

	// Brings every bin whose amplitude exceeds threshold times its neighbour level down to that level
	// (phase kept) and writes the transformed-back trace into samples.
	public void removeFrequencySpikes(float[] samples, float threshold)
	{
		if (samples == null || samples.length < 4) return;

		int n = samples.length;
		transform(samples);

		boolean changed = false;
		for (int k = 1; k < lastBin(n); k++)
		{
			if (level[k] <= 0.0) continue;
			if (amplitude[k] <= threshold * level[k]) continue;

			double scale = level[k] / amplitude[k];
			scaleBin(k, scale);
			if (k != n - k) scaleBin(n - k, scale);	// conjugate bin keeps the trace real
			changed = true;
		}
		if (!changed) return;

		fft.complexInverse(spectrum, true);
		for (int i = 0; i < n; i++)
			samples[i] = (float)spectrum[2 * i];
	}

	// last bin examined (exclusive): the Nyquist bin of an even length is left alone
	protected int lastBin(int n)
	{
		return (n % 2 == 0) ? n / 2 : n / 2 + 1;
	}

	protected void scaleBin(int k, double scale)
	{
		spectrum[2 * k] *= scale;
		spectrum[2 * k + 1] *= scale;
	}

	protected void prepare(int n)
	{
		if (n == length && fft != null) return;
		length = n;
		fft = new DoubleFFT_1D(n);
		spectrum = new double[2 * n];
		amplitude = new double[n / 2 + 1];
		level = new double[n / 2 + 1];
	}

	// full complex spectrum of samples, bin amplitudes and neighbour levels
	protected void transform(float[] samples)
	{
		int n = samples.length;
		prepare(n);

		for (int i = 0; i < n; i++)
			spectrum[i] = samples[i];
		Arrays.fill(spectrum, n, 2 * n, 0.0);
		fft.realForwardFull(spectrum);

		int half = n / 2;
		for (int k = 0; k <= half; k++)
			amplitude[k] = Math.hypot(spectrum[2 * k], spectrum[2 * k + 1]);

		double peak = 0.0;
		for (int k = 1; k <= half; k++)
			peak = Math.max(peak, amplitude[k]);
		double floor = 1.0e-9 * peak;

		for (int k = 0; k <= half; k++)
		{
			int count = 0;
			for (int d = 2; d <= NEIGHBOURS + 1; d++)
			{
				if (k - d >= 1) scratch[count++] = amplitude[k - d];
				if (k + d <= half) scratch[count++] = amplitude[k + d];
			}
			if (count == 0 || peak <= 0.0)
			{
				level[k] = 0.0;
				continue;
			}
			Arrays.sort(scratch, 0, count);
			double median = (count % 2 == 1) ? scratch[count / 2] : 0.5 * (scratch[count / 2 - 1] + scratch[count / 2]);
			level[k] = Math.max(median, floor);
		}
	}
}

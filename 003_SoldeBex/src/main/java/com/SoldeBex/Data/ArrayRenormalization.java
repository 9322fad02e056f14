package com.SoldeBex.Data;

/*
 * Amplitude measures and gain corrections of a trace's samples.
 */
public class ArrayRenormalization
{
	// Where the sample sits in its AGC window: in the centre, or at the bottom (window of the earlier samples).
	public enum AgcMethod
	{
		Center,
		Bottom
	}

	protected double[] prefix = new double[0];		// running sums of squares

	public ArrayRenormalization()
	{
	}

	/*
	 * Noise level of a trace, 0..1: the RMS of its first windowSamples samples (the noise window ahead of
	 * the arrivals) divided by the largest RMS of any window of windowSamples samples along the array.
	 * A silent (all-zero) array is all noise: 1.
	 */
	public float computeNoiseLevel(float[] samples, int windowSamples)
	{
		int n = (samples == null) ? 0 : samples.length;
		if (n == 0) return 1.0f;

		int w = Math.max(1, Math.min(windowSamples, n));
		fillPrefix(samples, n);

		double noise = prefix[w];
		double loudest = 0.0;
		for (int start = 0; start + w <= n; start++)
			loudest = Math.max(loudest, prefix[start + w] - prefix[start]);

		if (loudest <= 0.0) return 1.0f;
		double level = Math.sqrt(Math.max(0.0, noise) / loudest);
		return (float)Math.min(1.0, level);
	}

	/*
	 * Automatic gain control: each sample is divided by the RMS of the windowSamples samples around it
	 * (Center) or ending at it (Bottom), the window cut at the ends of the array. offsetPercent (0..100)
	 * of the whole trace's RMS is added to every window RMS, which holds back the gain of quiet parts.
	 */
	public void applyAGC(float[] samples, float offsetPercent, int windowSamples, AgcMethod method)
	{
		int n = (samples == null) ? 0 : samples.length;
		if (n == 0) return;

		int w = Math.max(1, Math.min(windowSamples, n));
		fillPrefix(samples, n);

		double traceRms = Math.sqrt(prefix[n] / n);
		double offset = 0.01 * Math.max(0.0f, offsetPercent) * traceRms;

		for (int i = 0; i < n; i++)
		{
			int first, last;	// window [first, last)
			if (method == AgcMethod.Bottom)
			{
				first = i - w + 1;
				last = i + 1;
			}
			else
			{
				first = i - w / 2;
				last = first + w;
			}
			first = Math.max(0, first);
			last = Math.min(n, last);

			double rms = Math.sqrt(Math.max(0.0, prefix[last] - prefix[first]) / (last - first));
			double denominator = rms + offset;
			samples[i] = (denominator > 0.0) ? (float)(samples[i] / denominator) : 0.0f;
		}
	}

	protected void fillPrefix(float[] samples, int n)
	{
		if (prefix.length < n + 1) prefix = new double[n + 1];
		prefix[0] = 0.0;
		for (int i = 0; i < n; i++)
			prefix[i + 1] = prefix[i] + (double)samples[i] * samples[i];
	}
}

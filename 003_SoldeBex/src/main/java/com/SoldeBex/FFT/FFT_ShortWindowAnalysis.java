package com.SoldeBex.FFT;

import java.util.Arrays;

import org.jtransforms.fft.DoubleFFT_1D;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;

/*
 * Short-window (sliding) amplitude spectra of one trace. Times are in ms, frequencies in Hz.
 *
 * insertTraceData() takes a copy of the trace; computeResampledTrace() resamples it (cubic spline) to
 * 1 ms, or keeps the trace's own interval when that is finer, so that window lengths and steps given
 * in ms fall on whole samples; computeAllData(window, step, perSample) computes the spectrum of a
 * Hann-tapered window centred every step ms along the trace. With perSample the rows of fftAmp() are
 * one per input sample (spectra interpolated between the nearest window centres), otherwise one per window.
 * Each row holds the amplitudes of all FFT bins (the upper half mirrors the lower half, as for any
 * real signal); bin k is at k * frequencyIncrement() Hz. A window is zero-padded to at least 64 points.
 */
public class FFT_ShortWindowAnalysis
{
	protected static final float RESAMPLED_INTERVAL = 1.0f;		// ms
	protected static final int MIN_FFT_LENGTH = 64;

	protected float[] input = new float[0];
	protected int inputCount = 0;
	protected float firstCoord = 0.0f;
	protected float inputInterval = 0.0f;

	protected float[] resampled = new float[0];
	protected int resampledCount = 0;
	protected float resampledInterval = RESAMPLED_INTERVAL;

	protected int fftLength = MIN_FFT_LENGTH;
	protected DoubleFFT_1D fft = null;
	protected double[] work = new double[0];
	protected float[][] amplitudes = new float[0][];

	protected final CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	public FFT_ShortWindowAnalysis()
	{
	}

	public void insertTraceData(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		inputCount = samples.length;
		if (input.length != inputCount) input = new float[inputCount];
		System.arraycopy(samples, 0, input, 0, inputCount);
		firstCoord = firstSampleCoord;
		inputInterval = sampleInterval;
		resampledCount = 0;
	}

	public void computeResampledTrace()
	{
		resampledCount = 0;
		if (inputCount < 2 || !(inputInterval > 0.0f)) return;

		resampledInterval = Math.min(RESAMPLED_INTERVAL, inputInterval);
		float duration = (inputCount - 1) * inputInterval;
		int count = 1 + (int)Math.floor(duration / resampledInterval + 1.0e-4);

		if (resampled.length != count) resampled = new float[count];
		resampledCount = count;

		interpolator.prepareInput(input, firstCoord, inputInterval);
		interpolator.interpolate(resampled, firstCoord, resampledInterval);
	}

	public void computeAllData(float windowLength, float step, boolean perSample)
	{
		if (resampledCount == 0) computeResampledTrace();
		if (resampledCount == 0)
		{
			amplitudes = new float[perSample ? inputCount : 0][MIN_FFT_LENGTH];
			return;
		}

		int windowSamples = Math.max(2, Math.round(windowLength / resampledInterval));
		int length = MIN_FFT_LENGTH;
		while (length < 2 * windowSamples)
			length *= 2;
		if (fft == null || length != fftLength)
		{
			fftLength = length;
			fft = new DoubleFFT_1D(fftLength);
			work = new double[2 * fftLength];
		}

		double[] taper = new double[windowSamples];
		double taperSum = 0.0;
		for (int i = 0; i < windowSamples; i++)
		{
			taper[i] = 0.5 * (1.0 - Math.cos(2.0 * Math.PI * (i + 0.5) / windowSamples));
			taperSum += taper[i];
		}

		float duration = (resampledCount - 1) * resampledInterval;
		float stepMs = (step > 0.0f) ? step : resampledInterval;
		int windowCount = 1 + (int)Math.floor(duration / stepMs + 1.0e-4);

		float[][] spectra = new float[windowCount][];
		for (int w = 0; w < windowCount; w++)
			spectra[w] = windowSpectrum(w * stepMs / resampledInterval, windowSamples, taper, taperSum);

		if (!perSample)
		{
			amplitudes = spectra;
			return;
		}

		amplitudes = new float[inputCount][fftLength];
		for (int i = 0; i < inputCount; i++)
		{
			double position = i * inputInterval / stepMs;
			int w = Math.min(windowCount - 1, (int)Math.floor(position));
			int w2 = Math.min(windowCount - 1, w + 1);
			float weight = (float)Math.min(1.0, Math.max(0.0, position - w));
			float[] a = spectra[w], b = spectra[w2], row = amplitudes[i];
			for (int k = 0; k < fftLength; k++)
				row[k] = a[k] + weight * (b[k] - a[k]);
		}
	}

	// amplitude spectrum of the window centred on resampled sample position centre
	protected float[] windowSpectrum(float centre, int windowSamples, double[] taper, double taperSum)
	{
		int start = Math.round(centre) - windowSamples / 2;

		double mean = 0.0;
		int used = 0;
		for (int i = 0; i < windowSamples; i++)
		{
			int j = start + i;
			if (j < 0 || j >= resampledCount) continue;
			mean += resampled[j];
			used++;
		}
		if (used > 0) mean /= used;

		Arrays.fill(work, 0.0);
		for (int i = 0; i < windowSamples; i++)
		{
			int j = start + i;
			if (j < 0 || j >= resampledCount) continue;
			work[i] = (resampled[j] - mean) * taper[i];
		}
		fft.realForwardFull(work);

		float[] result = new float[fftLength];
		double scale = 2.0 / taperSum;
		for (int k = 0; k < fftLength; k++)
			result[k] = (float)(scale * Math.hypot(work[2 * k], work[2 * k + 1]));
		return result;
	}

	public float[][] fftAmp()
	{
		return amplitudes;
	}

	public float frequencyIncrement()
	{
		return 1000.0f / (fftLength * resampledInterval);
	}
}

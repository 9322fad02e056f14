package com.SoldeBex.FFT;

import org.jtransforms.fft.DoubleFFT_2D;

/*
 * Two-dimensional (f-k) FFT of a panel of traces, used to suppress noise across a group of traces.
 *
 * The caller's panel is nt samples by nx traces (the "external" dimensions); it is held zero-padded
 * by half its size in both directions so that the ends of the panel do not wrap onto each other.
 * filter(cut, taper) is a dip (fan) filter: with f and k as fractions of their Nyquist values, the
 * components with |k| <= cut * |f| pass, those with |k| >= (cut + taper) * |f| are removed, and a cosine
 * taper joins the two. cut is thus the largest dip kept, in samples per trace; events that are nearly
 * flat across the traces pass, steeper events and trace-to-trace incoherent noise are removed.
 */
public class FFT_2D_Wrapper
{
	protected int nt = 0, nx = 0;			// external dimensions: samples per trace, traces
	protected int ntPad = 0, nxPad = 0;		// internal (padded) dimensions
	protected double[][] data = null;		// [ntPad][2 * nxPad], interleaved complex
	protected DoubleFFT_2D fft = null;

	public FFT_2D_Wrapper()
	{
	}

	public void setExternalDimensions(int samplesPerTrace, int traceCount)
	{
		nt = Math.max(1, samplesPerTrace);
		nx = Math.max(1, traceCount);

		int rows = nt + Math.max(2, nt / 2);
		int columns = nx + Math.max(2, nx / 2);

		if (data == null || rows != ntPad || columns != nxPad)
		{
			ntPad = rows;
			nxPad = columns;
			data = new double[ntPad][2 * nxPad];
			fft = new DoubleFFT_2D(ntPad, nxPad);
		}
		else
		{
			for (double[] row : data)
				java.util.Arrays.fill(row, 0.0);
		}
	}

	// copies trace column (up to nt samples) into the panel
	public void insertColumn_Float(int column, float[] samples)
	{
		int count = Math.min(nt, samples.length);
		int re = 2 * column;
		for (int i = 0; i < count; i++)
		{
			data[i][re] = samples[i];
			data[i][re + 1] = 0.0;
		}
		for (int i = count; i < ntPad; i++)
		{
			data[i][re] = 0.0;
			data[i][re + 1] = 0.0;
		}
	}

	// copies the (real) panel column back into samples, up to nt samples
	public void getColumn_Float(int column, float[] samples)
	{
		int count = Math.min(nt, samples.length);
		int re = 2 * column;
		for (int i = 0; i < count; i++)
			samples[i] = (float)data[i][re];
	}

	public void forward()
	{
		fft.complexForward(data);
	}

	public void inverse()
	{
		fft.complexInverse(data, true);
	}

	// dip filter in the f-k domain; cut and taper are fractions (0.35 = 35 %)
	public void filter(double cut, double taper)
	{
		cut = Math.max(0.0, cut);
		taper = Math.max(0.0, taper);

		for (int row = 0; row < ntPad; row++)
		{
			double f = normalizedFrequency(row, ntPad);
			double pass = cut * f;
			double stop = (cut + taper) * f;

			for (int col = 0; col < nxPad; col++)
			{
				double k = normalizedFrequency(col, nxPad);
				double weight;

				if (k <= pass)
					weight = 1.0;
				else if (k >= stop)
					weight = 0.0;
				else
					weight = 0.5 * (1.0 + Math.cos(Math.PI * (k - pass) / (stop - pass)));

				data[row][2 * col] *= weight;
				data[row][2 * col + 1] *= weight;
			}
		}
	}

	// |frequency| of FFT index i of an n-point transform as a fraction of Nyquist (0 .. 1)
	protected static double normalizedFrequency(int i, int n)
	{
		int j = (i <= n / 2) ? i : n - i;
		return 2.0 * j / n;
	}
}

package com.SoldeBex.Data.Seismic;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/*
 * Cubic-spline interpolation of a regularly sampled trace (natural cubic spline, commons-math3).
 *
 * prepareInput() copies the samples, so the caller may reuse its buffer at once; interpolate(t)
 * returns the trace value at time t, and 0 outside the first..last sample times.
 */
public class CubicTraceInterpolator
{
	protected int sampleCount = 0;
	protected float firstCoord = 0.0f;
	protected float interval = 0.0f;
	protected boolean valid = false;

	// per sample interval i: value = c0 + c1*u + c2*u^2 + c3*u^3, u = fractional index - i
	protected double[] c0 = new double[0], c1 = new double[0], c2 = new double[0], c3 = new double[0];
	protected double[] index = new double[0], values = new double[0];

	protected final SplineInterpolator spline = new SplineInterpolator();

	public CubicTraceInterpolator()
	{
	}

	// samples[i] is the value at time firstSampleCoord + i * sampleInterval; all of samples is used
	public void prepareInput(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		valid = false;
		sampleCount = (samples == null) ? 0 : samples.length;
		firstCoord = firstSampleCoord;
		interval = sampleInterval;

		if (sampleCount < 2 || !(sampleInterval > 0.0f) || Float.isInfinite(sampleInterval) || Float.isNaN(firstSampleCoord))
			return;

		int segments = sampleCount - 1;
		if (c0.length < segments)
		{
			c0 = new double[segments];
			c1 = new double[segments];
			c2 = new double[segments];
			c3 = new double[segments];
		}

		if (sampleCount == 2)
		{
			c0[0] = samples[0];
			c1[0] = samples[1] - samples[0];
			c2[0] = 0.0;
			c3[0] = 0.0;
		}
		else
		{
			if (index.length != sampleCount)
			{
				index = new double[sampleCount];
				values = new double[sampleCount];
				for (int i = 0; i < sampleCount; i++)
					index[i] = i;
			}
			for (int i = 0; i < sampleCount; i++)
				values[i] = samples[i];

			PolynomialSplineFunction function = spline.interpolate(index, values);
			PolynomialFunction[] pieces = function.getPolynomials();

			for (int i = 0; i < segments; i++)
			{
				double[] c = pieces[i].getCoefficients();
				c0[i] = c[0];
				c1[i] = (c.length > 1) ? c[1] : 0.0;
				c2[i] = (c.length > 2) ? c[2] : 0.0;
				c3[i] = (c.length > 3) ? c[3] : 0.0;
			}
		}
		valid = true;
	}

	public boolean inputValid()
	{
		return valid;
	}

	// value at time coord; 0 outside the input samples or when no valid input was given
	public float interpolate(float coord)
	{
		if (!valid) return 0.0f;

		double u = (coord - (double)firstCoord) / interval;
		int last = sampleCount - 1;

		if (!(u >= -1.0e-4 && u <= last + 1.0e-4)) return 0.0f;

		int i = (int)Math.floor(u);
		if (i < 0) i = 0;
		if (i > last - 1) i = last - 1;

		double d = u - i;
		return (float)(c0[i] + d * (c1[i] + d * (c2[i] + d * c3[i])));
	}

	// fills all of output with the values at firstOutputCoord + i * outputInterval
	public void interpolate(float[] output, float firstOutputCoord, float outputInterval)
	{
		if (output == null) return;
		for (int i = 0; i < output.length; i++)
			output[i] = interpolate(firstOutputCoord + i * outputInterval);
	}
}

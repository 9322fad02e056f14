package com.SoldeBex.Shared;

/*
 * A range of double values, min .. max. Built from its ends, or empty and widened by include().
 */
public class Range_Double
{
	protected double min = Double.POSITIVE_INFINITY;
	protected double max = Double.NEGATIVE_INFINITY;

	public Range_Double()
	{
	}

	public Range_Double(double min, double max)
	{
		this.min = Math.min(min, max);
		this.max = Math.max(min, max);
	}

	// widens the range to take value in
	public void include(double value)
	{
		if (Double.isNaN(value)) return;
		min = Math.min(min, value);
		max = Math.max(max, value);
	}

	public double rangeMin()
	{
		return min;
	}

	public double rangeMax()
	{
		return max;
	}

	// max - min; 0 for an empty range
	public double range()
	{
		return (max >= min) ? max - min : 0.0;
	}
}

package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The trend of a curve y(x) given point by point: finish() fits the
 * least-squares straight line through the points and leaves its value at the
 * first (lowest) x in bottomValue and at the last (highest) x in topValue.
 * One point gives its y for both; no point gives 0.
 */
public class CurveBuilder {

	public double bottomValue = 0.0;
	public double topValue = 0.0;

	protected int count = 0;
	protected double sumX = 0.0;
	protected double sumY = 0.0;
	protected double sumXX = 0.0;
	protected double sumXY = 0.0;
	protected double minX = Double.MAX_VALUE;
	protected double maxX = -Double.MAX_VALUE;

	public void clear() {
		count = 0;
		sumX = 0.0;
		sumY = 0.0;
		sumXX = 0.0;
		sumXY = 0.0;
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		bottomValue = 0.0;
		topValue = 0.0;
	}

	public void addPoint(float x, float y) {
		try {
			if (Float.isNaN(x) || Float.isNaN(y) || Float.isInfinite(y)) return;
			count++;
			sumX += x;
			sumY += y;
			sumXX += (double) x * x;
			sumXY += (double) x * y;
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void finish() {
		try {
			if (count == 0) {
				bottomValue = 0.0;
				topValue = 0.0;
				return;
			}
			double meanX = sumX / count;
			double meanY = sumY / count;
			double sxx = sumXX - count * meanX * meanX;
			double sxy = sumXY - count * meanX * meanY;
			double slope = (sxx > 0.0) ? sxy / sxx : 0.0;
			bottomValue = meanY + slope * (minX - meanX);
			topValue = meanY + slope * (maxX - meanX);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

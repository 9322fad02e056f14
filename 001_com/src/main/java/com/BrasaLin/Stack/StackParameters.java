package com.BrasaLin.Stack;

/**
 * The settings of a linear-moveout velocity scan of a gather (the stacking
 * view's section): the traces with offsets in [minOffset, maxOffset] are
 * stacked along t = tau + offset / v for sampleCount velocities from minSpeed
 * to maxSpeed (m/s). Before stacking, the traces are averaged in offset bins
 * of gridSpacing (m), so that densely sampled offsets weigh no more than
 * sparse ones; the stack is measured by its energy over a window of
 * +-smoothingRadius (ms) about each tau (Gaussian weights of sigma
 * smoothingRadius / 2). interpolate reads the traces
 * between samples linearly (else at the nearest sample). startOffset and
 * endOffset (m) are the offsets of the gather shown beside the scan.
 */
public class StackParameters {

	public boolean interpolate = true;

	public double startOffset = 0.0;
	public double endOffset = 30000.0;

	public double minOffset = 1000.0;
	public double maxOffset = 7000.0;

	public int sampleCount = 50;

	public double minSpeed = 100.0;
	public double maxSpeed = 2000.0;

	public double gridSpacing = 8.0;

	public double smoothingRadius = 25.0;

	public void setStartEndOffsets(double start, double end) {
		startOffset = Math.min(start, end);
		endOffset = Math.max(start, end);
	}

	public void setOffsetRange(double minimum, double maximum) {
		minOffset = Math.min(minimum, maximum);
		maxOffset = Math.max(minimum, maximum);
	}

	/** the number of velocities scanned (at least 2) */
	public void setSampleCount(int count) {
		sampleCount = Math.max(2, count);
	}

	public void setSpeedRange(double minimum, double maximum) {
		minSpeed = Math.min(minimum, maximum);
		maxSpeed = Math.max(minimum, maximum);
	}

	public void setGridSpacing(double spacing) {
		gridSpacing = spacing;
	}

	public void setSmoothingRadius(double radius) {
		smoothingRadius = Math.max(0.0, radius);
	}

	/** the k-th velocity of the scan */
	public double velocity(int k) {
		if (sampleCount < 2) return minSpeed;
		return minSpeed + k * (maxSpeed - minSpeed) / (sampleCount - 1);
	}
}

package com.BrasaLin.Math;

import org.apache.commons.math3.stat.regression.SimpleRegression;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Least-squares straight line y = slope * x + intercept through the points
 * added, and the projection of points onto it.
 *
 * project(x, y) leaves the foot of the perpendicular in projectedX/projectedY
 * and in distance its signed distance along the line from the line's point at
 * x = 0, (0, intercept), positive towards +x: a point of the line at distance d
 * has x = d / sqrt(1 + slope^2).
 */
public class LinearFit {

	public double slope = 0.0;
	public double intercept = 0.0;

	public double distance = 0.0;
	public double projectedX = 0.0;
	public double projectedY = 0.0;

	protected SimpleRegression regression = new SimpleRegression(true);
	protected double sumY = 0.0;

	public void addPoint(double x, double y) {
		try {
			regression.addData(x, y);
			sumY += y;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** slope and intercept from the points so far; with fewer than two distinct x the line is y = mean y */
	public void fit() {
		try {
			double b = regression.getSlope();
			double a = regression.getIntercept();
			if (Double.isNaN(b) || Double.isNaN(a)) {
				slope = 0.0;
				intercept = regression.getN() > 0 ? sumY / regression.getN() : 0.0;
			} else {
				slope = b;
				intercept = a;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void project(double x, double y) {
		try {
			double length = Math.sqrt(1.0 + slope * slope);
			double ux = 1.0 / length;
			double uy = slope / length;
			distance = x * ux + (y - intercept) * uy;
			projectedX = distance * ux;
			projectedY = intercept + distance * uy;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

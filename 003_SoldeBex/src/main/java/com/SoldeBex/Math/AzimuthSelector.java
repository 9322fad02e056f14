package com.SoldeBex.Math;

/*
 * Selects azimuths (radians) by a sector that runs from a minimum azimuth, in the direction of increasing
 * angle, to a maximum azimuth; a sector may pass through 0 (e.g. 350 deg .. 10 deg).
 * Angles are compared modulo 2 pi. With keepInside the azimuths in the sector are accepted,
 * otherwise those outside it. A sector of 2 pi or more holds every azimuth.
 */
public class AzimuthSelector
{
	protected static final double TWO_PI = 2.0 * Math.PI;

	protected double start = 0.0;			// sector start, 0 .. 2 pi
	protected double width = TWO_PI;		// sector width, 0 .. 2 pi
	protected boolean keepInside = true;

	public AzimuthSelector()
	{
	}

	public void setLimits(double minAzimuth, double maxAzimuth, boolean keepInside)
	{
		this.keepInside = keepInside;
		start = normalize(minAzimuth);

		if (maxAzimuth - minAzimuth >= TWO_PI)
			width = TWO_PI;
		else
			width = normalize(maxAzimuth - minAzimuth);
	}

	// true when the azimuth (radians) is selected
	public boolean accepts(double azimuth)
	{
		if (Double.isNaN(azimuth)) return false;
		boolean inside = (width >= TWO_PI) || (normalize(azimuth - start) <= width + 1.0e-12);
		return inside == keepInside;
	}

	protected static double normalize(double angle)
	{
		double a = angle % TWO_PI;
		return (a < 0.0) ? a + TWO_PI : a;
	}
}

package com.BrasaLin.Refraction.Tomography;

//------------------------------------------------------------------------------
// A tomography model as the trace-table scanners use it: the travel time of
// a straight ray (computeTravelTime -> travelTime) and head waves traced
// into a TomographyResult.
//------------------------------------------------------------------------------
public class TomographyGrid extends TomographyModel
{
	/** the time (ms) of the last computeTravelTime */
	public double travelTime = 0.0;

	public TomographyGrid( double originX, double originY, double top, double cellWidth, double cellHeight,
			int nx, int ny, int nz, double velocity )
	{
		super( originX, originY, top, cellWidth, cellHeight, nx, ny, nz, velocity );
	}

	public double getCellSize()
	{
		return cellWidth;
	}

	public void computeTravelTime( double sx, double sy, double sz, double rx, double ry, double rz )
	{
		travelTime = traceStraightRay( sx, sy, sz, rx, ry, rz );
	}

	public TomographyResult createResult()
	{
		TomographyResult result = new TomographyResult( this );
		currentPath = result;
		return result;
	}

	// starts a head wave from the source to the receiver (map positions)
	public void initResult( TomographyResult result, double sx, double sy, double rx, double ry )
	{
		tracePath( result, sx, sy, rx, ry );
	}
}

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

	// --- refraction models (FWI profile): the cell under a map point, and a vertical profile for the eikonal solver
	/** the column of the last locate, and the elevation of its surface (the model's top) */
	public int locatedColumn = 0, locatedRow = 0;
	public double elevation = 0.0;

	// the cell column under (x, y); clamp keeps it inside the model, surface sets elevation to the top of the model there
	public boolean locate( double x, double y, boolean clamp, boolean surface )
	{
		int i = (int) Math.floor( ( x - originX ) / cellWidth ), j = (int) Math.floor( ( y - originY ) / cellWidth );
		boolean inside = i >= 0 && i < nx && j >= 0 && j < ny;
		if( clamp )
		{
			i = Math.max( 0, Math.min( nx - 1, i ) );
			j = Math.max( 0, Math.min( ny - 1, j ) );
		}
		locatedColumn = i;
		locatedRow = j;
		if( surface ) elevation = top;
		return inside;
	}

	// the velocity (m/s) of the cell holding a point; the nearest cell outside the model
	public double velocityAt( double x, double y, double z )
	{
		int i = Math.max( 0, Math.min( nx - 1, (int) Math.floor( ( x - originX ) / cellWidth ) ) );
		int j = Math.max( 0, Math.min( ny - 1, (int) Math.floor( ( y - originY ) / cellWidth ) ) );
		int k = Math.max( 0, Math.min( nz - 1, (int) Math.floor( ( top - z ) / cellHeight ) ) );
		float s = slowness[index( i, j, k )];
		return s > 0.0f ? 1.0 / s : 0.0;
	}

	// a profile solver with twice the model's map cells along its line and a row per layer
	public EikonalSolver createProfile()
	{
		return new EikonalSolver( 2 * Math.max( nx, ny ) + 1, nz + 1 );
	}

	// the velocities of the model along the line from (x0, y0) to (x1, y1) into the profile
	public void fillProfile( EikonalSolver solver, double x0, double y0, double x1, double y1 )
	{
		double length = Math.hypot( x1 - x0, y1 - y0 );
		solver.setGeometry( length, top, cellHeight );
		for( int c = 0; c < solver.columns(); c++ )
		{
			double f = (double) c / ( solver.columns() - 1 );
			double x = x0 + f * ( x1 - x0 ), y = y0 + f * ( y1 - y0 );
			for( int r = 0; r < solver.rows(); r++ ) solver.setVelocity( c, r, (float) velocityAt( x, y, solver.elevation( r ) - 0.5 * cellHeight ) );
		}
	}
}

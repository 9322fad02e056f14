package com.BrasaLin.Refraction.Tomography;

import java.util.Arrays;

//------------------------------------------------------------------------------
// A velocity model for travel-time tomography: nx x ny x nz cells, each
// cellWidth x cellWidth in map view and cellHeight thick; cell (0, 0, 0) has
// its lower map corner at (originX, originY) and its top at elevation top,
// and layer k lies cellHeight * k below the top. Each cell holds a slowness
// (s/m). Rays are traced into a RayPath (see there); applyStraightRay and
// applyPath correct the slowness along the last ray so that its time moves
// toward the observed time (a weighted ART step, spread in part to the
// neighbouring cells).
//------------------------------------------------------------------------------
public class TomographyModel
{
	/** slowness is kept between those of these velocities (m/s) */
	public static final double MIN_VELOCITY = 100.0;
	public static final double MAX_VELOCITY = 20000.0;

	public final double originX;
	public final double originY;
	public final double top;
	public final double cellWidth;
	public final double cellHeight;
	public final int nx;
	public final int ny;
	public final int nz;
	public final float[] slowness;

	/** the path the straight rays are traced into (the last one createPath made) */
	protected RayPath currentPath;

	//--------------------------------------------------------------------------
	// the residual of the rays of one station: count, sum and sum of the
	// absolute values (ms); averageEntries turns the sums into means
	//--------------------------------------------------------------------------
	public static class Residual
	{
		public int key;
		public int count = 0;
		public double sum = 0.0;
		public double weightedSum = 0.0;
		public double mean = 0.0;

		public Residual( int key )
		{
			this.key = key;
		}

		public void add( float residual )
		{
			count++;
			sum += residual;
			weightedSum += Math.abs( residual );
		}
	}

	//--------------------------------------------------------------------------
	// a model of one velocity (m/s)
	//--------------------------------------------------------------------------
	public TomographyModel( double originX, double originY, double top, double cellWidth, double cellHeight,
			int nx, int ny, int nz, double velocity )
	{
		this.originX = originX;
		this.originY = originY;
		this.top = top;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.nx = Math.max( 1, nx );
		this.ny = Math.max( 1, ny );
		this.nz = Math.max( 1, nz );
		this.slowness = new float[this.nx * this.ny * this.nz];
		Arrays.fill( slowness, (float) ( 1.0 / velocity ) );
		currentPath = new RayPath( this );
	}

	// a copy with its own slowness
	public TomographyModel( TomographyModel other )
	{
		originX = other.originX;
		originY = other.originY;
		top = other.top;
		cellWidth = other.cellWidth;
		cellHeight = other.cellHeight;
		nx = other.nx;
		ny = other.ny;
		nz = other.nz;
		slowness = Arrays.copyOf( other.slowness, other.slowness.length );
		currentPath = new RayPath( this );
	}

	public double cellWidth(){ return cellWidth; }
	public double cellHeight(){ return cellHeight; }

	public int index( int i, int j, int k ){ return ( k * ny + j ) * nx + i; }

	//--------------------------------------------------------------------------
	// a path for this model's rays; the straight rays go into the last one
	//--------------------------------------------------------------------------
	public RayPath createPath()
	{
		currentPath = new RayPath( this );
		return currentPath;
	}

	//--------------------------------------------------------------------------
	// The straight ray between two points (x, y, elevation) into the current
	// path: the cells it crosses inside the model and its time (ms), which
	// is returned.
	//--------------------------------------------------------------------------
	public double traceStraightRay( double sx, double sy, double sz, double rx, double ry, double rz )
	{
		RayPath path = currentPath;
		path.clear();
		// cell coordinates: u, v across the map, w down from the top
		double u0 = ( sx - originX ) / cellWidth, v0 = ( sy - originY ) / cellWidth, w0 = ( top - sz ) / cellHeight;
		double u1 = ( rx - originX ) / cellWidth, v1 = ( ry - originY ) / cellWidth, w1 = ( top - rz ) / cellHeight;
		double length = Math.sqrt( ( rx - sx ) * ( rx - sx ) + ( ry - sy ) * ( ry - sy ) + ( rz - sz ) * ( rz - sz ) );
		double[] from = { u0, v0, w0 };
		double[] to = { u1, v1, w1 };
		int[] size = { nx, ny, nz };
		traverse( from, to, size, length, ( c, len ) -> path.add( index( c[0], c[1], c[2] ), (float) len ) );
		double t = 0.0;
		for( int n = 0; n < path.cellCount; n++ ) t += path.lengths[n] * slowness[path.cells[n]];
		path.time = 1000.0 * t;
		return path.time;
	}

	//--------------------------------------------------------------------------
	// The map cells under the line from source to receiver into the path, for
	// a head wave that finish() completes.
	//--------------------------------------------------------------------------
	public void tracePath( RayPath path, double sx, double sy, double rx, double ry )
	{
		path.clear();
		double[] from = { ( sx - originX ) / cellWidth, ( sy - originY ) / cellWidth };
		double[] to = { ( rx - originX ) / cellWidth, ( ry - originY ) / cellWidth };
		int[] size = { nx, ny };
		double length = Math.hypot( rx - sx, ry - sy );
		traverse( from, to, size, length, ( c, len ) -> path.addColumn( c[0], c[1], (float) len ) );
		if( path.columnCount == 0 )
		{
			// source and receiver in one column (or off the model): the nearest column
			int i = clamp( (int) Math.floor( from[0] ), nx ), j = clamp( (int) Math.floor( from[1] ), ny );
			path.addColumn( i, j, (float) length );
		}
	}

	//--------------------------------------------------------------------------
	// corrects the slowness along the current (straight) path
	//--------------------------------------------------------------------------
	public void applyStraightRay( float observedTime, float weight )
	{
		update( currentPath, observedTime, weight, 3, 0.0f );
	}

	//--------------------------------------------------------------------------
	// corrects the slowness along the path; dimensionality 3 spreads part of
	// each cell's correction to its six neighbours, 2 to the four in its
	// layer; smoothness (0..1) is the part spread
	//--------------------------------------------------------------------------
	public void applyPath( RayPath path, float observedTime, float weight, int dimensionality, float smoothness )
	{
		update( path, observedTime, weight, dimensionality, smoothness );
	}

	//--------------------------------------------------------------------------
	// one ART step: each cell's slowness changes by
	//   lambda * (observed - time) * length / sum of length^2,
	// lambda = weight / (1 + weight)
	//--------------------------------------------------------------------------
	protected void update( RayPath path, float observedTime, float weight, int dimensionality, float smoothness )
	{
		if( path == null || path.cellCount == 0 || !( weight > 0.0f ) ) return;
		double sumSquares = 0.0;
		for( int n = 0; n < path.cellCount; n++ ) sumSquares += (double) path.lengths[n] * path.lengths[n];
		if( !( sumSquares > 0.0 ) ) return;
		double lambda = weight / ( 1.0 + weight );
		double residual = ( observedTime - path.time ) / 1000.0;
		double spread = Math.max( 0.0, Math.min( 1.0, smoothness ) );
		for( int n = 0; n < path.cellCount; n++ )
		{
			double delta = lambda * residual * path.lengths[n] / sumSquares;
			int cell = path.cells[n];
			int[] neighbours = neighbours( cell, dimensionality );
			double part = neighbours.length == 0 ? 0.0 : spread;
			change( cell, delta * ( 1.0 - part ) );
			for( int nb : neighbours ) change( nb, delta * part / neighbours.length );
		}
	}

	protected void change( int cell, double delta )
	{
		double s = slowness[cell] + delta;
		s = Math.max( 1.0 / MAX_VELOCITY, Math.min( 1.0 / MIN_VELOCITY, s ) );
		slowness[cell] = (float) s;
	}

	protected int[] neighbours( int cell, int dimensionality )
	{
		int i = cell % nx;
		int j = ( cell / nx ) % ny;
		int k = cell / ( nx * ny );
		int[] result = new int[6];
		int n = 0;
		if( i > 0 ) result[n++] = index( i - 1, j, k );
		if( i < nx - 1 ) result[n++] = index( i + 1, j, k );
		if( j > 0 ) result[n++] = index( i, j - 1, k );
		if( j < ny - 1 ) result[n++] = index( i, j + 1, k );
		if( dimensionality >= 3 )
		{
			if( k > 0 ) result[n++] = index( i, j, k - 1 );
			if( k < nz - 1 ) result[n++] = index( i, j, k + 1 );
		}
		return Arrays.copyOf( result, n );
	}

	//--------------------------------------------------------------------------
	// length (m) of the part of [z1, z2] (elevations) inside layer m
	//--------------------------------------------------------------------------
	protected double layerOverlap( int m, double z1, double z2 )
	{
		double layerTop = top - m * cellHeight;
		double layerBottom = layerTop - cellHeight;
		double lo = Math.max( Math.min( z1, z2 ), layerBottom );
		double hi = Math.min( Math.max( z1, z2 ), layerTop );
		return hi - lo;
	}

	protected static int clamp( int i, int n )
	{
		return Math.max( 0, Math.min( n - 1, i ) );
	}

	//--------------------------------------------------------------------------
	// Walks the segment from -> to (cell coordinates, 2 or 3 axes) through
	// the unit cells of the grid [0, size) (Amanatides-Woo); for each cell
	// crossed inside the grid, the visitor gets the cell and the world length
	// in it (the segment's world length times the part of it in the cell).
	//--------------------------------------------------------------------------
	protected interface CellVisitor
	{
		void visit( int[] cell, double length );
	}

	protected static void traverse( double[] from, double[] to, int[] size, double worldLength, CellVisitor visitor )
	{
		int d = from.length;
		// clip the segment (parameter t in [0, 1]) to the grid box
		double tIn = 0.0, tOut = 1.0;
		for( int a = 0; a < d; a++ )
		{
			double delta = to[a] - from[a];
			if( delta == 0.0 )
			{
				if( from[a] < 0.0 || from[a] > size[a] ) return;
				continue;
			}
			double t0 = ( 0.0 - from[a] ) / delta, t1 = ( size[a] - from[a] ) / delta;
			tIn = Math.max( tIn, Math.min( t0, t1 ) );
			tOut = Math.min( tOut, Math.max( t0, t1 ) );
		}
		if( !( tOut > tIn ) ) return;

		int[] cell = new int[d];
		int[] step = new int[d];
		double[] tMax = new double[d];
		double[] tDelta = new double[d];
		for( int a = 0; a < d; a++ )
		{
			double delta = to[a] - from[a];
			double p = from[a] + tIn * delta;
			cell[a] = clamp( (int) Math.floor( delta < 0.0 && p == Math.floor( p ) ? p - 1.0 : p ), size[a] );
			if( delta > 0.0 )
			{
				step[a] = 1;
				tMax[a] = ( cell[a] + 1 - from[a] ) / delta;
				tDelta[a] = 1.0 / delta;
			}
			else if( delta < 0.0 )
			{
				step[a] = -1;
				tMax[a] = ( cell[a] - from[a] ) / delta;
				tDelta[a] = -1.0 / delta;
			}
			else
			{
				step[a] = 0;
				tMax[a] = Double.MAX_VALUE;
				tDelta[a] = Double.MAX_VALUE;
			}
		}
		double t = tIn;
		while( t < tOut )
		{
			int axis = 0;
			for( int a = 1; a < d; a++ ) if( tMax[a] < tMax[axis] ) axis = a;
			double tNext = Math.min( tMax[axis], tOut );
			if( tNext > t ) visitor.visit( cell.clone(), ( tNext - t ) * worldLength );
			t = tNext;
			if( t >= tOut ) break;
			cell[axis] += step[axis];
			if( cell[axis] < 0 || cell[axis] >= size[axis] ) break;
			tMax[axis] += tDelta[axis];
		}
	}
}

package com.BrasaLin.Refraction.Tomography;

import java.util.Arrays;
import java.util.PriorityQueue;

//------------------------------------------------------------------------------
// The fast-marching solution of the eikonal equation |grad T| = 1 / v on a
// regular 2-D grid of nodes (nx columns along x, nz rows along z, spacing
// dx, dz). Nodes whose velocity is not positive are blocked (air). From a
// source the first-arrival times (seconds) spread node by node in increasing
// time; each node takes the upwind solution of its frozen neighbours,
// second-order along an axis where two frozen nodes line up, else first
// order. The nodes around the source start from straight-ray times. The
// one core of the profile solver and the 2-D eikonal model.
//------------------------------------------------------------------------------
public class FastMarching2D
{
	public static final double NONE = Double.POSITIVE_INFINITY;

	public final int nx, nz;
	public final double dx, dz;
	protected final double[] slowness;
	protected final double[] time;
	protected final byte[] state;		// 0 far, 1 trial, 2 frozen

	/** nodes closer to the source than this many cells start from straight-ray times */
	public double sourceRadius = 3.0;

	public FastMarching2D( int nx, int nz, double dx, double dz )
	{
		this.nx = Math.max( 1, nx );
		this.nz = Math.max( 1, nz );
		this.dx = dx;
		this.dz = dz;
		slowness = new double[this.nx * this.nz];
		time = new double[this.nx * this.nz];
		state = new byte[this.nx * this.nz];
		Arrays.fill( time, NONE );
	}

	public void setVelocity( int ix, int iz, double velocity )
	{
		slowness[iz * nx + ix] = velocity > 0.0 ? 1.0 / velocity : 0.0;
	}

	public double velocity( int ix, int iz )
	{
		double s = slowness[iz * nx + ix];
		return s > 0.0 ? 1.0 / s : 0.0;
	}

	public double time( int ix, int iz ){ return time[iz * nx + ix]; }

	//--------------------------------------------------------------------------
	// the time at a point (x from column 0, z from row 0): bilinear between
	// the reached nodes of its cell; NONE when none is reached or outside
	//--------------------------------------------------------------------------
	public double timeAt( double x, double z )
	{
		double fx = x / dx, fz = z / dz;
		if( fx < -1e-9 || fz < -1e-9 || fx > nx - 1 + 1e-9 || fz > nz - 1 + 1e-9 ) return NONE;
		int i0 = Math.min( Math.max( 0, (int) Math.floor( fx ) ), Math.max( 0, nx - 2 ) );
		int k0 = Math.min( Math.max( 0, (int) Math.floor( fz ) ), Math.max( 0, nz - 2 ) );
		double wx = nx > 1 ? fx - i0 : 0.0, wz = nz > 1 ? fz - k0 : 0.0;
		double sum = 0.0, weights = 0.0;
		for( int a = 0; a <= 1; a++ )
		{
			for( int b = 0; b <= 1; b++ )
			{
				int i = Math.min( nx - 1, i0 + a ), k = Math.min( nz - 1, k0 + b );
				double w = ( a == 0 ? 1.0 - wx : wx ) * ( b == 0 ? 1.0 - wz : wz );
				double t = time[k * nx + i];
				if( w <= 0.0 || t == NONE ) continue;
				sum += w * t;
				weights += w;
			}
		}
		return weights > 0.0 ? sum / weights : NONE;
	}

	//--------------------------------------------------------------------------
	// the times from a source at (x, z) (from column 0 and row 0)
	//--------------------------------------------------------------------------
	public void solve( double sourceX, double sourceZ )
	{
		Arrays.fill( time, NONE );
		Arrays.fill( state, (byte) 0 );
		PriorityQueue<double[]> trial = new PriorityQueue<double[]>( 256, ( a, b ) -> Double.compare( a[0], b[0] ) );

		int ci = (int) Math.round( sourceX / dx ), ck = (int) Math.round( sourceZ / dz );
		ci = Math.max( 0, Math.min( nx - 1, ci ) );
		ck = Math.max( 0, Math.min( nz - 1, ck ) );
		double s0 = slowness[ck * nx + ci];
		if( !( s0 > 0.0 ) ) s0 = nearestSlowness( ci, ck );
		if( !( s0 > 0.0 ) ) return;
		int reach = (int) Math.ceil( sourceRadius ) + 1;
		for( int k = Math.max( 0, ck - reach ); k <= Math.min( nz - 1, ck + reach ); k++ )
		{
			for( int i = Math.max( 0, ci - reach ); i <= Math.min( nx - 1, ci + reach ); i++ )
			{
				int n = k * nx + i;
				if( !( slowness[n] > 0.0 ) ) continue;
				double ddx = i * dx - sourceX, ddz = k * dz - sourceZ;
				double cells = Math.hypot( ddx / dx, ddz / dz );
				if( cells > sourceRadius && !( i == ci && k == ck ) ) continue;
				// straight ray with the mean slowness of its two ends
				time[n] = Math.hypot( ddx, ddz ) * 0.5 * ( s0 + slowness[n] );
				state[n] = 1;
				trial.add( new double[] { time[n], n } );
			}
		}

		while( !trial.isEmpty() )
		{
			double[] top = trial.poll();
			int n = (int) top[1];
			if( state[n] == 2 || top[0] > time[n] ) continue;
			state[n] = 2;
			int i = n % nx, k = n / nx;
			if( i > 0 ) update( i - 1, k, trial );
			if( i < nx - 1 ) update( i + 1, k, trial );
			if( k > 0 ) update( i, k - 1, trial );
			if( k < nz - 1 ) update( i, k + 1, trial );
		}
	}

	protected double nearestSlowness( int ci, int ck )
	{
		for( int r = 1; r < Math.max( nx, nz ); r++ )
		{
			for( int k = Math.max( 0, ck - r ); k <= Math.min( nz - 1, ck + r ); k++ )
			{
				for( int i = Math.max( 0, ci - r ); i <= Math.min( nx - 1, ci + r ); i++ )
				{
					if( slowness[k * nx + i] > 0.0 ) return slowness[k * nx + i];
				}
			}
		}
		return 0.0;
	}

	//--------------------------------------------------------------------------
	// the upwind time of a node from its frozen neighbours
	//--------------------------------------------------------------------------
	protected void update( int i, int k, PriorityQueue<double[]> trial )
	{
		int n = k * nx + i;
		if( state[n] == 2 ) return;
		double s = slowness[n];
		if( !( s > 0.0 ) ) return;

		double a = 0.0, b = 0.0, c = 0.0;
		double largestBeta = 0.0;
		double single = NONE;
		for( int axis = 0; axis < 2; axis++ )
		{
			double h = axis == 0 ? dx : dz;
			double bestBeta = NONE, bestAlpha = 0.0, bestNeighbour = NONE;
			for( int side = -1; side <= 1; side += 2 )
			{
				int i1 = axis == 0 ? i + side : i, k1 = axis == 0 ? k : k + side;
				if( i1 < 0 || i1 >= nx || k1 < 0 || k1 >= nz ) continue;
				int n1 = k1 * nx + i1;
				if( state[n1] != 2 || !( time[n1] < bestNeighbour ) ) continue;
				double t1 = time[n1];
				double alpha = 1.0 / ( h * h ), beta = t1;
				int i2 = axis == 0 ? i + 2 * side : i, k2 = axis == 0 ? k : k + 2 * side;
				if( i2 >= 0 && i2 < nx && k2 >= 0 && k2 < nz )
				{
					int n2 = k2 * nx + i2;
					if( state[n2] == 2 && time[n2] <= t1 )
					{
						alpha = 9.0 / ( 4.0 * h * h );
						beta = ( 4.0 * t1 - time[n2] ) / 3.0;
					}
				}
				bestNeighbour = t1;
				bestBeta = beta;
				bestAlpha = alpha;
			}
			if( bestBeta == NONE ) continue;
			a += bestAlpha;
			b += bestAlpha * bestBeta;
			c += bestAlpha * bestBeta * bestBeta;
			largestBeta = Math.max( largestBeta, bestBeta );
			single = Math.min( single, bestBeta + s / Math.sqrt( bestAlpha ) );
		}
		if( a <= 0.0 ) return;

		double candidate = single;
		double discriminant = b * b - a * ( c - s * s );
		if( discriminant >= 0.0 )
		{
			double t = ( b + Math.sqrt( discriminant ) ) / a;
			if( t >= largestBeta ) candidate = Math.min( candidate, t );
		}
		if( candidate < time[n] )
		{
			time[n] = candidate;
			state[n] = 1;
			trial.add( new double[] { candidate, n } );
		}
	}
}

package com.BrasaLin.Refraction.DelayTime;

import java.util.Arrays;

//------------------------------------------------------------------------------
// A travel-time curve as straight segments: weighted points (offset, time)
// sorted by offset are split into consecutive runs, the first fitted by a
// line through the origin (the direct wave), each later one by a free line
// t = intercept + slowness * offset; the split with the least weighted
// squared misfit is found by dynamic programming. Gives per segment its
// slowness (time per offset unit) and intercept, and the crossover offsets
// where consecutive lines meet (kept between the runs).
//------------------------------------------------------------------------------
public class SegmentedFit
{
	public double[] slowness = new double[0];
	public double[] intercept = new double[0];
	public double[] crossovers = new double[0];
	/** the first point of each segment */
	public int[] starts = new int[0];
	public int segments = 0;

	//--------------------------------------------------------------------------
	// x sorted ascending; w may be null (all 1); a later segment needs at
	// least minimumPoints points. Fewer segments come out when there are
	// too few points.
	//--------------------------------------------------------------------------
	public static SegmentedFit fit( double[] x, double[] t, double[] w, int maxSegments, int minimumPoints )
	{
		int n = x.length;
		SegmentedFit f = new SegmentedFit();
		if( n < 1 || maxSegments < 1 ) return f;
		double[] weight = w != null ? w : filled( n, 1.0 );
		int minimum = Math.max( 2, minimumPoints );

		double[][] cost = new double[n][n], slope = new double[n][n], icept = new double[n][n];
		for( int i = 0; i < n; i++ )
		{
			double sw = 0, sx = 0, st = 0, sxx = 0, sxt = 0, stt = 0;
			for( int j = i; j < n; j++ )
			{
				sw += weight[j]; sx += weight[j] * x[j]; st += weight[j] * t[j];
				sxx += weight[j] * x[j] * x[j]; sxt += weight[j] * x[j] * t[j]; stt += weight[j] * t[j] * t[j];
				double a, b;
				if( i == 0 )
				{
					a = 0.0;
					b = sxx > 0 ? sxt / sxx : 0.0;
				}
				else
				{
					double det = sw * sxx - sx * sx;
					b = det > 1e-12 * Math.max( 1.0, sw * sxx ) ? ( sw * sxt - sx * st ) / det : 0.0;
					a = ( st - b * sx ) / sw;
				}
				// sum w (t - a - b x)^2 expanded
				double e = stt + a * a * sw + b * b * sxx - 2 * a * st - 2 * b * sxt + 2 * a * b * sx;
				cost[i][j] = Math.max( 0.0, e );
				slope[i][j] = b;
				icept[i][j] = a;
			}
		}

		int segs = Math.min( maxSegments, n );
		double[][] best = new double[segs][n];
		int[][] from = new int[segs][n];
		for( double[] row : best ) Arrays.fill( row, Double.MAX_VALUE );
		for( int j = 0; j < n; j++ ) best[0][j] = cost[0][j];
		for( int l = 1; l < segs; l++ )
		{
			for( int j = 0; j < n; j++ )
			{
				for( int i = 1; i + minimum - 1 <= j; i++ )
				{
					if( best[l - 1][i - 1] == Double.MAX_VALUE ) continue;
					double c = best[l - 1][i - 1] + cost[i][j];
					if( c < best[l][j] )
					{
						best[l][j] = c;
						from[l][j] = i;
					}
				}
			}
		}

		int l = segs - 1;
		while( l > 0 && best[l][n - 1] == Double.MAX_VALUE ) l--;
		f.segments = l + 1;
		f.starts = new int[l + 1];
		int j = n - 1;
		for( int s = l; s >= 0; s-- )
		{
			f.starts[s] = s == 0 ? 0 : from[s][j];
			j = f.starts[s] - 1;
		}
		f.slowness = new double[l + 1];
		f.intercept = new double[l + 1];
		for( int s = 0; s <= l; s++ )
		{
			int end = s < l ? f.starts[s + 1] - 1 : n - 1;
			f.slowness[s] = slope[f.starts[s]][end];
			f.intercept[s] = icept[f.starts[s]][end];
		}
		f.crossovers = new double[l];
		for( int s = 1; s <= l; s++ )
		{
			int lastPrev = f.starts[s] - 1, first = f.starts[s];
			double c = 0.5 * ( x[lastPrev] + x[first] );
			double b0 = f.slowness[s - 1], a0 = f.intercept[s - 1], b1 = f.slowness[s], a1 = f.intercept[s];
			if( Math.abs( b0 - b1 ) > 1e-12 )
			{
				double meet = ( a1 - a0 ) / ( b0 - b1 );
				if( meet >= x[lastPrev] && meet <= x[first] ) c = meet;
			}
			f.crossovers[s - 1] = c;
		}
		return f;
	}

	//--------------------------------------------------------------------------
	// the fit of unsorted points: up to maxGroups points are fitted as they
	// are, more are first grouped by offset into maxGroups groups of equal
	// count, each represented by its median offset and time
	//--------------------------------------------------------------------------
	public static SegmentedFit fitPoints( double[] x, double[] t, int maxSegments, int maxGroups )
	{
		int n = x.length;
		Integer[] order = new Integer[n];
		for( int i = 0; i < n; i++ ) order[i] = i;
		Arrays.sort( order, ( a, b ) -> Double.compare( x[a], x[b] ) );
		int groups = Math.min( n, Math.max( 2 * maxSegments, maxGroups ) );
		double[] gx = new double[groups], gt = new double[groups], gw = new double[groups];
		for( int g = 0; g < groups; g++ )
		{
			int from = (int) ( (long) g * n / groups ), to = (int) ( (long) ( g + 1 ) * n / groups );
			double[] xs = new double[to - from], ts = new double[to - from];
			for( int k = from; k < to; k++ )
			{
				xs[k - from] = x[order[k]];
				ts[k - from] = t[order[k]];
			}
			gx[g] = median( xs );
			gt[g] = median( ts );
			gw[g] = to - from;
		}
		return fit( gx, gt, gw, maxSegments, 2 );
	}

	public static double median( double[] values )
	{
		if( values.length == 0 ) return 0.0;
		double[] v = values.clone();
		Arrays.sort( v );
		int m = v.length / 2;
		return v.length % 2 == 1 ? v[m] : 0.5 * ( v[m - 1] + v[m] );
	}

	protected static double[] filled( int n, double value )
	{
		double[] v = new double[n];
		Arrays.fill( v, value );
		return v;
	}
}

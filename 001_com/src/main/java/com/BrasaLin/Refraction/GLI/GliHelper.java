package com.BrasaLin.Refraction.GLI;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.fitting.leastsquares.MultivariateJacobianFunction;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.RealVector;
import org.apache.commons.math3.util.Pair;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;
import com.BrasaLin.Refraction.DelayTime.SegmentedFit;

//------------------------------------------------------------------------------
// Generalized linear inversion of first breaks at a control point: a layered
// model (velocities v0..vn, thicknesses h0..h(n-1)) whose first arrivals
//     t(x) = min over refractors n of  x / vn + sum_{i<n} 2 hi sqrt(1/vi^2 - 1/vn^2)
// (and x / v0 for the direct wave) fit the picks in the damped least-squares
// sense: the misfit of the picks plus a weak pull towards the starting model
// read from a segmented straight-line fit, minimized by Levenberg-Marquardt.
// A named helper stores the fits of the session's control points in the
// project's GLI folder.
//------------------------------------------------------------------------------
public class GliHelper
{
	public static final String FOLDER = "GLI";

	//--------------------------------------------------------------------------
	// the layered model of a control point
	//--------------------------------------------------------------------------
	public static class Fit
	{
		public double x, y;
		public double[] velocities;
		public double[] thicknesses;
		/** rms misfit of the picks (ms) */
		public double rms;
		public int picks;

		public double depth( int refractor )
		{
			double d = 0.0;
			for( int i = 0; i < refractor && i < thicknesses.length; i++ ) d += thicknesses[i];
			return d;
		}
	}

	protected String name = "";
	protected final ArrayList<Fit> fits = new ArrayList<Fit>();

	public void setName( String name ){ this.name = name == null ? "" : name; }
	public String getName(){ return name; }
	public ArrayList<Fit> fits(){ return fits; }

	//--------------------------------------------------------------------------
	// keeps the fits of the control points and writes them to
	// <folder>/<name>.txt, a line per control point:
	//     x y rms picks v0 .. vn h0 .. h(n-1)
	//--------------------------------------------------------------------------
	public void store( GliPointLayer points, String folder ) throws Exception
	{
		fits.clear();
		fits.addAll( points.results() );
		PrintWriter out = new PrintWriter( new File( folder, name + ".txt" ) );
		try
		{
			for( Fit f : fits )
			{
				StringBuilder line = new StringBuilder( String.format( Locale.ROOT, "%.3f %.3f %.3f %d", f.x, f.y, f.rms, f.picks ) );
				for( double v : f.velocities ) line.append( String.format( Locale.ROOT, " %.2f", v ) );
				for( double h : f.thicknesses ) line.append( String.format( Locale.ROOT, " %.3f", h ) );
				out.println( line );
			}
		}
		finally
		{
			out.close();
		}
	}

	//==========================================================================
	// the fit
	//==========================================================================

	// first-arrival time (ms) at offset x of the model: x/v0, or x/vn + twice the delay of refractor n
	public static double travelTime( double x, double[] v, double[] h )
	{
		DelayTimeCalculator delays = new DelayTimeCalculator();
		int layers = Math.min( v.length, delays.velocities.length );
		delays.layerCount = layers - 1;
		for( int i = 0; i < layers; i++ ) delays.velocities[i] = v[i];
		for( int i = 0; i < layers - 1; i++ ) delays.thicknesses[i] = Math.max( 0.0, h[i] );
		double best = 1000.0 * x / v[0];
		double fastest = v[0];
		for( int n = 1; n < layers; n++ )
		{
			if( !( v[n] > fastest ) ) continue;
			fastest = v[n];
			best = Math.min( best, 1000.0 * x / v[n] + 2.0 * delays.delayTime( n ) );
		}
		return best;
	}

	//--------------------------------------------------------------------------
	// the model with the given refractor count that fits the picks (offsets,
	// times in ms); velocityEstimate (> 0) stands in for a refractor velocity
	// the picks do not give, maxDepth bounds the model's depth. Null when
	// the picks cannot hold that many layers.
	//--------------------------------------------------------------------------
	public static Fit fit( double[] offsets, double[] times, int refractors, double velocityEstimate, double maxDepth )
	{
		final int layers = Math.max( 1, refractors ) + 1;
		final int n = offsets.length;
		if( n < 2 * layers - 1 ) return null;

		// the starting model: slopes and intercepts of the segments
		SegmentedFit segments = SegmentedFit.fitPoints( offsets, times, layers, 80 );
		final double[] v0 = new double[layers];
		double[] delays = new double[layers];
		for( int k = 0; k < layers; k++ )
		{
			boolean have = k < segments.segments && segments.slowness[k] > 0.0;
			v0[k] = have ? 1000.0 / segments.slowness[k] : ( velocityEstimate > 0.0 ? velocityEstimate : 2.0 * v0[k - 1] );
			if( k > 0 && !( v0[k] > v0[k - 1] ) ) v0[k] = 1.5 * v0[k - 1];
			delays[k] = k < segments.segments ? Math.max( 0.0, 0.5 * segments.intercept[k] ) : DelayTimeSolver.NO_VALUE;
		}
		double[] h0 = DelayTimeSolver.thicknesses( v0, delays );
		final double depthLimit = maxDepth > 0.0 ? maxDepth : 1.0e6;
		for( int k = 0; k < h0.length; k++ ) if( Double.isNaN( h0[k] ) ) h0[k] = 0.1 * depthLimit / layers;

		// parameters: ln v0..ln vn, h0..h(n-1); the damping rows pull towards the start
		final int parameters = 2 * layers - 1;
		final double[] start = new double[parameters];
		for( int k = 0; k < layers; k++ ) start[k] = Math.log( v0[k] );
		for( int k = 0; k < layers - 1; k++ ) start[layers + k] = h0[k];
		final double velocityDamping = 1.0 / 0.5;			// 1 ms per 50 % velocity change
		final double thicknessDamping = 1.0 / ( 0.5 * depthLimit );	// 1 ms per half the depth limit

		MultivariateJacobianFunction model = new MultivariateJacobianFunction()
		{
			public Pair<RealVector, RealMatrix> value( RealVector point )
			{
				double[] p = point.toArray();
				double[] value = new double[n + parameters];
				double[][] jacobian = new double[n + parameters][parameters];
				double[] base = forward( p, layers, depthLimit, offsets );
				for( int i = 0; i < n; i++ ) value[i] = base[i];
				for( int k = 0; k < parameters; k++ )
				{
					double step = k < layers ? 1.0e-6 : 1.0e-6 * Math.max( 1.0, Math.abs( p[k] ) );
					double[] q = p.clone();
					q[k] += step;
					double[] shifted = forward( q, layers, depthLimit, offsets );
					for( int i = 0; i < n; i++ ) jacobian[i][k] = ( shifted[i] - base[i] ) / step;
					double w = k < layers ? velocityDamping : thicknessDamping;
					value[n + k] = w * p[k];
					jacobian[n + k][k] = w;
				}
				return new Pair<RealVector, RealMatrix>( new ArrayRealVector( value, false ), new Array2DRowRealMatrix( jacobian, false ) );
			}
		};
		double[] target = new double[n + parameters];
		for( int i = 0; i < n; i++ ) target[i] = times[i];
		for( int k = 0; k < parameters; k++ ) target[n + k] = ( k < layers ? velocityDamping : thicknessDamping ) * start[k];

		double[] best = start;
		try
		{
			LeastSquaresOptimizer.Optimum optimum = new LevenbergMarquardtOptimizer().optimize( new LeastSquaresBuilder()
				.start( start ).model( model ).target( target ).lazyEvaluation( false )
				.maxEvaluations( 2000 ).maxIterations( 500 ).build() );
			best = optimum.getPoint().toArray();
		}
		catch( RuntimeException e )
		{
			// no convergence: the starting model stands
		}

		Fit fit = new Fit();
		fit.velocities = new double[layers];
		fit.thicknesses = new double[layers - 1];
		for( int k = 0; k < layers; k++ ) fit.velocities[k] = Math.exp( best[k] );
		for( int k = 0; k < layers - 1; k++ ) fit.thicknesses[k] = clampThickness( best[layers + k], depthLimit );
		double e = 0.0;
		for( int i = 0; i < n; i++ )
		{
			double r = times[i] - travelTime( offsets[i], fit.velocities, fit.thicknesses );
			e += r * r;
		}
		fit.rms = Math.sqrt( e / n );
		fit.picks = n;
		return fit;
	}

	protected static double clampThickness( double h, double depthLimit )
	{
		return Math.max( 0.0, Math.min( depthLimit, h ) );
	}

	protected static double[] forward( double[] p, int layers, double depthLimit, double[] offsets )
	{
		double[] v = new double[layers], h = new double[layers - 1];
		for( int k = 0; k < layers; k++ ) v[k] = Math.exp( p[k] );
		for( int k = 0; k < layers - 1; k++ ) h[k] = clampThickness( p[layers + k], depthLimit );
		double[] t = new double[offsets.length];
		for( int i = 0; i < t.length; i++ ) t[i] = travelTime( offsets[i], v, h );
		return t;
	}
}

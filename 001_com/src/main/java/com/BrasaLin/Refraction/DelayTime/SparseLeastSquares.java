package com.BrasaLin.Refraction.DelayTime;

import java.util.ArrayList;

import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.ConjugateGradient;
import org.apache.commons.math3.linear.RealLinearOperator;
import org.apache.commons.math3.linear.RealVector;

//------------------------------------------------------------------------------
// A weighted least-squares problem A x = b whose rows hold few unknowns. It is
// solved by commons-math3's conjugate gradients on the normal equations
// (A'A + damping) x = A'b, preconditioned by the inverse of the diagonal of
// A'A. The damping is a small fraction of the mean diagonal, so that unknowns
// the rows leave undetermined come out 0 instead of stopping the solve.
//------------------------------------------------------------------------------
public class SparseLeastSquares
{
	protected final int columns;
	protected final ArrayList<int[]> rowColumns = new ArrayList<int[]>();
	protected final ArrayList<double[]> rowValues = new ArrayList<double[]>();
	protected final ArrayList<Double> rowTargets = new ArrayList<Double>();

	/** relative damping of the normal equations */
	public double damping = 1.0e-9;
	public int iterations = 0;

	public SparseLeastSquares( int columns )
	{
		this.columns = columns;
	}

	public int columnCount(){ return columns; }
	public int rowCount(){ return rowTargets.size(); }

	//--------------------------------------------------------------------------
	// adds the row weight * (sum values[k] x[cols[k]]) = weight * target
	//--------------------------------------------------------------------------
	public void addRow( int[] cols, double[] values, double target, double weight )
	{
		double[] v = new double[values.length];
		for( int k = 0; k < v.length; k++ ) v[k] = values[k] * weight;
		rowColumns.add( cols.clone() );
		rowValues.add( v );
		rowTargets.add( target * weight );
	}

	//--------------------------------------------------------------------------
	// the unknowns that fit the rows best; relative tolerance on the residual
	// of the normal equations
	//--------------------------------------------------------------------------
	public double[] solve( int maxIterations, double tolerance )
	{
		final double[] diagonal = new double[columns];
		double[] atb = new double[columns];
		for( int r = 0; r < rowTargets.size(); r++ )
		{
			int[] c = rowColumns.get( r );
			double[] v = rowValues.get( r );
			double t = rowTargets.get( r );
			for( int k = 0; k < c.length; k++ )
			{
				diagonal[c[k]] += v[k] * v[k];
				atb[c[k]] += v[k] * t;
			}
		}
		double mean = 0.0;
		for( double d : diagonal ) mean += d;
		mean = columns > 0 ? mean / columns : 0.0;
		final double lambda = Math.max( mean * damping, 1.0e-30 );
		for( int c = 0; c < columns; c++ ) diagonal[c] += lambda;

		RealLinearOperator normal = new RealLinearOperator()
		{
			public int getRowDimension(){ return columns; }
			public int getColumnDimension(){ return columns; }
			public RealVector operate( RealVector x )
			{
				double[] in = x.toArray();
				double[] out = new double[columns];
				for( int r = 0; r < rowTargets.size(); r++ )
				{
					int[] c = rowColumns.get( r );
					double[] v = rowValues.get( r );
					double ax = 0.0;
					for( int k = 0; k < c.length; k++ ) ax += v[k] * in[c[k]];
					for( int k = 0; k < c.length; k++ ) out[c[k]] += v[k] * ax;
				}
				for( int c = 0; c < columns; c++ ) out[c] += lambda * in[c];
				return new ArrayRealVector( out, false );
			}
		};
		RealLinearOperator inverseDiagonal = new RealLinearOperator()
		{
			public int getRowDimension(){ return columns; }
			public int getColumnDimension(){ return columns; }
			public RealVector operate( RealVector x )
			{
				double[] out = x.toArray();
				for( int c = 0; c < columns; c++ ) out[c] /= diagonal[c];
				return new ArrayRealVector( out, false );
			}
		};

		ConjugateGradient solver = new ConjugateGradient( Math.max( 10, maxIterations ), tolerance, false );
		RealVector x = solver.solve( normal, inverseDiagonal, new ArrayRealVector( atb, false ) );
		iterations = solver.getIterationManager().getIterations();
		return x.toArray();
	}

	//--------------------------------------------------------------------------
	// A x - b of a row, unweighted
	//--------------------------------------------------------------------------
	public static double evaluate( int[] cols, double[] values, double[] x )
	{
		double sum = 0.0;
		for( int k = 0; k < cols.length; k++ ) sum += values[k] * x[cols[k]];
		return sum;
	}
}

package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// First-break times of a layered model written into the trace-table column
// COLUMN (ms). The model: a layer whose velocity rises linearly with depth
// from times[0] at its top (elevation slownesses[1]) to times[1] at its base
// (elevation slownesses[2]), over a refractor of velocity times[2]
// (velocities in m/s, elevations in m; times[] and slownesses[] are the
// names the picking menu fills). A trace's time is the earliest of the wave
// diving through the layer (when it turns within it) and the head wave along
// the refractor (past its critical distance), plus the vertical paths at
// times[0] from the shot and the receiver down to the top of the layer when
// they stand above it.
//------------------------------------------------------------------------------
public class LayerTraceColumn extends TraceScanner
{
	public static final String COLUMN = "LAYER_TIME";

	public double[] times = new double[3];
	public double[] slownesses = new double[3];

	protected int columnIndex = -1;

	@Override
	public void scanRow() throws Exception
	{
		try
		{
			if( columnIndex < 0 ) columnIndex = traceTable.column_append( COLUMN, DataType.Float );
			double top = slownesses[1];
			double legs = ( Math.max( 0.0, shotZValue - top ) + Math.max( 0.0, receiverZValue - top ) ) / times[0];
			traceTable.putFloat( rowIndex, columnIndex, (float) ( 1000.0 * ( travelTime( Math.abs( offset ) ) + legs ) ) );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
	}

	//--------------------------------------------------------------------------
	// the first-arrival time (s) at offset x of the model below the top
	//--------------------------------------------------------------------------
	public double travelTime( double x )
	{
		double v0 = times[0], v1 = times[1], v2 = times[2];
		double h = Math.abs( slownesses[1] - slownesses[2] );
		double k = h > 0.0 ? ( v1 - v0 ) / h : 0.0;
		double best = Double.MAX_VALUE;

		// the wave diving through the layer (the direct wave when the layer has no gradient)
		if( Math.abs( k ) < 1.0e-9 ) best = x / v0;
		else if( k > 0.0 && x <= 2.0 * Math.sqrt( v1 * v1 - v0 * v0 ) / k ) best = 2.0 / k * asinh( k * x / ( 2.0 * v0 ) );

		// the head wave along the refractor
		if( v2 > Math.max( v0, v1 ) && h > 0.0 )
		{
			double p = 1.0 / v2;
			double intercept, critical;
			if( Math.abs( k ) < 1.0e-9 )
			{
				double s = Math.sqrt( 1.0 - p * p * v0 * v0 );
				intercept = 2.0 * h * s / v0;
				critical = 2.0 * h * p * v0 / s;
			}
			else
			{
				intercept = 2.0 / k * ( f( v0, p ) - f( v1, p ) );
				critical = 2.0 / ( k * p ) * ( Math.sqrt( 1.0 - p * p * v0 * v0 ) - Math.sqrt( 1.0 - p * p * v1 * v1 ) );
			}
			if( x >= critical ) best = Math.min( best, x * p + intercept );
		}
		if( best == Double.MAX_VALUE ) best = x / v0;
		return best;
	}

	// an antiderivative of -sqrt(1 - p^2 v^2) / v in v
	protected static double f( double v, double p )
	{
		double s = Math.sqrt( 1.0 - p * p * v * v );
		return Math.log( ( 1.0 + s ) / ( p * v ) ) - s;
	}

	protected static double asinh( double a )
	{
		return Math.log( a + Math.sqrt( a * a + 1.0 ) );
	}
}

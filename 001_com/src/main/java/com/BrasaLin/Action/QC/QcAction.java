package com.BrasaLin.Action.QC;

import java.util.ArrayList;
import java.util.HashMap;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.PickLoadWindow;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// Quality control of the first-break picks of the open project, shot by
// shot. A line t = t0 + |x| * s is fitted (least squares) to the picks (ms,
// the trace-table column named by parameter PICK_COLUMN, else the pick column
// the views edit; values of 0 and below are no pick) against the
// source-receiver offset; a pick that misses
// it by more than the primary bend (ms) is an outlier. With the secondary
// check the line is fitted again without the outliers, and picks that miss
// it by more than the secondary bend times the RMS miss of the others are
// outliers too. Each pick's miss goes into the trace column RESIDUAL_COLUMN
// (-9999: no pick); with filterEnabled the outliers that miss by more than
// filterValue ms lose their pick (-9999). Stations: as in RangePickAction.
//------------------------------------------------------------------------------
public class QcAction extends ActionBase
{
	public static final String PICK_COLUMN = "PickColumn";
	public static final String PRIMARY_BEND = "PrimaryBend";
	public static final String SECONDARY_BEND = "SecondaryBend";
	public static final String SECONDARY_ENABLED = "SecondaryEnabled";
	public static final String RESIDUAL_COLUMN = "QC_RESIDUAL";

	public boolean filterEnabled = false;
	public double filterValue = 150.0;
	/** the picks found to be outliers in the last run */
	public long outlierCount = 0;

	public QcAction()
	{
		modifiesProject = true;
	}

	@Override
	public boolean execute( IProgressMonitor monitor )
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable traces = session.getTraceTable();
			Table_Abstract shots = session.shotTable();
			Table_Abstract receivers = session.receiverTable();
			if( traces == null || shots.column_count() < 3 || receivers.column_count() < 3 ) throw new Exception( "no stations" );
			String pickName = parameters.string_exists( PICK_COLUMN ) ? parameters.string_get( PICK_COLUMN ) : PickLoadWindow.activeColumn();
			int pickColumn = traces.column_indexOfColumn( pickName );
			if( pickColumn < 0 ) throw new Exception( "no pick column" );
			int shotColumn = traces.column_indexOfColumn( shots.column_name( 0 ) );
			int receiverColumn = traces.column_indexOfColumn( receivers.column_name( 0 ) );
			if( shotColumn < 0 || receiverColumn < 0 ) throw new Exception( "no station ids in the trace table" );
			double primaryBend = parameters.double_get( PRIMARY_BEND, 100.0 );
			double secondaryBend = parameters.double_get( SECONDARY_BEND, 5.0 );
			boolean secondary = parameters.bool_get( SECONDARY_ENABLED, false );
			int residualColumn = traces.column_append( RESIDUAL_COLUMN, DataType.Float );
			HashMap_Integer shotRows = session.shotIndex();
			HashMap_Integer receiverRows = session.receiverIndex();

			// the picked traces of each shot, with their offsets
			HashMap<Integer, ArrayList<long[]>> byShot = new HashMap<Integer, ArrayList<long[]>>();
			HashMap<Long, Double> offsets = new HashMap<Long, Double>();
			long rows = traces.rowCount();
			for( long row = 0; row < rows; row++ )
			{
				traces.putFloat( row, residualColumn, -9999.0f );
				int shot = traces.getInt( row, shotColumn );
				int receiver = traces.getInt( row, receiverColumn );
				if( !( traces.getDouble( row, pickColumn ) > 0.0 ) || !shotRows.containsKey( shot ) || !receiverRows.containsKey( receiver ) ) continue;
				int s = shotRows.get( shot ), r = receiverRows.get( receiver );
				double dx = receivers.getDouble( r, 1 ) - shots.getDouble( s, 1 );
				double dy = receivers.getDouble( r, 2 ) - shots.getDouble( s, 2 );
				offsets.put( row, Math.sqrt( dx * dx + dy * dy ) );
				byShot.computeIfAbsent( shot, k -> new ArrayList<long[]>() ).add( new long[]{ row } );
			}

			outlierCount = 0;
			int done = 0;
			for( ArrayList<long[]> shotTraces : byShot.values() )
			{
				if( cancelled ) break;
				int n = shotTraces.size();
				double[] x = new double[n], t = new double[n];
				boolean[] outlier = new boolean[n];
				for( int i = 0; i < n; i++ )
				{
					x[i] = offsets.get( shotTraces.get( i )[0] );
					t[i] = traces.getDouble( shotTraces.get( i )[0], pickColumn );
				}
				double[] line = fit( x, t, outlier );
				for( int i = 0; i < n; i++ ) outlier[i] = Math.abs( t[i] - line[0] - line[1] * x[i] ) > primaryBend;
				if( secondary )
				{
					line = fit( x, t, outlier );
					double rms = rms( x, t, outlier, line );
					for( int i = 0; i < n; i++ ) outlier[i] |= Math.abs( t[i] - line[0] - line[1] * x[i] ) > secondaryBend * rms;
				}
				for( int i = 0; i < n; i++ )
				{
					long row = shotTraces.get( i )[0];
					double miss = t[i] - line[0] - line[1] * x[i];
					traces.putFloat( row, residualColumn, (float) miss );
					if( !outlier[i] ) continue;
					outlierCount++;
					if( filterEnabled && Math.abs( miss ) > filterValue ) traces.putFloat( row, pickColumn, -9999.0f );
				}
				monitor.setPercentDone( 100.0 * ++done / byShot.size() );
			}
			traces.saveCurrentSection();
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	//--------------------------------------------------------------------------
	// t0 and slowness of the least-squares line through the points that are
	// not excluded (a flat line through their mean when the offsets do not
	// differ)
	//--------------------------------------------------------------------------
	protected static double[] fit( double[] x, double[] t, boolean[] excluded )
	{
		double n = 0, sx = 0, st = 0, sxx = 0, sxt = 0;
		for( int i = 0; i < x.length; i++ )
		{
			if( excluded[i] ) continue;
			n++;
			sx += x[i];
			st += t[i];
			sxx += x[i] * x[i];
			sxt += x[i] * t[i];
		}
		if( n == 0 ) return new double[]{ 0.0, 0.0 };
		double d = n * sxx - sx * sx;
		if( Math.abs( d ) < 1.0e-12 ) return new double[]{ st / n, 0.0 };
		double slope = ( n * sxt - sx * st ) / d;
		return new double[]{ ( st - slope * sx ) / n, slope };
	}

	protected static double rms( double[] x, double[] t, boolean[] excluded, double[] line )
	{
		double sum = 0;
		int n = 0;
		for( int i = 0; i < x.length; i++ )
		{
			if( excluded[i] ) continue;
			double m = t[i] - line[0] - line[1] * x[i];
			sum += m * m;
			n++;
		}
		return n == 0 ? 0.0 : Math.sqrt( sum / n );
	}
}

/*
 * Shows delay-time statistics in two tables above a histogram of residuals. The upper table holds
 * one row per station table and refractor, computed from the DT, Vel, Error and Count columns of
 * the session's shot and receiver tables. The lower table holds one row per layer of the manager's
 * last solve. The histogram counts the residuals of that solve's used picks. refresh clears all
 * three and refills them; it is called on creation, by the Refresh button, and on each
 * ColumnsModified message. The painter reads only counts and firstBin.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// The statistics of the delay-time solution: per table and layer the stations
// that have a result, the mean velocity, the mean, smallest and largest delay
// time, the mean error and the picks used (from the station tables); per layer
// of the last run its velocity, anisotropy, rms residual, picks used and
// crossover; and the histogram of the residuals of the last run's picks.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class DiagnosticsWindow extends JPanel implements ApplicationFrame2, ActionListener, Messenger.Listener
{
	/**
	 * Headers of the two tables; the rows from layerStatistics and refresh follow these orders.
	 */
	public static final String[] STATION_COLUMNS = { "table", "layer", "stations", "mean Vel", "mean DT", "min DT", "max DT", "mean Error", "picks" };
	public static final String[] RUN_COLUMNS = { "layer", "velocity", "aniso. azimuth", "aniso. magnitude", "rms ms", "picks used", "crossover" };
	/** the histogram bins (ms) */
	public static final double BIN = 1.0;

	protected final DefaultTableModel stationModel = new DefaultTableModel( STATION_COLUMNS, 0 );
	protected final DefaultTableModel runModel = new DefaultTableModel( RUN_COLUMNS, 0 );
	protected final ChartTrack histogram = new ChartTrack();
	protected final JButton refreshButton = new JButton( "Refresh" );
	/**
	 * Pick counts per bin, where bin i covers firstBin + i·BIN up to the next bin. While it is
	 * empty, nothing is drawn.
	 */
	protected double[] counts = new double[0];
	protected double firstBin = 0.0;

	public DiagnosticsWindow()
	{
		super( new BorderLayout() );
		try
		{
			JPanel tables = new JPanel( new GridLayout( 2, 1 ) );
			tables.add( new JScrollPane( new JTable( stationModel ) ) );
			tables.add( new JScrollPane( new JTable( runModel ) ) );
			histogram.setXTitle( "residual ms" );
			histogram.setYTitle( "picks" );
			histogram.addPaintable( new HistogramPaintable(), 0 );
			JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, tables, histogram );
			split.setResizeWeight( 0.6 );
			JPanel buttons = new JPanel();
			buttons.add( refreshButton );
			refreshButton.addActionListener( this );
			add( split, BorderLayout.CENTER );
			add( buttons, BorderLayout.SOUTH );
			Messenger.singleton().addListener( this );
			refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "Delay-time diagnostics"; }

	public DefaultTableModel stationStatistics(){ return stationModel; }
	public DefaultTableModel runStatistics(){ return runModel; }

	public void refresh()
	{
		try
		{
			stationModel.setRowCount( 0 );
			runModel.setRowCount( 0 );
			// Cleared first, so a closed project or a missing solve leaves all three views empty
			// rather than stale.
			counts = new double[0];
			RefractionSession session = RefractionSession.getInstance();
			if( session.isOpen() )
			{
				// Shot rows come before receiver rows, each in refractor order.
				for( Object[] row : layerStatistics( "shots", session.shotTable() ) ) stationModel.addRow( row );
				for( Object[] row : layerStatistics( "receivers", session.receiverTable() ) ) stationModel.addRow( row );
			}
			DelayTimeSolver solve = DelayTimeManager.getInstance().lastSolve();
			if( solve != null )
			{
				// One row per layer of the run. The crossover of layer n is read from
				// crossovers[n-1], so it is blank for layer 0 or past the end of that array.
				for( int n = 0; n < solve.velocities.length; n++ )
				{
					runModel.addRow( new Object[] { n, format( solve.velocities[n] ), format( solve.anisotropyAzimuth[n] ), format( solve.anisotropyMagnitude[n] ),
							format( solve.rms[n] ), solve.used[n], n > 0 && n - 1 < solve.crossovers.length ? format( solve.crossovers[n - 1] ) : "" } );
				}
				fillHistogram( solve.picks() );
			}
			histogram.zoomToExtents();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// one row per refractor n of the table (DT<n> present): the stations with
	// a result, and the statistics of their results
	//--------------------------------------------------------------------------
	public static ArrayList<Object[]> layerStatistics( String name, Table_Abstract table )
	{
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		// Refractors are scanned from 1 up to the first n whose DT column is missing, so with DT1
		// and DT3 present but DT2 missing, only refractor 1 gets a row.
		for( int n = 1; table.column_indexOfColumn( Pecos.getColNameDT( n ) ) >= 0; n++ )
		{
			int dt = table.column_indexOfColumn( Pecos.getColNameDT( n ) );
			// Vel, Error and Count columns may be absent; their index is then negative and that
			// statistic is skipped.
			int vel = table.column_indexOfColumn( Pecos.getColNameVel( n ) );
			int err = table.column_indexOfColumn( Pecos.getColNameError( n ) );
			int cnt = table.column_indexOfColumn( Pecos.getColNameCount( n ) );
			int stations = 0;
			long picks = 0;
			double sumV = 0.0, sumDt = 0.0, sumErr = 0.0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			int nV = 0, nErr = 0;
			for( int r = 0; r < table.row_count(); r++ )
			{
				double d = table.getDouble( r, dt );
				// a station with a result has its refractor velocity
				if( d == DelayTimeSolver.NO_VALUE || ( vel >= 0 && !( table.getDouble( r, vel ) > 0.0 ) ) ) continue;
				stations++;
				sumDt += d;
				min = Math.min( min, d );
				max = Math.max( max, d );
				// When the Vel column exists, every counted station has passed the
				// positive-velocity test above, so nV equals stations.
				if( vel >= 0 ){ sumV += table.getDouble( r, vel ); nV++; }
				// Only stations with an error value enter this mean, so nErr may be smaller than
				// stations.
				if( err >= 0 && table.getDouble( r, err ) != DelayTimeSolver.NO_VALUE ){ sumErr += table.getDouble( r, err ); nErr++; }
				// The per-station counts are rounded before summing, so the sum is a whole number.
				if( cnt >= 0 ) picks += Math.round( table.getDouble( r, cnt ) );
			}
			// Cells with nothing counted are blank, so the MAX_VALUE start values of min and max
			// are never shown.
			rows.add( new Object[] { name, n, stations, nV > 0 ? format( sumV / nV ) : "", stations > 0 ? format( sumDt / stations ) : "",
					stations > 0 ? format( min ) : "", stations > 0 ? format( max ) : "", nErr > 0 ? format( sumErr / nErr ) : "", picks } );
		}
		return rows;
	}

	protected static String format( double value )
	{
		// NO_VALUE and NaN become blank cells; other values get two decimals with a dot as the
		// decimal mark.
		return value == DelayTimeSolver.NO_VALUE || Double.isNaN( value ) ? "" : String.format( Locale.ROOT, "%.2f", value );
	}

	// the residuals of the picks used, in bins of BIN ms
	protected void fillHistogram( ArrayList<DelayTimeSolver.Pick> picks )
	{
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for( DelayTimeSolver.Pick p : picks )
		{
			// Only used picks count: those not rejected and with a branch of 0 or more.
			if( p.rejected || p.branch < 0 ) continue;
			min = Math.min( min, p.residual );
			max = Math.max( max, p.residual );
		}
		// min > max means no pick was used; counts stays the empty array set by refresh.
		if( min > max ) return;
		// With residuals from -2.3 to 1.7, firstBin is -3 and there are (int) 4.7 + 1 = 5 bins; a
		// residual of 1.7 falls in bin (int) 4.7 = 4.
		firstBin = Math.floor( min / BIN ) * BIN;
		counts = new double[(int) ( ( max - firstBin ) / BIN ) + 1];
		// Uses the same filter as the min/max scan, so every index lies inside the array.
		for( DelayTimeSolver.Pick p : picks ) if( !p.rejected && p.branch >= 0 ) counts[(int) ( ( p.residual - firstBin ) / BIN )]++;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == refreshButton ) refresh();
	}

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		if( message == Messenger.Message.ColumnsModified ) refresh();
	}

	protected class HistogramPaintable implements Paintable
	{
		@Override
		public void paint( Graphics2D g, ChartTrack t, int mode )
		{
			g.setColor( new Color( 70, 110, 200 ) );
			for( int i = 0; i < counts.length; i++ )
			{
				if( counts[i] <= 0 ) continue;
				int x0 = t.toPixelX( firstBin + i * BIN ), x1 = t.toPixelX( firstBin + ( i + 1 ) * BIN );
				int y0 = t.toPixelY( 0.0 ), y1 = t.toPixelY( counts[i] );
				// Narrows each bar by one pixel, keeping at least one, to leave a gap between
				// bars. min and abs keep the rectangle valid when pixel y grows downward.
				g.fillRect( Math.min( x0, x1 ), Math.min( y0, y1 ), Math.max( 1, Math.abs( x1 - x0 ) - 1 ), Math.abs( y1 - y0 ) );
			}
		}

		@Override
		public Rectangle2D worldBounds( int mode )
		{
			if( counts.length == 0 ) return null;
			// The height is never below one pick, so the vertical range is never zero.
			double top = 1.0;
			for( double c : counts ) top = Math.max( top, c );
			// The x range spans every bin from firstBin to the end of the last bin.
			return new Rectangle2D.Double( firstBin, 0.0, counts.length * BIN, top );
		}
	}
}

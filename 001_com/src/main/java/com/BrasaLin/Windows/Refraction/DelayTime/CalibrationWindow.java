/*
 * Plots each first-break pick as a small square at (offset, time), coloured by its branch, under a
 * red curve of the layered model's first-arrival time, with a table of the model's layers below.
 * refresh takes the picks from the manager's last solve. If there is none and a project is open,
 * it collects the picks itself and assigns their branches from the current zones. It then refills
 * the layer table from the session's model. The painter reads only the picks, model and maxOffset
 * fields, so the chart reflects whatever the last refresh left there.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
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

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// The picks against offset with the travel times of the flat-layer model of
// the solution (its layer velocities and mean thicknesses):
//     t(x) = min( x / v0, x / v1 + 2 delay1, x / v2 + 2 delay2, ... )  (ms)
// each pick coloured by its branch (grey when rejected), and per layer the
// velocity, the intercept time (2 delays) and the crossover offset at which
// its branch arrives first.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class CalibrationWindow extends JPanel implements ApplicationFrame2, ActionListener, Messenger.Listener
{
	/**
	 * Headers of the layer table; each row that refresh adds follows this order.
	 */
	public static final String[] COLUMNS = { "layer", "velocity", "intercept ms", "crossover" };
	/**
	 * Branch colours repeat by the branch index modulo six, so branch 7 is drawn in the same green
	 * as branch 1.
	 */
	protected static final Color[] BRANCH_COLORS = { Color.BLUE, new Color( 0, 150, 0 ), Color.MAGENTA, Color.ORANGE, Color.CYAN, Color.PINK };

	protected final ChartTrack chart = new ChartTrack();
	protected final DefaultTableModel layerModel = new DefaultTableModel( COLUMNS, 0 );
	protected final JButton refreshButton = new JButton( "Refresh" );
	/**
	 * A placeholder until refresh replaces it with the session's delay-time model.
	 */
	protected DelayTimeModel model = new DelayTimeModel();
	/** offset, time, branch (-1 outside, -2 rejected) of each pick */
	protected double[][] picks = new double[0][];
	/**
	 * The largest pick offset; while it is 0.0, the model curve is not drawn.
	 */
	protected double maxOffset = 0.0;

	public CalibrationWindow()
	{
		super( new BorderLayout() );
		try
		{
			chart.setXTitle( "offset" );
			chart.setYTitle( "time ms" );
			chart.addPaintable( new TimeOffsetPaintable(), 0 );
			JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, chart, new JScrollPane( new JTable( layerModel ) ) );
			// The chart gets 80% of any extra height when the split pane is resized.
			split.setResizeWeight( 0.8 );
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
	public String getTitle(){ return "Delay-time calibration"; }

	public DelayTimeModel getModel(){ return model; }
	public DefaultTableModel layerTable(){ return layerModel; }

	//--------------------------------------------------------------------------
	// the picks of the last run (or of the trace table, by the zones of the
	// solution) and the model
	//--------------------------------------------------------------------------
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			model = RefractionSession.getDelayTimeModel();
			ArrayList<double[]> list = new ArrayList<double[]>();
			// Reset before the scan so offsets from an earlier refresh cannot stretch the model
			// curve.
			maxOffset = 0.0;
			DelayTimeSolver solve = DelayTimeManager.getInstance().lastSolve();
			if( solve == null && session.isOpen() )
			{
				// A failed collection leaves solve null, so the chart shows no picks instead of
				// the whole refresh failing.
				try{ solve = DelayTimeManager.getInstance().collect( session ); }
				catch( Exception e ){ solve = null; }
				if( solve != null )
				{
					DelayTimeData zones = DelayTimeManager.getInstance().getCurrent();
					// getZone's result minus one becomes the branch index, so a zone of 0 gives
					// -1, which is drawn grey.
					for( DelayTimeSolver.Pick p : solve.picks() ) p.branch = zones.getZone( p.midX, p.midY, p.offset ) - 1;
				}
			}
			if( solve != null )
			{
				for( DelayTimeSolver.Pick p : solve.picks() )
				{
					// Rejected picks are stored as branch -2 regardless of their window, so both
					// -1 and -2 fall into the grey case of the painter.
					list.add( new double[] { p.offset, p.time, p.rejected ? -2 : p.branch } );
					maxOffset = Math.max( maxOffset, p.offset );
				}
			}
			// The painter iterates this array, so it is replaced as a whole rather than filled in
			// place.
			picks = list.toArray( new double[0][] );
			layerModel.setRowCount( 0 );
			// Adds one row per layer from 0 up to layerCount, stopping at the first velocity that
			// is not positive.
			for( int n = 0; n <= model.layerCount && model.velocities[n] > 0.0; n++ )
			{
				double intercept = 2.0 * model.delayTime( n );
				String crossover = "";
				// A crossover exists only when a layer is faster than the one above it; otherwise
				// the cell stays blank.
				if( n > 0 && model.velocities[n - 1] > 0.0 && model.velocities[n] > model.velocities[n - 1] )
				{
					// where x / v(n-1) + 2 delay(n-1) = x / vn + 2 delay(n)
					double a = 1000.0 / model.velocities[n - 1] - 1000.0 / model.velocities[n];
					// x = (intercept(n) - intercept(n-1)) / a. With v0 = 500, v1 = 2000 and delays
					// of 0 and 10 ms, the intercept is 20 ms and a = 2 - 0.5 = 1.5, so the
					// crossover is at 13.3.
					crossover = String.format( Locale.ROOT, "%.1f", ( intercept - 2.0 * model.delayTime( n - 1 ) ) / a );
				}
				layerModel.addRow( new Object[] { n, String.format( Locale.ROOT, "%.1f", model.velocities[n] ), String.format( Locale.ROOT, "%.2f", intercept ), crossover } );
			}
			// Refits the axes to the new picks.
			chart.zoomToExtents();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the first arrival of the model at the offset, ms
	public double modelTime( double offset )
	{
		// If layer 0 has no positive velocity, the loop breaks at once and MAX_VALUE is returned.
		double best = Double.MAX_VALUE;
		for( int n = 0; n <= model.layerCount && n < model.velocities.length; n++ )
		{
			if( !( model.velocities[n] > 0.0 ) ) break;
			// At offset 100, with v0 = 500 and v1 = 2000 and delay1 = 10 ms, the direct wave takes
			// 200 ms and the refraction 50 + 20 = 70 ms, so 70 is returned.
			best = Math.min( best, 1000.0 * offset / model.velocities[n] + 2.0 * model.delayTime( n ) );
		}
		return best;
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

	protected class TimeOffsetPaintable implements Paintable
	{
		@Override
		public void paint( Graphics2D g, ChartTrack t, int mode )
		{
			for( double[] p : picks )
			{
				int b = (int) p[2];
				g.setColor( b < 0 ? Color.LIGHT_GRAY : BRANCH_COLORS[b % BRANCH_COLORS.length] );
				g.fillRect( t.toPixelX( p[0] ) - 1, t.toPixelY( p[1] ) - 1, 3, 3 );
			}
			// No curve is drawn without a surface-layer velocity or at least one pick at a
			// positive offset.
			if( !( model.velocities[0] > 0.0 ) || !( maxOffset > 0.0 ) ) return;
			g.setColor( Color.RED );
			g.setStroke( new BasicStroke( 2.0f ) );
			// The curve is 200 straight segments at evenly spaced offsets from 0 to maxOffset.
			int steps = 200, px = 0, py = 0;
			for( int s = 0; s <= steps; s++ )
			{
				double x = maxOffset * s / steps;
				int qx = t.toPixelX( x ), qy = t.toPixelY( modelTime( x ) );
				// The first sample only sets the starting point of the line.
				if( s > 0 ) g.drawLine( px, py, qx, qy );
				px = qx;
				py = qy;
			}
		}

		@Override
		public Rectangle2D worldBounds( int mode )
		{
			if( picks.length == 0 ) return null;
			// The bounds start at the origin, so zero offset and zero time are always inside them.
			Rectangle2D r = new Rectangle2D.Double( 0.0, 0.0, 0.0, 0.0 );
			for( double[] p : picks ) r.add( p[0], p[1] );
			return r;
		}
	}
}

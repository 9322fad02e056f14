/*
 * Compares interactive picks with eikonal travel times. For the location selected in the combo,
 * the left chart plots the picked times against absolute offset next to the model's times. The
 * right chart plots the model's velocity column below the location. setModel runs from the
 * constructor when the session's current model is an EikonalModel, or on an EikonalModelChanged
 * message; it refills the location list and then refreshes. modelTimes sets the model's source at
 * a location and queries times at the pick offsets. squaredResiduals and misfit build on it, and
 * refresh sums their results over every location for the overall rms, so each refresh recomputes
 * times for all locations.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Eikonal2D.EikonalModel;
import com.BrasaLin.Refraction.Tomography.VelocityVolume;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Paintables.BlankPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// The eikonal model of the interactive picks (EikonalModelChanged): for a
// location of the pick model, its picks against the eikonal travel times
// of the model from a source at the location (time against offset), and
// the velocity column of the model below it (velocity against elevation);
// the rms misfit of the location's picks and of all picks.
//------------------------------------------------------------------------------
public class EikonalPanel extends LinearLayoutWidget implements ApplicationFrame2, Messenger.Listener, ActionListener
{
	//--------------------------------------------------------------------------
	// a line through points in world coordinates, with a square at each
	// point when markers
	//--------------------------------------------------------------------------
	public static class Curve implements Paintable
	{
		/**
		 * paint and worldBounds index y by x's length, so y needs at least as many entries as x.
		 */
		public final double[] x, y;
		public final Color color;
		public final boolean markers;

		public Curve( double[] x, double[] y, Color color, boolean markers )
		{
			this.x = x;
			this.y = y;
			this.color = color;
			this.markers = markers;
		}

		@Override
		public void paint( Graphics2D g, ChartTrack track, int mode )
		{
			g.setColor( color );
			// Holds the previous point's pixel position so each segment joins it to the current
			// point.
			int px = 0, py = 0;
			for( int i = 0; i < x.length; i++ )
			{
				int qx = track.toPixelX( x[i] ), qy = track.toPixelY( y[i] );
				// In marker mode only squares are drawn, with no connecting line.
				if( markers ) g.fillRect( qx - 3, qy - 3, 7, 7 );
				else if( i > 0 ) g.drawLine( px, py, qx, qy );
				px = qx;
				py = qy;
			}
		}

		@Override
		public Rectangle2D worldBounds( int mode )
		{
			// An empty curve contributes no bounds.
			if( x.length < 1 ) return null;
			Rectangle2D.Double r = new Rectangle2D.Double( x[0], y[0], 0.0, 0.0 );
			for( int i = 1; i < x.length; i++ ) r.add( x[i], y[i] );
			return r;
		}
	}

	/**
	 * Stays null until setModel runs; refresh and modelTimes then draw or compute nothing.
	 */
	protected EikonalModel model = null;
	protected JComboBox<String> locationCombo = new JComboBox<String>();
	protected JLabel nameLabel = new JLabel( " " );
	protected JLabel misfitLabel = new JLabel( " " );
	protected BasemapCanvas timeView = new BasemapCanvas( false );
	protected BasemapCanvas velocityView = new BasemapCanvas( false );
	/**
	 * Set while the combo is refilled: removeAllItems and addItem fire action events that must not
	 * trigger a refresh part-way through.
	 */
	protected boolean updating = false;

	public EikonalPanel()
	{
		super( Direction.Vertical, 3, null );
		try
		{
			LinearLayoutWidget top = createHorizontal( 6, null, 0 );
			top.addComponent( nameLabel, 0 );
			top.addComponent( new JLabel( "Location" ), 0 );
			top.addComponent( locationCombo, 2 );
			top.addComponent( misfitLabel, 3 );
			locationCombo.addActionListener( this );
			timeView.setXAxisTitle( "Offset" );
			timeView.setYAxisTitle( "Time (ms)" );
			velocityView.setXAxisTitle( "Velocity" );
			velocityView.setYAxisTitle( "Elevation" );
			JSplitPane charts = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, timeView, velocityView );
			// Gives the time chart 60% of any extra width.
			charts.setResizeWeight( 0.6 );
			addComponent( charts, 10 );
			Messenger.singleton().addListener( this );
			// A panel opened after a model run shows that model straight away.
			Object current = RefractionSession.getInstance().getCurrentModel();
			if( current instanceof EikonalModel ) setModel( (EikonalModel) current );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "Eikonal model"; }

	public EikonalModel getModel(){ return model; }

	//--------------------------------------------------------------------------
	// the model shown: the locations of the pick model are listed again
	//--------------------------------------------------------------------------
	public void setModel( EikonalModel model )
	{
		try
		{
			this.model = model;
			// Shows only the last path element of the model's name.
			nameLabel.setText( model == null ? " " : new java.io.File( model.name() ).getName() );
			updating = true;
			locationCombo.removeAllItems();
			PickModel picks = RefractionSession.getInstance().getPickModel();
			for( int i = 0; i < picks.locationCount(); i++ )
			{
				PickModel.Location l = picks.location( i );
				// Locale.ROOT keeps '.' as the decimal separator whatever the default locale.
				locationCombo.addItem( String.format( Locale.ROOT, "%.1f, %.1f (%d picks)", l.x, l.y, l.picks.pickCount() ) );
			}
			updating = false;
			if( locationCombo.getItemCount() > 0 ) locationCombo.setSelectedIndex( 0 );
			// Also runs when there are no locations, which clears the charts and the misfit label.
			refresh();
		}
		catch( Exception e )
		{
			// Cleared on failure too; otherwise later combo selections would never refresh.
			updating = false;
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// the eikonal times (ms) of the model at the offsets of a location's
	// picks, from a source at the location on the model's surface; NaN
	// where the model gives none
	//--------------------------------------------------------------------------
	public double[] modelTimes( int location )
	{
		// The location must be a valid index of the session's pick model; it is not checked here.
		PickModel.Location l = RefractionSession.getInstance().getPickModel().location( location );
		int n = l.picks.pickCount();
		double[] t = new double[n];
		Arrays.fill( t, Double.NaN );
		// Without a valid model, or with no picks, every entry stays NaN.
		if( model == null || !model.isValid() || n < 1 ) return t;
		double top = model.volume().top(), maxOffset = 0.0;
		// The largest absolute pick offset goes to setSource together with the location and the
		// model's top elevation.
		for( int k = 0; k < n; k++ ) maxOffset = Math.max( maxOffset, Math.abs( l.picks.offset( k ) ) );
		model.setSource( location, l.x, l.y, top, 0.0, maxOffset );
		for( int k = 0; k < n; k++ )
		{
			// Each receiver is placed |offset| along x from the location, at the same y and at the
			// top. For example, offsets −50 and +50 both query the point x + 50.
			float time = model.travelTime( location, l.x + Math.abs( l.picks.offset( k ) ), l.y, top );
			// Times at or above NO_TIME count as no time and stay NaN.
			if( time < EikonalModel.NO_TIME ) t[k] = time;
		}
		return t;
	}

	// the rms difference (ms) of the picks of a location and the model's times; NaN when none compare
	public double misfit( int location )
	{
		double[] s = squaredResiduals( location );
		// Example: residuals of 3 and 4 ms give s = [25, 2], so the misfit is √12.5 ≈ 3.54 ms.
		return s[1] > 0 ? Math.sqrt( s[0] / s[1] ) : Double.NaN;
	}

	// the sum of the squared differences (ms) of a location's picks and the model's times, and how many compare
	protected double[] squaredResiduals( int location )
	{
		PickModel.Location l = RefractionSession.getInstance().getPickModel().location( location );
		double[] t = modelTimes( location );
		double[] s = new double[2];
		for( int k = 0; k < t.length; k++ )
		{
			// Picks without a model time are skipped both in the sum and in the count.
			if( Double.isNaN( t[k] ) ) continue;
			double r = l.picks.time( k ) - t[k];
			s[0] += r * r;
			s[1]++;
		}
		return s;
	}

	//--------------------------------------------------------------------------
	// the charts and the misfits of the selected location
	//--------------------------------------------------------------------------
	public void refresh()
	{
		try
		{
			ChartTrack times = timeView.track(), velocities = velocityView.track();
			// Both charts are rebuilt from scratch; the frame paintable is shared by the two
			// tracks.
			times.clearPaintables();
			velocities.clearPaintables();
			BlankPaintable frame = new BlankPaintable();
			frame.drawFrame = true;
			times.addPaintable( frame, 0 );
			velocities.addPaintable( frame, 0 );
			int location = locationCombo.getSelectedIndex();
			PickModel picks = RefractionSession.getInstance().getPickModel();
			misfitLabel.setText( " " );
			// getSelectedIndex is −1 when the list is empty, which leaves the charts with only
			// their frames.
			if( model != null && model.isValid() && location >= 0 && location < picks.locationCount() )
			{
				PickModel.Location l = picks.location( location );
				int n = l.picks.pickCount();
				double[] offsets = new double[n], picked = new double[n];
				for( int k = 0; k < n; k++ )
				{
					offsets[k] = Math.abs( l.picks.offset( k ) );
					picked[k] = l.picks.time( k );
				}
				double[] modelled = modelTimes( location );
				// Sorting indices by offset makes the model-time line run left to right. The pick
				// markers are drawn in their stored order, since squares need no ordering.
				Integer[] order = new Integer[n];
				for( int k = 0; k < n; k++ ) order[k] = k;
				Arrays.sort( order, ( a, b ) -> Double.compare( offsets[a], offsets[b] ) );
				double[] cx = new double[n], ct = new double[n];
				int m = 0;
				for( int k : order )
				{
					// Picks without a model time are dropped; m counts those kept, and the arrays
					// are trimmed to m below.
					if( Double.isNaN( modelled[k] ) ) continue;
					cx[m] = offsets[k];
					ct[m++] = modelled[k];
				}
				times.addPaintable( new Curve( offsets, picked, Color.BLUE, true ), 1 );
				times.addPaintable( new Curve( Arrays.copyOf( cx, m ), Arrays.copyOf( ct, m ), Color.RED, false ), 2 );

				VelocityVolume volume = model.volume();
				// Entry k of the column is paired with the depth volume.z(k).
				double[] column = volume.column( l.x, l.y );
				double[] vx = new double[column.length], vz = new double[column.length];
				for( int k = 0; k < column.length; k++ )
				{
					vx[k] = column[k];
					vz[k] = volume.z( k );
				}
				velocities.addPaintable( new Curve( vx, vz, Color.BLACK, false ), 1 );

				double all = 0.0;
				int counted = 0;
				// The overall rms pools squared residuals, so each location weighs by its number
				// of compared picks. Example: location A with one residual of 10 ms gives [100,
				// 1], and location B with three residuals of 2 ms gives [12, 3]. The pooled rms is
				// √(112/4) ≈ 5.29 ms, not the mean of the two locations' rms values.
				for( int i = 0; i < picks.locationCount(); i++ )
				{
					double[] s = squaredResiduals( i );
					all += s[0];
					counted += (int) s[1];
				}
				misfitLabel.setText( String.format( Locale.ROOT, "rms %.2f ms here, %.2f ms over all picks", misfit( location ),
						counted > 0 ? Math.sqrt( all / counted ) : Double.NaN ) );
			}
			// Render modes are set on every refresh: Inverted for the time chart and Normal for
			// the velocity chart.
			times.settings().setRenderMode( PaintModes.RenderMode.Inverted );
			velocities.settings().setRenderMode( PaintModes.RenderMode.Normal );
			// Extents are reset after the paintables change, so the zoom fits the new curves.
			times.resetExtents();
			velocities.resetExtents();
			times.zoomToExtents();
			velocities.zoomToExtents();
			times.updateView();
			velocities.updateView();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// Selections made while the list is being refilled are ignored.
		if( e.getSource() == locationCombo && !updating ) refresh();
	}

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		// Other messages, and data that is not an EikonalModel (null included), leave the panel as
		// it is.
		if( message == Messenger.Message.EikonalModelChanged && data instanceof EikonalModel ) setModel( (EikonalModel) data );
	}
}

/*
 * Shows a delay-time model on a basemap canvas. refresh() rebuilds the canvas track's layers each
 * time the model or the profile list changes: the session's polygon set first, then one
 * StationPaintable for the model's stations, then one map line per profile entry when showEntries
 * is on. The StationPaintable reads the model field each time it paints, so setModel only has to
 * swap the reference and refresh. Station colours come from stationValue, scaled between the
 * smallest and largest known value of the current model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JPanel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Modes.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// A map of a delay-time model: the project polygon and the model's stations
// (shots as squares, receivers as dots), with the lines of the profiles
// (showEntries) and the stations coloured by the first refractor's depth
// below the surface, or its delay time when the delay-time displays show
// delay times (showValues).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class ModelViewPanel extends JPanel
{
	/**
	 * Its track holds the layers that refresh() installs, and it is the panel's only child,
	 * filling the centre.
	 */
	public final BasemapCanvas viewPanel = new BasemapCanvas( true );
	protected final boolean showEntries;
	protected final boolean showValues;
	/**
	 * Null until setModel is called; while null, the stations layer paints nothing and reports no
	 * bounds.
	 */
	protected DelayModel model = null;
	/**
	 * Never null: setEntries swaps a null list for an empty one, so refresh can always iterate it.
	 */
	protected ArrayList<ModelEntry> entries = new ArrayList<ModelEntry>();
	/**
	 * One instance is reused across refreshes; it reads the model on every paint, so it needs no
	 * rebuild when the model changes.
	 */
	protected final StationPaintable stations = new StationPaintable();

	public ModelViewPanel( boolean showEntries, boolean showValues )
	{
		super( new BorderLayout() );
		this.showEntries = showEntries;
		this.showValues = showValues;
		try
		{
			viewPanel.getTrack().getSettings().setRenderMode( RenderMode.Basemap );
			viewPanel.setStatusVisible( true );
			add( viewPanel, BorderLayout.CENTER );
		}
		catch( Exception e )
		{
			// A failure while setting up the canvas is passed to ExceptionMonitor, and
			// construction still finishes.
			ExceptionMonitor.add( e );
		}
	}

	public DelayModel getModel(){ return model; }

	public void setModel( DelayModel model )
	{
		this.model = model;
		refresh();
	}

	public void setEntries( ArrayList<ModelEntry> entries )
	{
		this.entries = entries == null ? new ArrayList<ModelEntry>() : entries;
		refresh();
	}

	/** the layers again (after the polygon, the model or the profiles changed) */
	public void refresh()
	{
		try
		{
			ChartTrack track = viewPanel.getTrack();
			// An empty track means nothing has been shown yet, so only then does it zoom to the
			// extents; otherwise the current view is saved before clearing, so a refresh keeps the
			// user's pan and zoom.
			boolean first = track.getPaintables().isEmpty();
			if( !first ) track.saveView();
			track.clearPaintables();
			track.addPaintable( RefractionSession.getInstance().getPolygonSet(), 0 );
			track.addPaintable( stations, 0 );
			// Profile lines are rebuilt from the current entries list on every refresh, and only
			// when showEntries is set.
			if( showEntries ) for( ModelEntry e : entries ) track.addPaintable( e.mapLine(), 0 );
			if( first ) track.zoomToExtents();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the value a station is coloured by: depth of refractor 1, or its delay
	protected static double stationValue( DelayTimeResult.Station s )
	{
		// Fewer than two layers means there is no refractor 1, so the station gets NO_VALUE and is
		// drawn grey.
		if( s.elevation.length < 2 ) return DelayTimeResult.NO_VALUE;
		if( SharedApplicationData.j ) return s.delay[1];
		// Depth is the surface minus the refractor top: a surface at 120.0 and refractor 1 at
		// 112.5 give 7.5. A missing elevation on either gives NO_VALUE.
		return s.elevation[0] == DelayTimeResult.NO_VALUE || s.elevation[1] == DelayTimeResult.NO_VALUE ? DelayTimeResult.NO_VALUE : s.elevation[0] - s.elevation[1];
	}

	protected class StationPaintable implements Paintable
	{
		@Override
		public void paint( Graphics2D g, ChartTrack track, int mode )
		{
			if( model == null ) return;
			// The first pass finds the range of known values only. With showValues off, both
			// bounds keep their start values and every station is drawn grey.
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			if( showValues )
			{
				for( DelayTimeResult.Station s : model.getResult().stations() )
				{
					double v = stationValue( s );
					if( v == DelayTimeResult.NO_VALUE ) continue;
					min = Math.min( min, v );
					max = Math.max( max, v );
				}
			}
			for( DelayTimeResult.Station s : model.getResult().stations() )
			{
				double v = showValues ? stationValue( s ) : DelayTimeResult.NO_VALUE;
				// Each value is scaled to 0..1 within the range, so values 2, 5 and 8 give 0, 0.5
				// and 1. When all known values are equal (max not above min), the middle of the
				// scale is used, which avoids a division by zero.
				g.setColor( v == DelayTimeResult.NO_VALUE ? Color.GRAY : ChartTrack.scaleColor( max > min ? ( v - min ) / ( max - min ) : 0.5 ) );
				int x = track.toPixelX( s.x ), y = track.toPixelY( s.y );
				// Shots are drawn as 6-pixel squares and receivers as 5-pixel dots, both roughly
				// centred on the station's pixel.
				if( s.shot ) g.fillRect( x - 3, y - 3, 6, 6 );
				else g.fillOval( x - 2, y - 2, 5, 5 );
			}
		}

		@Override
		public Rectangle2D worldBounds( int mode )
		{
			// Returns null when there is no model or no stations. Otherwise the box grows from the
			// first station's point to cover every station, so a single station gives a zero-size
			// box.
			if( model == null || model.getResult().stations().isEmpty() ) return null;
			Rectangle2D r = null;
			for( DelayTimeResult.Station s : model.getResult().stations() )
			{
				if( r == null ) r = new Rectangle2D.Double( s.x, s.y, 0.0, 0.0 );
				else r.add( s.x, s.y );
			}
			return r;
		}

		@Override
		public String legendText()
		{
			// There is no legend without values; the text follows the same SharedApplicationData.j
			// switch as stationValue.
			if( !showValues || model == null ) return null;
			return SharedApplicationData.j ? "Refractor 1 delay ms" : "Refractor 1 depth";
		}
	}
}

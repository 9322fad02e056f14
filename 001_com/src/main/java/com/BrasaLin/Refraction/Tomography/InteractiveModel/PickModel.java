package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// The locations of the interactive tomography: map points, each with its
// velocity estimate, a length (the elevation or depth of the location's
// model) and the picks made on its gather. Adding a location where one is
// already makes that one active; picks go into the active location. On a
// map the locations are circles, filled when they hold picks, the active one red.
//------------------------------------------------------------------------------
public class PickModel implements Paintable
{
	public static class Location
	{
		public final double x, y;
		public double velocity;
		public double elevation;
		public final PickSet picks;

		public Location( double x, double y, double velocity, double elevation, PickSet picks )
		{
			this.x = x;
			this.y = y;
			this.velocity = velocity;
			this.elevation = elevation;
			this.picks = picks;
		}
	}

	/** two locations closer than this are one */
	public double samePosition = 1.0e-3;

	protected final ArrayList<Location> locations = new ArrayList<Location>();
	protected Location active = null;

	// a new pick set of a location
	protected PickSet createPicks()
	{
		return new PickSet();
	}

	//--------------------------------------------------------------------------
	// the location at (x, y) becomes the active one: an existing location
	// there takes the new velocity and elevation
	//--------------------------------------------------------------------------
	public Location addLocation( double x, double y, double velocity, double elevation )
	{
		for( Location l : locations )
		{
			if( Math.hypot( l.x - x, l.y - y ) > samePosition ) continue;
			l.velocity = velocity;
			l.elevation = elevation;
			active = l;
			return l;
		}
		active = new Location( x, y, velocity, elevation, createPicks() );
		locations.add( active );
		return active;
	}

	public Location getActiveLocation(){ return active; }
	public PickSet getActivePicks(){ return active == null ? null : active.picks; }
	public int locationCount(){ return locations.size(); }
	public Location location( int i ){ return locations.get( i ); }

	/** the picks of all locations */
	public int getPickCount()
	{
		int n = 0;
		for( Location l : locations ) n += l.picks.pickCount();
		return n;
	}

	public void preparePicks()
	{
		for( Location l : locations ) l.picks.prepare();
	}

	// after picks were added to the active location
	public void refresh()
	{
		if( active != null ) active.picks.prepare();
	}

	public void reset()
	{
		locations.clear();
		active = null;
	}

	//--------------------------------------------------------------------------
	// removes the locations inside the rectangle of the two corners
	//--------------------------------------------------------------------------
	public void selectRegion( Point2D start, Point2D end )
	{
		if( start == null || end == null ) return;
		double x0 = Math.min( start.getX(), end.getX() ), x1 = Math.max( start.getX(), end.getX() );
		double y0 = Math.min( start.getY(), end.getY() ), y1 = Math.max( start.getY(), end.getY() );
		locations.removeIf( l -> l.x >= x0 && l.x <= x1 && l.y >= y0 && l.y <= y1 );
		if( active != null && !locations.contains( active ) ) active = locations.isEmpty() ? null : locations.get( locations.size() - 1 );
	}

	//--------------------------------------------------------------------------
	// all picks: [0] the absolute offsets, [1] the times (ms)
	//--------------------------------------------------------------------------
	public double[][] allPicks()
	{
		int n = getPickCount();
		double[][] picks = new double[2][n];
		int k = 0;
		for( Location l : locations )
		{
			for( int i = 0; i < l.picks.pickCount(); i++ )
			{
				picks[0][k] = Math.abs( l.picks.offset( i ) );
				picks[1][k] = l.picks.time( i );
				k++;
			}
		}
		return picks;
	}

	//--------------------------------------------------------------------------
	// painting on a map
	//--------------------------------------------------------------------------
	@Override
	public void paint( Graphics2D g, ChartTrack track, int mode )
	{
		for( Location l : locations )
		{
			int x = track.toPixelX( l.x ), y = track.toPixelY( l.y );
			g.setColor( l == active ? Color.RED : Color.BLUE );
			if( l.picks.hasPicks() ) g.fillOval( x - 5, y - 5, 11, 11 );
			else g.drawOval( x - 5, y - 5, 10, 10 );
		}
	}

	@Override
	public Rectangle2D worldBounds( int mode )
	{
		if( locations.isEmpty() ) return null;
		Rectangle2D.Double r = new Rectangle2D.Double( locations.get( 0 ).x, locations.get( 0 ).y, 0.0, 0.0 );
		for( Location l : locations ) r.add( l.x, l.y );
		return r;
	}
}

package com.BrasaLin.Refraction.Tomography;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// First-arrival times on a vertical profile: columns along the profile line
// (distance from its start), rows down from the top elevation. The surface
// runs straight from the start elevation to the end elevation; nodes above
// it are air. The source sits on the surface at the start of the profile.
// Sections for the charts: code 1000 the velocities, 1001 the slownesses
// (ms per unit), 1002 the travel times (ms; NaN where not reached, in the
// air or later than the time limit); the charts paint the section of the
// code they were given, a cell per node, coloured from low to high.
//------------------------------------------------------------------------------
public class EikonalSolver implements Paintable
{
	public static final int VELOCITY = 1000;
	public static final int SLOWNESS = 1001;
	public static final int TRAVEL_TIME = 1002;

	protected final int columns, rows;
	protected double length = 0.0;
	protected double topElevation = 0.0;
	protected double depthStep = 1.0;
	protected final float[][] velocity;
	protected double startElevation = Double.NaN, endElevation = Double.NaN;
	protected double maximumTime = Double.POSITIVE_INFINITY;
	protected FastMarching2D solution = null;

	public EikonalSolver( int columns, int rows )
	{
		this.columns = Math.max( 2, columns );
		this.rows = Math.max( 2, rows );
		velocity = new float[this.rows][this.columns];
	}

	// the profile's length, the elevation of the top row and the row spacing
	public void setGeometry( double length, double topElevation, double depthStep )
	{
		this.length = length;
		this.topElevation = topElevation;
		this.depthStep = depthStep;
		solution = null;
	}

	public int columns(){ return columns; }
	public int rows(){ return rows; }
	public double length(){ return length; }
	public double topElevation(){ return topElevation; }
	public double depthStep(){ return depthStep; }
	public double distanceStep(){ return length / ( columns - 1 ); }
	public double distance( int column ){ return column * distanceStep(); }
	public double elevation( int row ){ return topElevation - row * depthStep; }

	public void setVelocity( int column, int row, float v )
	{
		velocity[row][column] = v;
		solution = null;
	}

	public float velocity( int column, int row ){ return velocity[row][column]; }

	// the surface elevation at the start of the profile, where the source is
	public void setStartElevation( float elevation )
	{
		startElevation = elevation;
		solution = null;
	}

	// the surface elevation at the end of the profile, and the latest time (ms) the sections show
	public void setEndElevation( float elevation, float maxTime )
	{
		endElevation = elevation;
		maximumTime = maxTime > 0.0f ? maxTime : Double.POSITIVE_INFINITY;
		solution = null;
	}

	// the surface elevation at a distance along the profile
	public double surface( double distance )
	{
		double z0 = Double.isNaN( startElevation ) ? topElevation : startElevation;
		double z1 = Double.isNaN( endElevation ) ? z0 : endElevation;
		return length > 0.0 ? z0 + ( z1 - z0 ) * distance / length : z0;
	}

	//--------------------------------------------------------------------------
	// the times from the source at the start of the profile
	//--------------------------------------------------------------------------
	public void solve()
	{
		double dx = distanceStep() > 0.0 ? distanceStep() : 1.0;
		FastMarching2D fm = new FastMarching2D( columns, rows, dx, depthStep );
		for( int i = 0; i < columns; i++ )
		{
			double surface = surface( distance( i ) );
			for( int k = 0; k < rows; k++ )
			{
				boolean air = elevation( k ) > surface + 0.5 * depthStep;
				fm.setVelocity( i, k, air ? 0.0 : velocity[k][i] );
			}
		}
		double z = Math.max( 0.0, ( topElevation - surface( 0.0 ) ) );
		fm.solve( 0.0, Math.min( z, ( rows - 1 ) * depthStep ) );
		solution = fm;
	}

	// the time (ms) at a distance along the profile and an elevation; NaN when not reached
	public double travelTime( double distance, double elevation )
	{
		if( solution == null ) solve();
		double t = solution.timeAt( distance, topElevation - elevation );
		return t == FastMarching2D.NONE ? Double.NaN : 1000.0 * t;
	}

	//--------------------------------------------------------------------------
	// a section [row][column] for the charts
	//--------------------------------------------------------------------------
	public float[][] section( int code )
	{
		float[][] out = new float[rows][columns];
		if( code == TRAVEL_TIME && solution == null ) solve();
		for( int k = 0; k < rows; k++ )
		{
			for( int i = 0; i < columns; i++ )
			{
				float v = velocity[k][i];
				boolean air = elevation( k ) > surface( distance( i ) ) + 0.5 * depthStep;
				if( code == VELOCITY ) out[k][i] = air ? Float.NaN : v;
				else if( code == SLOWNESS ) out[k][i] = air || !( v > 0.0f ) ? Float.NaN : 1000.0f / v;
				else
				{
					double t = solution.time( i, k );
					out[k][i] = air || t == FastMarching2D.NONE || 1000.0 * t > maximumTime ? Float.NaN : (float) ( 1000.0 * t );
				}
			}
		}
		return out;
	}

	//--------------------------------------------------------------------------
	// painting: the section of the mode in world (distance, elevation)
	//--------------------------------------------------------------------------
	@Override
	public void paint( Graphics2D g, ChartTrack track, int mode )
	{
		float[][] values = section( mode == TRAVEL_TIME || mode == SLOWNESS ? mode : VELOCITY );
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for( float[] row : values )
			for( float v : row )
				if( !Float.isNaN( v ) )
				{
					min = Math.min( min, v );
					max = Math.max( max, v );
				}
		if( min > max ) return;
		double range = max > min ? max - min : 1.0;
		double hx = 0.5 * distanceStep(), hz = 0.5 * depthStep;
		for( int k = 0; k < rows; k++ )
		{
			for( int i = 0; i < columns; i++ )
			{
				float v = values[k][i];
				if( Float.isNaN( v ) ) continue;
				int x0 = track.toPixelX( distance( i ) - hx ), x1 = track.toPixelX( distance( i ) + hx );
				int y0 = track.toPixelY( elevation( k ) + hz ), y1 = track.toPixelY( elevation( k ) - hz );
				g.setColor( ChartTrack.scaleColor( ( v - min ) / range ) );
				g.fillRect( Math.min( x0, x1 ), Math.min( y0, y1 ), Math.max( 1, Math.abs( x1 - x0 ) ), Math.max( 1, Math.abs( y1 - y0 ) ) );
			}
		}
	}

	@Override
	public Rectangle2D worldBounds( int mode )
	{
		double bottom = elevation( rows - 1 );
		return new Rectangle2D.Double( 0.0, bottom, Math.max( length, 1.0e-6 ), topElevation - bottom );
	}
}

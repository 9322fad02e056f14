package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// A profile of a delay-time model along the line (x1, y1) - (x2, y2): the
// distance along the line on x and, per layer, the elevation of its top on y
// (the surface and each refractor; the refractors' delay times instead when
// the delay-time displays show delay times, SharedApplicationData.j). The
// stations within the tolerance of the line are taken: projected onto it as
// they are, or, interpolating, the profile is sampled at regular steps with
// the inverse-square-distance mean of the stations within the tolerance of
// each sample. As a paintable it draws the profile; mapLine() draws the line
// on a map.
//------------------------------------------------------------------------------
public class ModelEntry implements Paintable
{
	public static final double NO_VALUE = DelayTimeResult.NO_VALUE;
	public static final int SAMPLES = 101;
	protected static final Color[] COLORS = { Color.RED, new Color( 0, 150, 0 ), Color.BLUE, Color.MAGENTA };

	public double x1, y1, x2, y2;
	/** the stations used are marked */
	public boolean showStations = true;
	protected final int index;
	protected double[] distance = new double[0];
	protected double[][] values = new double[0][];
	protected double[] stationDistance = new double[0];
	protected Color[] layerColors = new Color[0];
	protected boolean delays = false;
	protected boolean defined = false;

	public ModelEntry( int index )
	{
		this.index = index;
	}

	public int getIndex(){ return index; }
	public Color getColor(){ return COLORS[index % COLORS.length]; }
	public boolean isDefined(){ return defined; }
	public boolean showsDelays(){ return delays; }
	public double[] distances(){ return distance; }
	public double[] values( int layer ){ return values[layer]; }
	public int layerCount(){ return values.length; }
	public int stationCount(){ return stationDistance.length; }

	//--------------------------------------------------------------------------
	// the profile of the model along the line
	//--------------------------------------------------------------------------
	public void compute( DelayModel model, double x1, double y1, double x2, double y2, boolean interpolate, double tolerance )
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		delays = SharedApplicationData.j;
		double dx = x2 - x1, dy = y2 - y1, length = Math.sqrt( dx * dx + dy * dy );
		defined = false;
		distance = new double[0];
		stationDistance = new double[0];
		int layers = model == null ? 0 : model.getLayerCount();
		values = new double[layers][0];
		layerColors = new Color[layers];
		for( int n = 0; n < layers; n++ ) layerColors[n] = model.getCurve( n ).getColor();
		if( model == null || !( length > 0.0 ) ) return;

		// the stations near the line, by their distance along it
		ArrayList<DelayTimeResult.Station> near = new ArrayList<DelayTimeResult.Station>();
		ArrayList<Double> along = new ArrayList<Double>();
		for( DelayTimeResult.Station s : model.getResult().stations() )
		{
			double t = ( ( s.x - x1 ) * dx + ( s.y - y1 ) * dy ) / ( length * length );
			if( t < 0.0 || t > 1.0 ) continue;
			double off = Math.abs( ( s.x - x1 ) * dy - ( s.y - y1 ) * dx ) / length;
			if( off > tolerance ) continue;
			near.add( s );
			along.add( t * length );
		}
		Integer[] order = new Integer[near.size()];
		for( int i = 0; i < order.length; i++ ) order[i] = i;
		Arrays.sort( order, ( a, b ) -> Double.compare( along.get( a ), along.get( b ) ) );
		stationDistance = new double[order.length];
		for( int i = 0; i < order.length; i++ ) stationDistance[i] = along.get( order[i] );
		if( order.length == 0 ) return;

		if( !interpolate )
		{
			distance = stationDistance.clone();
			for( int n = 0; n < layers; n++ )
			{
				values[n] = new double[order.length];
				for( int i = 0; i < order.length; i++ ) values[n][i] = value( near.get( order[i] ), n );
			}
		}
		else
		{
			distance = new double[SAMPLES];
			for( int n = 0; n < layers; n++ ) values[n] = new double[SAMPLES];
			for( int k = 0; k < SAMPLES; k++ )
			{
				double f = (double) k / ( SAMPLES - 1 ), px = x1 + f * dx, py = y1 + f * dy;
				distance[k] = f * length;
				for( int n = 0; n < layers; n++ ) values[n][k] = interpolate( model.getResult().stations(), n, px, py, tolerance );
			}
		}
		defined = true;
	}

	// the inverse-square-distance mean of the layer value of the stations within the radius
	protected double interpolate( ArrayList<DelayTimeResult.Station> stations, int layer, double px, double py, double radius )
	{
		double sum = 0.0, weights = 0.0;
		for( DelayTimeResult.Station s : stations )
		{
			double d2 = ( s.x - px ) * ( s.x - px ) + ( s.y - py ) * ( s.y - py );
			if( d2 > radius * radius ) continue;
			double v = value( s, layer );
			if( v == NO_VALUE ) continue;
			if( d2 < 1.0e-12 ) return v;
			sum += v / d2;
			weights += 1.0 / d2;
		}
		return weights > 0.0 ? sum / weights : NO_VALUE;
	}

	protected double value( DelayTimeResult.Station s, int layer )
	{
		return delays ? ( layer > 0 ? s.delay[layer] : NO_VALUE ) : s.elevation[layer];
	}

	/** the profile value of the layer at the distance along the line (linear between points); NO_VALUE outside */
	public double valueAt( int layer, double at )
	{
		if( !defined || layer < 0 || layer >= values.length ) return NO_VALUE;
		double[] v = values[layer];
		for( int i = 0; i + 1 < distance.length; i++ )
		{
			if( at < distance[i] || at > distance[i + 1] ) continue;
			if( v[i] == NO_VALUE || v[i + 1] == NO_VALUE ) return NO_VALUE;
			double w = distance[i + 1] > distance[i] ? ( at - distance[i] ) / ( distance[i + 1] - distance[i] ) : 0.0;
			return v[i] + w * ( v[i + 1] - v[i] );
		}
		return distance.length == 1 && Math.abs( at - distance[0] ) < 1.0e-9 ? v[0] : NO_VALUE;
	}

	//--------------------------------------------------------------------------
	// the profile
	//--------------------------------------------------------------------------
	@Override
	public void paint( Graphics2D g, ChartTrack track, int mode )
	{
		if( !defined ) return;
		g.setStroke( new BasicStroke( 2.0f ) );
		for( int n = delays ? 1 : 0; n < values.length; n++ )
		{
			g.setColor( layerColors[n] );
			int px = 0, py = 0;
			boolean started = false;
			for( int i = 0; i < distance.length; i++ )
			{
				if( values[n][i] == NO_VALUE )
				{
					started = false;
					continue;
				}
				int x = track.toPixelX( distance[i] ), y = track.toPixelY( values[n][i] );
				if( started ) g.drawLine( px, py, x, y );
				px = x;
				py = y;
				started = true;
			}
		}
		if( !showStations ) return;
		g.setColor( Color.DARK_GRAY );
		Rectangle2D view = track.currentView();
		for( double d : stationDistance )
		{
			int x = track.toPixelX( d ), y = track.toPixelY( view.getMinY() );
			g.drawLine( x, y, x, y - 6 );
		}
	}

	@Override
	public Rectangle2D worldBounds( int mode )
	{
		if( !defined ) return null;
		Rectangle2D r = null;
		for( int n = delays ? 1 : 0; n < values.length; n++ )
		{
			for( int i = 0; i < distance.length; i++ )
			{
				if( values[n][i] == NO_VALUE ) continue;
				if( r == null ) r = new Rectangle2D.Double( distance[i], values[n][i], 0.0, 0.0 );
				else r.add( distance[i], values[n][i] );
			}
		}
		return r;
	}

	@Override
	public String legendText()
	{
		return "Profile " + ( index + 1 ) + ( delays ? " (delay ms)" : " (elevation)" );
	}

	@Override
	public Color legendColor(){ return getColor(); }

	//--------------------------------------------------------------------------
	// the line on a map, numbered
	//--------------------------------------------------------------------------
	public Paintable mapLine()
	{
		return new Paintable()
		{
			@Override
			public void paint( Graphics2D g, ChartTrack track, int mode )
			{
				if( !defined ) return;
				g.setColor( getColor() );
				g.setStroke( new BasicStroke( 2.0f ) );
				int ax = track.toPixelX( x1 ), ay = track.toPixelY( y1 ), bx = track.toPixelX( x2 ), by = track.toPixelY( y2 );
				g.drawLine( ax, ay, bx, by );
				g.drawString( Integer.toString( index + 1 ), ax + 4, ay - 4 );
			}

			@Override
			public Rectangle2D worldBounds( int mode )
			{
				if( !defined ) return null;
				Rectangle2D r = new Rectangle2D.Double( x1, y1, 0.0, 0.0 );
				r.add( x2, y2 );
				return r;
			}
		};
	}
}

package com.BrasaLin.Refraction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

//------------------------------------------------------------------------------
// A refraction travel-time model picked on gathers at map locations (nodes).
// Each node keeps the first-break picks made on its gather (offset, time in
// ms, and the velocity of the picked line when the pick came from one); its
// profile is the travel-time curve through them: linear between the picks,
// from time 0 at offset 0 to the first pick, and beyond the last pick with
// the velocity of its line (else the slope of the last segment). Between
// nodes the time at an offset is the inverse-distance mean of the nodes'
// profiles.
//
// The model is drawn as a map of its nodes (DisplayMode.Map, the selected
// node ringed) and as the selected node's picks and profile over its gather
// (DisplayMode.Branch), with the linear moveout (velocityShift, at
// shiftVelocity) or the model times (modelShift) taken off as the gather is.
// A change of the model (update, reset, load) is told to the listeners.
//------------------------------------------------------------------------------
public class RefractionModel implements Paintable
{
	public enum DisplayMode
	{
		Map, Branch
	}

	/** the settings key of the nodes, one text line per node (the file format) */
	public static final String SETTINGS_KEY = "RefractionModel.Nodes";
	public static final String VELOCITY_SHIFT_KEY = "RefractionModel.VelocityShift";
	public static final String MODEL_SHIFT_KEY = "RefractionModel.ModelShift";
	public static final String SHIFT_VELOCITY_KEY = "RefractionModel.ShiftVelocity";

	/** a node within this many pixels of a click is the node clicked */
	public static final int PICK_DISTANCE = 8;

	//--------------------------------------------------------------------------
	// the travel-time curve of a node
	//--------------------------------------------------------------------------
	public static class Profile
	{
		public final double[] offsets;
		public final double[] times;
		public final double farVelocity;

		public Profile( double[] offsets, double[] times, double farVelocity )
		{
			this.offsets = offsets;
			this.times = times;
			this.farVelocity = farVelocity;
		}

		// the time (ms) at an offset (m or ft, its sign left out)
		public double timeAt( double offset )
		{
			double x = Math.abs( offset );
			int n = offsets.length;
			if( n == 0 ) return 0.0;
			if( x <= offsets[0] ) return offsets[0] > 0.0 ? times[0] * x / offsets[0] : times[0];
			for( int i = 1; i < n; i++ )
			{
				if( x <= offsets[i] )
				{
					double f = ( x - offsets[i - 1] ) / ( offsets[i] - offsets[i - 1] );
					return times[i - 1] + f * ( times[i] - times[i - 1] );
				}
			}
			return times[n - 1] + 1000.0 * ( x - offsets[n - 1] ) / velocity();
		}

		// the velocity beyond the last pick: the picked line's, else the last segment's
		public double velocity()
		{
			if( farVelocity > 0.0 ) return farVelocity;
			int n = offsets.length;
			double x0 = n > 1 ? offsets[n - 2] : 0.0, t0 = n > 1 ? times[n - 2] : 0.0;
			double dt = times[n - 1] - t0;
			return dt > 0.0 ? 1000.0 * ( offsets[n - 1] - x0 ) / dt : Double.POSITIVE_INFINITY;
		}

		// the time at offset 0 of the line beyond the last pick
		public double interceptTime()
		{
			int n = offsets.length;
			return times[n - 1] - 1000.0 * offsets[n - 1] / velocity();
		}
	}

	//--------------------------------------------------------------------------
	// a location of the model and its picks
	//--------------------------------------------------------------------------
	public static class Node
	{
		public double x;
		public double y;
		public double[] offsets = new double[0];
		public double[] times = new double[0];
		public double[] velocities = new double[0];
		/** the curve through the picks; null while the node has none */
		public Profile profile = null;

		public Node( double x, double y )
		{
			this.x = x;
			this.y = y;
		}

		public int pickCount(){ return offsets.length; }

		protected void addPick( double offset, double time, double velocity )
		{
			int n = offsets.length;
			offsets = Arrays.copyOf( offsets, n + 1 );
			times = Arrays.copyOf( times, n + 1 );
			velocities = Arrays.copyOf( velocities, n + 1 );
			offsets[n] = Math.abs( offset );
			times[n] = time;
			velocities[n] = velocity;
		}

		// the profile through the picks, by increasing offset
		protected void computeProfile()
		{
			int n = offsets.length;
			if( n == 0 )
			{
				profile = null;
				return;
			}
			Integer[] order = new Integer[n];
			for( int i = 0; i < n; i++ ) order[i] = i;
			Arrays.sort( order, ( a, b ) -> Double.compare( offsets[a], offsets[b] ) );
			double[] o = new double[n], t = new double[n];
			for( int i = 0; i < n; i++ )
			{
				o[i] = offsets[order[i]];
				t[i] = times[order[i]];
			}
			double v = velocities[order[n - 1]];
			profile = new Profile( o, t, v > 0.0 ? v : 0.0 );
		}
	}

	public ArrayList<Node> nodes = new ArrayList<Node>();
	/** the selected node; null when none is */
	public Node selection = null;
	/** the picks given last (offsets, and their times in ms): a node selected without picks can take them */
	public double[] points = new double[0];
	public double[] pointValues = new double[0];
	/** picks were given */
	public boolean enabled = false;
	/** the gather is shown less offset / shiftVelocity (velocityShift) or less the model time (modelShift) */
	public boolean velocityShift = false;
	public boolean modelShift = false;
	public double shiftVelocity = 3000.0;

	protected final GenericObjectListener listeners = new GenericObjectListener();
	protected ChartTrack mapTrack = null;

	public GenericObjectListener events(){ return listeners; }

	//--------------------------------------------------------------------------
	// picks and nodes
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	// A pick of the selected node: the end of a line picked on its gather
	// (offset, time in ms) and the line's velocity, both as the gather is
	// shown; the shift taken off the gather is added back.
	//--------------------------------------------------------------------------
	public void setPoint( double offset, double time, double velocity )
	{
		if( selection == null ) return;
		double trueTime = time + shiftAt( selection.x, selection.y, offset );
		double trueVelocity = velocity;
		if( velocityShift && shiftVelocity > 0.0 && velocity != 0.0 ) trueVelocity = 1.0 / ( 1.0 / velocity + 1.0 / shiftVelocity );
		selection.addPick( offset, trueTime, trueVelocity );
		points = Arrays.copyOf( selection.offsets, selection.offsets.length );
		pointValues = Arrays.copyOf( selection.times, selection.times.length );
		enabled = true;
	}

	// the picks of the selected node: the first count offsets and times
	public void setPoints( int count, double[] offsets, double[] times )
	{
		int n = Math.max( 0, Math.min( count, Math.min( offsets.length, times.length ) ) );
		points = Arrays.copyOf( offsets, n );
		pointValues = Arrays.copyOf( times, n );
		enabled = n > 0;
		if( selection == null ) return;
		selection.offsets = new double[0];
		selection.times = new double[0];
		selection.velocities = new double[0];
		for( int i = 0; i < n; i++ ) selection.addPick( points[i], pointValues[i], 0.0 );
	}

	// the profiles from the picks; the listeners hear of it
	public void update()
	{
		for( Node node : nodes ) node.computeProfile();
		listeners.broadcast( this, null );
	}

	// no nodes, no picks
	public void reset()
	{
		nodes.clear();
		selection = null;
		points = new double[0];
		pointValues = new double[0];
		enabled = false;
		listeners.broadcast( this, null );
	}

	// selects the node nearest the map point within the click distance, else makes a node there
	public void selectAt( double worldX, double worldY )
	{
		if( mapTrack != null ) selectNearest( mapTrack.toPixelX( worldX ), mapTrack.toPixelY( worldY ), worldX, worldY );
		else selectNearest( Integer.MIN_VALUE, Integer.MIN_VALUE, worldX, worldY );
	}

	//--------------------------------------------------------------------------
	// Selects the node drawn nearest the screen point (pixels of the map the
	// model was drawn on last), when within PICK_DISTANCE; else a new node at
	// the world point, which is selected.
	//--------------------------------------------------------------------------
	public void selectNearest( int screenX, int screenY, double worldX, double worldY )
	{
		Node nearest = null;
		double best = PICK_DISTANCE + 0.5;
		for( Node node : nodes )
		{
			double d;
			if( mapTrack != null && screenX != Integer.MIN_VALUE ) d = Math.hypot( mapTrack.pixelX( node.x ) - screenX, mapTrack.pixelY( node.y ) - screenY );
			else d = node.x == worldX && node.y == worldY ? 0.0 : Double.MAX_VALUE;
			if( d < best )
			{
				best = d;
				nearest = node;
			}
		}
		if( nearest == null )
		{
			nearest = new Node( worldX, worldY );
			nodes.add( nearest );
		}
		selection = nearest;
	}

	//--------------------------------------------------------------------------
	// times
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	// The first-break time (ms) at an offset at a map point: the profile of
	// the nearest node with one (nearest), else the inverse-distance mean of
	// the profiles; 0 when no node has a profile.
	//--------------------------------------------------------------------------
	public float getTime( double x, double y, float offset, boolean nearest )
	{
		double sum = 0.0, weights = 0.0, best = Double.MAX_VALUE, bestTime = 0.0;
		for( Node node : nodes )
		{
			if( node.profile == null ) continue;
			double d2 = ( node.x - x ) * ( node.x - x ) + ( node.y - y ) * ( node.y - y );
			double t = node.profile.timeAt( offset );
			if( d2 < 1.0E-12 ) return (float) t;
			if( d2 < best )
			{
				best = d2;
				bestTime = t;
			}
			sum += t / d2;
			weights += 1.0 / d2;
		}
		if( weights == 0.0 ) return 0.0f;
		return (float) ( nearest ? bestTime : sum / weights );
	}

	// the time taken off a trace at an offset and midpoint, as the gather is shown
	public double shiftAt( double x, double y, double offset )
	{
		if( velocityShift && shiftVelocity > 0.0 ) return 1000.0 * Math.abs( offset ) / shiftVelocity;
		if( modelShift ) return getTime( x, y, (float) offset, true );
		return 0.0;
	}

	//--------------------------------------------------------------------------
	// settings and files: one line per node, "x y count" and count times
	// "offset time velocity"
	//--------------------------------------------------------------------------
	public void readSettings( ParameterTree settings )
	{
		velocityShift = settings.bool_get( VELOCITY_SHIFT_KEY, velocityShift );
		modelShift = settings.bool_get( MODEL_SHIFT_KEY, modelShift );
		shiftVelocity = settings.double_get( SHIFT_VELOCITY_KEY, shiftVelocity );
		if( settings.stringList_exists( SETTINGS_KEY ) ) fromLines( settings.stringList_get( SETTINGS_KEY ) );
	}

	public void writeSettings( ParameterTree settings )
	{
		settings.bool_put( VELOCITY_SHIFT_KEY, velocityShift );
		settings.bool_put( MODEL_SHIFT_KEY, modelShift );
		settings.double_put( SHIFT_VELOCITY_KEY, shiftVelocity );
		settings.stringList_put( SETTINGS_KEY, toLines() );
	}

	public void load( String fileName ) throws Exception
	{
		ArrayList<String> lines = new ArrayList<String>();
		try( BufferedReader reader = new BufferedReader( new FileReader( fileName ) ) )
		{
			String line;
			while( ( line = reader.readLine() ) != null ) lines.add( line );
		}
		fromLines( lines );
	}

	public void save( String fileName ) throws Exception
	{
		try( PrintWriter writer = new PrintWriter( fileName ) )
		{
			for( String line : toLines() ) writer.println( line );
		}
	}

	protected ArrayList<String> toLines()
	{
		ArrayList<String> lines = new ArrayList<String>();
		for( Node node : nodes )
		{
			StringBuilder b = new StringBuilder();
			b.append( node.x ).append( ' ' ).append( node.y ).append( ' ' ).append( node.pickCount() );
			for( int i = 0; i < node.pickCount(); i++ )
				b.append( ' ' ).append( node.offsets[i] ).append( ' ' ).append( node.times[i] ).append( ' ' ).append( node.velocities[i] );
			lines.add( b.toString() );
		}
		return lines;
	}

	protected void fromLines( ArrayList<String> lines )
	{
		ArrayList<Node> read = new ArrayList<Node>();
		for( String line : lines )
		{
			String[] v = line.trim().split( "\\s+" );
			if( v.length < 3 ) continue;
			Node node = new Node( Double.parseDouble( v[0] ), Double.parseDouble( v[1] ) );
			int count = Integer.parseInt( v[2] );
			for( int i = 0; i < count && 5 + 3 * i < v.length; i++ )
				node.addPick( Double.parseDouble( v[3 + 3 * i] ), Double.parseDouble( v[4 + 3 * i] ), Double.parseDouble( v[5 + 3 * i] ) );
			read.add( node );
		}
		nodes = read;
		selection = null;
		update();
	}

	//--------------------------------------------------------------------------
	// drawing
	//--------------------------------------------------------------------------
	@Override
	public void paint( Graphics2D g, ChartTrack track, int mode )
	{
		try
		{
			if( mode == DisplayMode.Branch.ordinal() ) paintBranch( g, track );
			else paintMap( g, track );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	protected void paintMap( Graphics2D g, ChartTrack track )
	{
		mapTrack = track;
		g.setStroke( new BasicStroke( 1.5f ) );
		for( Node node : nodes )
		{
			int px = track.toPixelX( node.x ), py = track.toPixelY( node.y );
			g.setColor( node.profile != null ? Color.MAGENTA : Color.GRAY );
			g.fillOval( px - 4, py - 4, 9, 9 );
			if( node == selection )
			{
				g.setColor( Color.RED );
				g.drawOval( px - 8, py - 8, 17, 17 );
			}
		}
	}

	// the selected node's curve and picks in the gather's offset / time
	protected void paintBranch( Graphics2D g, ChartTrack track )
	{
		if( selection == null || selection.profile == null ) return;
		Profile p = selection.profile;
		Rectangle2D view = track.currentView();
		double reach = Math.max( Math.abs( view.getMinX() ), Math.abs( view.getMaxX() ) );
		g.setColor( Color.BLUE );
		g.setStroke( new BasicStroke( 2.0f ) );
		for( int side = -1; side <= 1; side += 2 )
		{
			Path2D.Double path = new Path2D.Double();
			int steps = 100;
			for( int i = 0; i <= steps; i++ )
			{
				double offset = reach * i / steps;
				double t = p.timeAt( offset ) - shiftAt( selection.x, selection.y, offset );
				if( i == 0 ) path.moveTo( track.pixelX( side * offset ), track.pixelY( t ) );
				else path.lineTo( track.pixelX( side * offset ), track.pixelY( t ) );
			}
			g.draw( path );
		}
		g.setColor( Color.RED );
		for( int i = 0; i < p.offsets.length; i++ )
		{
			double t = p.times[i] - shiftAt( selection.x, selection.y, p.offsets[i] );
			int py = track.toPixelY( t );
			for( int side = -1; side <= 1; side += 2 )
			{
				int px = track.toPixelX( side * p.offsets[i] );
				g.drawLine( px - 4, py, px + 4, py );
				g.drawLine( px, py - 4, px, py + 4 );
			}
		}
	}

	@Override
	public Rectangle2D worldBounds( int mode )
	{
		if( mode == DisplayMode.Branch.ordinal() || nodes.isEmpty() ) return null;
		Rectangle2D r = new Rectangle2D.Double( nodes.get( 0 ).x, nodes.get( 0 ).y, 0.0, 0.0 );
		for( Node node : nodes ) r.add( node.x, node.y );
		return r;
	}

	@Override
	public String legendText(){ return nodes.isEmpty() ? null : String.format( Locale.ROOT, "%d", nodes.size() ); }

	@Override
	public Color legendColor(){ return Color.MAGENTA; }
}

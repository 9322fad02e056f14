package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// The first-break picks of one location: points (offset, time in ms) picked
// on its gather. prepare() sorts them by offset and fits the straight
// segments between consecutive picks (velocity and intercept time); shown
// with a reduction velocity the times are t - 1000 * offset / velocity.
// buildShapes() makes the outline of the picks and segments in (offset,
// shown time) that the views paint.
//------------------------------------------------------------------------------
public class PickSet implements Paintable
{
	public Color color = Color.BLUE;
	public boolean editable = true;
	public boolean reductionEnabled = false;
	public double reductionVelocity = 2000.0;

	protected double[] offsets = new double[16];
	protected double[] times = new double[16];
	protected int count = 0;

	/** per segment between consecutive picks: velocity and intercept time (ms) */
	protected double[] segmentVelocity = new double[0];
	protected double[] segmentIntercept = new double[0];

	protected Path2D.Double pickShape = new Path2D.Double();
	protected Path2D.Double lineShape = new Path2D.Double();

	//--------------------------------------------------------------------------
	// picks
	//--------------------------------------------------------------------------
	public void addPick( double offset, double time )
	{
		if( count == offsets.length )
		{
			offsets = Arrays.copyOf( offsets, 2 * count );
			times = Arrays.copyOf( times, 2 * count );
		}
		offsets[count] = offset;
		times[count] = time;
		count++;
	}

	// the picks become the given ones
	public void setPicks( double[] offsets, double[] times, int n )
	{
		clearPicks();
		for( int i = 0; i < n; i++ ) addPick( offsets[i], times[i] );
	}

	public void clearPicks()
	{
		count = 0;
		segmentVelocity = new double[0];
		segmentIntercept = new double[0];
	}

	// removes the pick nearest to (offset, shown time); false when there is none
	public boolean removeNearest( double offset, double shownTime )
	{
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for( int i = 0; i < count; i++ )
		{
			double d = Math.hypot( offsets[i] - offset, shownTime( offsets[i], times[i] ) - shownTime );
			if( d < bestDistance )
			{
				bestDistance = d;
				best = i;
			}
		}
		if( best < 0 ) return false;
		System.arraycopy( offsets, best + 1, offsets, best, count - best - 1 );
		System.arraycopy( times, best + 1, times, best, count - best - 1 );
		count--;
		return true;
	}

	public int pickCount(){ return count; }
	public double offset( int i ){ return offsets[i]; }
	public double time( int i ){ return times[i]; }
	public boolean hasPicks(){ return count > 0; }

	// the time as shown: reduced by the reduction velocity when enabled
	public double shownTime( double offset, double time )
	{
		if( !reductionEnabled || !( reductionVelocity > 0.0 ) ) return time;
		return time - 1000.0 * Math.abs( offset ) / reductionVelocity;
	}

	//--------------------------------------------------------------------------
	// sorts the picks by offset and fits the segments between them
	//--------------------------------------------------------------------------
	public void prepare()
	{
		Integer[] order = new Integer[count];
		for( int i = 0; i < count; i++ ) order[i] = i;
		final double[] o = offsets;
		Arrays.sort( order, ( a, b ) -> Double.compare( Math.abs( o[a] ), Math.abs( o[b] ) ) );
		double[] x = new double[Math.max( 16, count )], t = new double[Math.max( 16, count )];
		for( int i = 0; i < count; i++ )
		{
			x[i] = offsets[order[i]];
			t[i] = times[order[i]];
		}
		offsets = x;
		times = t;

		int segments = Math.max( 0, count - 1 );
		segmentVelocity = new double[segments];
		segmentIntercept = new double[segments];
		for( int i = 0; i < segments; i++ )
		{
			double dx = Math.abs( x[i + 1] ) - Math.abs( x[i] );
			double dt = t[i + 1] - t[i];
			double slowness = dx > 0.0 ? dt / dx : 0.0;
			segmentVelocity[i] = slowness > 0.0 ? 1000.0 / slowness : 0.0;
			segmentIntercept[i] = t[i] - slowness * Math.abs( x[i] );
		}
	}

	public int segmentCount(){ return segmentVelocity.length; }
	public double segmentVelocity( int i ){ return segmentVelocity[i]; }
	public double segmentIntercept( int i ){ return segmentIntercept[i]; }

	//--------------------------------------------------------------------------
	// the picks as small squares and the segments as a line, in (offset,
	// shown time)
	//--------------------------------------------------------------------------
	public void buildShapes()
	{
		pickShape = new Path2D.Double();
		lineShape = new Path2D.Double();
		double size = 0.0;
		for( int i = 0; i < count; i++ ) size = Math.max( size, Math.abs( offsets[i] ) );
		size = Math.max( 0.5, 0.005 * size );
		for( int i = 0; i < count; i++ )
		{
			double x = offsets[i], y = shownTime( offsets[i], times[i] );
			pickShape.append( new Rectangle2D.Double( x - size, y - size, 2 * size, 2 * size ), false );
			if( i == 0 ) lineShape.moveTo( x, y );
			else lineShape.lineTo( x, y );
		}
	}

	public Path2D.Double pickShape(){ return pickShape; }
	public Path2D.Double lineShape(){ return lineShape; }

	//--------------------------------------------------------------------------
	// painting: the segments as a line, the picks as squares (filled when
	// the set is filled)
	//--------------------------------------------------------------------------
	protected boolean filledPicks()
	{
		return editable;
	}

	@Override
	public void paint( Graphics2D g, ChartTrack track, int mode )
	{
		if( count < 1 ) return;
		buildShapes();
		Shape line = track.worldToPixel().createTransformedShape( lineShape );
		g.setColor( color );
		g.setStroke( new BasicStroke( 1.5f ) );
		g.draw( line );
		for( int i = 0; i < count; i++ )
		{
			int x = track.toPixelX( offsets[i] ), y = track.toPixelY( shownTime( offsets[i], times[i] ) );
			if( filledPicks() ) g.fillRect( x - 3, y - 3, 7, 7 );
			else g.drawRect( x - 3, y - 3, 6, 6 );
		}
	}

	@Override
	public Rectangle2D worldBounds( int mode )
	{
		if( count < 1 ) return null;
		buildShapes();
		return pickShape.getBounds2D();
	}
}

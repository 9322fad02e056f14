package com.BrasaLin.Windows.Synthetic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import com.BrasaLin.Refraction.Tomography.FastMarching2D;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

//------------------------------------------------------------------------------
// The model of the 2-D synthetic-data program: a map of near-surface velocity
// over a rectangular area, a source on it, and the first-arrival times from
// that source through the map that a simulation computes. The map is edited
// by area (a drawn polygon) and smoothed; the chart draws the result, or the
// velocities before a simulation has run.
//------------------------------------------------------------------------------
public class SimulationModel implements Paintable
{
	protected double xMin = 0, xMax = 10000, yMin = 0, yMax = 5000;
	protected double cellSize = 100.0;
	protected double[][] velocity;          // [ix][iy], NaN where not set
	protected double sourceX = 5000, sourceY = 3000;
	protected double minVelocity = 1000, maxVelocity = 5000;
	protected double[][] times = null;      // [ix][iy] in ms, the last simulation
	protected String resultName = "";

	//--------------------------------------------------------------------------
	public SimulationModel()
	{
		allocate( Double.NaN );
	}

	protected int nx(){ return Math.max( 1, (int) Math.ceil( ( xMax - xMin ) / cellSize ) ); }
	protected int ny(){ return Math.max( 1, (int) Math.ceil( ( yMax - yMin ) / cellSize ) ); }

	protected void allocate( double fill )
	{
		velocity = new double[nx()][ny()];
		for( double[] column : velocity ) java.util.Arrays.fill( column, fill );
		times = null;
	}

	protected double cellX( int ix ){ return xMin + ( ix + 0.5 ) * cellSize; }
	protected double cellY( int iy ){ return yMin + ( iy + 0.5 ) * cellSize; }

	//--------------------------------------------------------------------------
	// the area (x and y ranges, m) and its velocity everywhere (m/s)
	//--------------------------------------------------------------------------
	public void updatePipes( double x0, double x1, double y0, double y1, double fillVelocity )
	{
		xMin = Math.min( x0, x1 ); xMax = Math.max( x0, x1 );
		yMin = Math.min( y0, y1 ); yMax = Math.max( y0, y1 );
		allocate( fillVelocity );
	}

	//--------------------------------------------------------------------------
	// the source position and the range the map's velocities are kept in
	//--------------------------------------------------------------------------
	public void updatePumps( double x, double y, double lowVelocity, double highVelocity )
	{
		sourceX = x;
		sourceY = y;
		minVelocity = Math.min( lowVelocity, highVelocity );
		maxVelocity = Math.max( lowVelocity, highVelocity );
		times = null;
	}

	//--------------------------------------------------------------------------
	// sets the velocity of the cells inside the polygon
	//--------------------------------------------------------------------------
	public void edit( PaintableGate polygon, double value )
	{
		double v = Math.max( minVelocity, Math.min( maxVelocity, value ) );
		for( int ix = 0; ix < velocity.length; ix++ )
			for( int iy = 0; iy < velocity[ix].length; iy++ )
				if( polygon.contains( cellX( ix ), cellY( iy ) ) ) velocity[ix][iy] = v;
		times = null;
	}

	//--------------------------------------------------------------------------
	// smooths the velocities over a square of (2 radius + 1) cells, inside
	// the polygon or (resampleAll) everywhere
	//--------------------------------------------------------------------------
	public void resample( PaintableGate polygon, double radius )
	{
		smooth( polygon, (int) Math.round( radius ) );
	}

	public void resampleAll( double radius )
	{
		smooth( null, (int) Math.round( radius ) );
	}

	protected void smooth( PaintableGate polygon, int r )
	{
		if( r < 1 ) return;
		double[][] out = new double[velocity.length][];
		for( int ix = 0; ix < velocity.length; ix++ )
		{
			out[ix] = velocity[ix].clone();
			for( int iy = 0; iy < velocity[ix].length; iy++ )
			{
				if( polygon != null && !polygon.contains( cellX( ix ), cellY( iy ) ) ) continue;
				double sum = 0; int n = 0;
				for( int i = Math.max( 0, ix - r ); i <= Math.min( velocity.length - 1, ix + r ); i++ )
					for( int j = Math.max( 0, iy - r ); j <= Math.min( velocity[i].length - 1, iy + r ); j++ )
						if( !Double.isNaN( velocity[i][j] ) ){ sum += velocity[i][j]; n++; }
				if( n > 0 ) out[ix][iy] = sum / n;
			}
		}
		velocity = out;
		times = null;
	}

	//--------------------------------------------------------------------------
	// First-arrival times (ms) from the source through the map, on a grid of
	// the given cell size; cells without a velocity take the default one.
	// The times are multiplied by scale and get Gaussian noise of noiseMs
	// (random seed given), as a recording would.
	//--------------------------------------------------------------------------
	public void simulate( String name, double defaultVelocity, double scale, double noiseMs, double cell, int seed )
	{
		if( cell > 0 && cell != cellSize )
		{
			double[][] old = velocity;
			double oldCell = cellSize;
			cellSize = cell;
			velocity = new double[nx()][ny()];
			for( int ix = 0; ix < velocity.length; ix++ )
				for( int iy = 0; iy < velocity[ix].length; iy++ )
				{
					int ox = Math.min( old.length - 1, (int) ( ( cellX( ix ) - xMin ) / oldCell ) );
					int oy = Math.min( old[ox].length - 1, (int) ( ( cellY( iy ) - yMin ) / oldCell ) );
					velocity[ix][iy] = old[ox][oy];
				}
		}
		int nx = velocity.length, ny = velocity[0].length;
		FastMarching2D fm = new FastMarching2D( nx, ny, cellSize, cellSize );
		for( int ix = 0; ix < nx; ix++ )
			for( int iy = 0; iy < ny; iy++ )
				fm.setVelocity( ix, iy, Double.isNaN( velocity[ix][iy] ) ? defaultVelocity : velocity[ix][iy] );
		fm.solve( sourceX - xMin - 0.5 * cellSize, sourceY - yMin - 0.5 * cellSize );
		Random random = new Random( seed );
		times = new double[nx][ny];
		for( int ix = 0; ix < nx; ix++ )
			for( int iy = 0; iy < ny; iy++ )
				times[ix][iy] = 1000.0 * scale * fm.time( ix, iy ) + noiseMs * random.nextGaussian();
		resultName = name == null ? "" : name;
	}

	//--------------------------------------------------------------------------
	public double[][] times(){ return times; }
	public double velocityAt( double x, double y )
	{
		int ix = (int) ( ( x - xMin ) / cellSize ), iy = (int) ( ( y - yMin ) / cellSize );
		if( ix < 0 || iy < 0 || ix >= velocity.length || iy >= velocity[0].length ) return Double.NaN;
		return velocity[ix][iy];
	}

	//--------------------------------------------------------------------------
	// file: area, cell, source, limits, then the velocities
	//--------------------------------------------------------------------------
	public void save( String path ) throws Exception
	{
		try( DataOutputStream out = new DataOutputStream( new FileOutputStream( path ) ) )
		{
			for( double d : new double[]{ xMin, xMax, yMin, yMax, cellSize, sourceX, sourceY, minVelocity, maxVelocity } ) out.writeDouble( d );
			out.writeInt( velocity.length );
			out.writeInt( velocity[0].length );
			for( double[] column : velocity ) for( double v : column ) out.writeDouble( v );
		}
	}

	public void load( String path ) throws Exception
	{
		try( DataInputStream in = new DataInputStream( new FileInputStream( path ) ) )
		{
			xMin = in.readDouble(); xMax = in.readDouble(); yMin = in.readDouble(); yMax = in.readDouble();
			cellSize = in.readDouble(); sourceX = in.readDouble(); sourceY = in.readDouble();
			minVelocity = in.readDouble(); maxVelocity = in.readDouble();
			velocity = new double[in.readInt()][in.readInt()];
			for( double[] column : velocity ) for( int i = 0; i < column.length; i++ ) column[i] = in.readDouble();
			times = null;
		}
	}

	//--------------------------------------------------------------------------
	// the times of the last simulation, else the velocities, as colours from
	// blue (low) to red (high); the source as a black dot
	//--------------------------------------------------------------------------
	@Override
	public void paint( Graphics2D g, ChartTrack track, int mode )
	{
		double[][] v = times != null ? times : velocity;
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for( double[] column : v ) for( double d : column ) if( !Double.isNaN( d ) ){ lo = Math.min( lo, d ); hi = Math.max( hi, d ); }
		for( int ix = 0; ix < v.length; ix++ )
			for( int iy = 0; iy < v[ix].length; iy++ )
			{
				if( Double.isNaN( v[ix][iy] ) ) continue;
				float f = hi > lo ? (float) ( ( v[ix][iy] - lo ) / ( hi - lo ) ) : 0.5f;
				g.setColor( Color.getHSBColor( 0.66f * ( 1.0f - f ), 0.8f, 0.9f ) );
				double px0 = track.pixelX( xMin + ix * cellSize ), px1 = track.pixelX( xMin + ( ix + 1 ) * cellSize );
				double py0 = track.pixelY( yMin + iy * cellSize ), py1 = track.pixelY( yMin + ( iy + 1 ) * cellSize );
				g.fill( new Rectangle2D.Double( Math.min( px0, px1 ), Math.min( py0, py1 ), Math.abs( px1 - px0 ) + 0.5, Math.abs( py1 - py0 ) + 0.5 ) );
			}
		g.setColor( Color.BLACK );
		g.fill( new Ellipse2D.Double( track.pixelX( sourceX ) - 4, track.pixelY( sourceY ) - 4, 8, 8 ) );
	}

	@Override
	public Rectangle2D worldBounds( int mode )
	{
		return new Rectangle2D.Double( xMin, yMin, xMax - xMin, yMax - yMin );
	}

	@Override
	public String legendText()
	{
		return times != null ? resultName : null;
	}
}

package com.BrasaLin.Refraction.Eikonal2D;

import java.io.File;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.FastMarching2D;
import com.BrasaLin.Refraction.Tomography.VelocityVolume;

//------------------------------------------------------------------------------
// An eikonal velocity model of the project (the folder Eikonal/<name>, or a
// folder path, holding velocity.grid, a VelocityVolume) used for travel
// times. For a source the velocity column below it is taken as the model
// around it, and the first-arrival times are solved by fast marching on a
// 2-D grid of distance from the source (to the largest offset) by
// elevation; a receiver's time is read at its distance and elevation.
// Times are in ms; 20000 and more means none.
//------------------------------------------------------------------------------
public class EikonalModel
{
	public static final String FOLDER = "Eikonal";
	public static final String GRID_FILE = "velocity.grid";
	public static final float NO_TIME = 99999.0f;

	protected final String name;
	protected VelocityVolume volume = null;

	protected int sourceId = Integer.MIN_VALUE;
	protected double sourceX, sourceY, maxOffset;
	protected double gridTop, cell;
	protected FastMarching2D times = null;

	public EikonalModel( String name )
	{
		this.name = name == null ? "" : name;
		try
		{
			File folder = new File( this.name );
			if( !folder.isDirectory() ) folder = new File( RefractionSession.getInstance().directory( FOLDER ), this.name );
			File grid = new File( folder, GRID_FILE );
			if( grid.isFile() ) volume = VelocityVolume.read( grid.getPath() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			volume = null;
		}
	}

	public String name(){ return name; }
	public boolean isValid(){ return volume != null; }
	public VelocityVolume volume(){ return volume; }

	//--------------------------------------------------------------------------
	// the source (its surface elevation and depth below it) and the largest
	// offset its receivers have: solves its times
	//--------------------------------------------------------------------------
	public void setSource( int id, double x, double y, double elevation, double depth, double maxOffset )
	{
		times = null;
		sourceId = id;
		if( volume == null ) return;
		sourceX = x;
		sourceY = y;
		this.maxOffset = Math.max( 0.0, maxOffset );
		cell = Math.max( Math.abs( volume.dz ), 1.0e-3 );
		cell = Math.min( cell, Math.max( 1.0e-3, Math.min( Math.abs( volume.dx ), Math.abs( volume.dy ) ) ) );
		gridTop = Math.max( volume.top(), elevation );
		double bottom = Math.min( volume.bottom(), elevation - depth );
		int columns = 2 + (int) Math.ceil( this.maxOffset / cell );
		int rows = 2 + (int) Math.ceil( ( gridTop - bottom ) / cell );
		double[] column = volume.column( x, y );
		FastMarching2D fm = new FastMarching2D( columns, rows, cell, cell );
		for( int k = 0; k < rows; k++ )
		{
			double v = columnValue( column, gridTop - k * cell );
			for( int i = 0; i < columns; i++ ) fm.setVelocity( i, k, v );
		}
		fm.solve( 0.0, gridTop - ( elevation - depth ) );
		times = fm;
	}

	// the velocity of the column at an elevation (linear between nodes, the end nodes beyond)
	protected double columnValue( double[] column, double z )
	{
		double f = volume.dz != 0.0 ? ( z - volume.z0 ) / volume.dz : 0.0;
		if( !( f > 0.0 ) ) return column[0];
		if( f >= column.length - 1 ) return column[column.length - 1];
		int k = (int) f;
		return column[k] + ( f - k ) * ( column[k + 1] - column[k] );
	}

	//--------------------------------------------------------------------------
	// the time (ms) from the source to a receiver; NO_TIME when the source
	// is another one, the model has none or the receiver is out of reach
	//--------------------------------------------------------------------------
	public float travelTime( int id, double x, double y, double elevation )
	{
		if( times == null || id != sourceId ) return NO_TIME;
		double r = Math.hypot( x - sourceX, y - sourceY );
		double t = times.timeAt( r, gridTop - elevation );
		if( t == FastMarching2D.NONE ) return NO_TIME;
		return (float) ( 1000.0 * t );
	}
}

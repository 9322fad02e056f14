package com.BrasaLin.Action.Refraction.DelayTime;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.TreeMap;

import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// What the delay-time grid jobs share: the picks (a trace table with, per
// pick, its line, time (ms), offset, dead flag, inline and crossline, at
// the given columns), the number of lines, a grid to work in, and the
// primary and secondary velocity grids, kept line by line.
//------------------------------------------------------------------------------
public class DelayTimeData
{
	public static TraceTable_Huge picks = null;
	public static int lineCount = 0;
	public static int lineColumn = -1;
	public static int timeColumn = -1;
	public static int offsetColumn = -1;
	public static int deadColumn = -1;
	public static int inlineColumn = -1;
	public static int crosslineColumn = -1;
	public static PlotData workGrid = new PlotData( new Grid3D_Conversion() );
	public static VelocityGrids primaryVelocityGrids = new VelocityGrids( "primary_velocity.grid" );
	public static VelocityGrids secondaryVelocityGrids = new VelocityGrids( "secondary_velocity.grid" );

	//--------------------------------------------------------------------------
	// Velocity grids of the lines of a survey: setLine keeps a copy of a
	// line's grid, rebuild makes the survey's grid of them (a bin covered by
	// several lines takes their mean), write saves that grid in the open
	// project's folder as lines "x y velocity" of its bins with a value.
	//--------------------------------------------------------------------------
	public static class VelocityGrids
	{
		public boolean modified = false;
		public final String fileName;

		protected final TreeMap<Integer, Line> lines = new TreeMap<Integer, Line>();
		protected PlotData grid = null;

		protected static class Line
		{
			double[] x, y;
			float[] v;
		}

		public VelocityGrids( String fileName )
		{
			this.fileName = fileName;
		}

		public void setLine( PlotData plot, int line )
		{
			Line l = new Line();
			int n = 0;
			float[][] values = plot.values();
			for( float[] row : values ) for( float v : row ) if( v != 0.0f && !Float.isNaN( v ) && !Float.isInfinite( v ) ) n++;
			l.x = new double[n];
			l.y = new double[n];
			l.v = new float[n];
			int k = 0;
			for( int i = 0; i < values.length; i++ )
			{
				for( int j = 0; j < values[i].length; j++ )
				{
					float v = values[i][j];
					if( v == 0.0f || Float.isNaN( v ) || Float.isInfinite( v ) ) continue;
					l.x[k] = plot.xAt( i, j );
					l.y[k] = plot.yAt( i, j );
					l.v[k] = v;
					k++;
				}
			}
			lines.put( line, l );
			modified = true;
		}

		public void rebuild()
		{
			grid = new PlotData( RefractionSession.getInstance().gridConversion() );
			for( Line l : lines.values() )
			{
				for( int k = 0; k < l.v.length; k++ ) grid.addPoint( l.x[k], l.y[k], l.v[k], 1.0f );
			}
			grid.interpolate( 0.0, true );
		}

		public void write() throws Exception
		{
			if( grid == null ) rebuild();
			RefractionSession session = RefractionSession.getInstance();
			if( !session.isOpen() ) return;
			try( BufferedWriter w = new BufferedWriter( new FileWriter( new File( session.projectPath(), fileName ) ) ) )
			{
				float[][] values = grid.values();
				for( int i = 0; i < values.length; i++ )
				{
					for( int j = 0; j < values[i].length; j++ )
					{
						if( values[i][j] == 0.0f ) continue;
						w.write( grid.xAt( i, j ) + " " + grid.yAt( i, j ) + " " + values[i][j] );
						w.newLine();
					}
				}
			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
				throw e;
			}
		}

	}
}

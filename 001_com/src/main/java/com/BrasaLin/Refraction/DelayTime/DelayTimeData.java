package com.BrasaLin.Refraction.DelayTime;

import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;

//------------------------------------------------------------------------------
// The zones of a delay-time solution. A zone is an area of the survey (a
// polygon; none = everywhere) with the crossover offsets of its refractor
// branches: a first arrival at a midpoint inside the zone belongs to branch
// 1 (the surface layer's direct wave) below the first crossover, to branch
// 2 (the first refractor) below the second, and so on. The zones are kept in
// a text file of the solution's folder:
//     layers <refractor count>
//     zone <polygon point count>
//     point <x> <y>              (one line per polygon point)
//     crossovers <c1> ... <cn>   (offsets, one per refractor)
//     velocities <v0> ... <vn>   (the layer velocities of the zone)
//
// The class also holds the picks a solve left behind, for the velocity grid
// builder: the pick table and its columns, the number of lines, a work grid
// and the two sets of per-line velocity grids.
//------------------------------------------------------------------------------
public class DelayTimeData
{
	/** the header category of the branch number that writeHeader adds */
	public static final String HEADER_CATEGORY = "DELAY_TIME";

	//--------------------------------------------------------------------------
	// one zone
	//--------------------------------------------------------------------------
	public static class Zone
	{
		public double[] polygonX = new double[0];
		public double[] polygonY = new double[0];
		public double[] crossovers = new double[0];
		public double[] velocities = new double[0];
		protected Path2D.Double shape = null;

		public boolean contains( double x, double y )
		{
			if( polygonX.length < 3 ) return true;
			if( shape == null )
			{
				shape = new Path2D.Double();
				shape.moveTo( polygonX[0], polygonY[0] );
				for( int i = 1; i < polygonX.length; i++ ) shape.lineTo( polygonX[i], polygonY[i] );
				shape.closePath();
			}
			return shape.contains( x, y );
		}

		// 1 + the number of crossovers at or below the offset
		public int branch( double offset )
		{
			double o = Math.abs( offset );
			int b = 1;
			for( double c : crossovers ) if( o >= c ) b++;
			return b;
		}
	}

	protected final ArrayList<Zone> zones = new ArrayList<Zone>();
	protected int layerCount = 0;

	//==========================================================================
	// the picks of the last solve, for the velocity grid builder
	//==========================================================================
	public static TraceTable_Huge picks = null;
	public static int lineCount = 0;
	public static PlotData workGrid = new PlotData( new Grid3D_Conversion() );
	public static int lineColumn = -1;
	public static int timeColumn = -1;
	public static int offsetColumn = -1;
	public static int deadColumn = -1;
	public static int inlineColumn = -1;
	public static int crosslineColumn = -1;
	public static VelocityGrids primaryVelocityGrids = new VelocityGrids( "primary" );
	public static VelocityGrids secondaryVelocityGrids = new VelocityGrids( "secondary" );

	//--------------------------------------------------------------------------
	// velocity grids built line by line: the cells of each line are kept;
	// rebuild merges all lines into one grid, write stores the cells in the
	// delay-time folder of the project
	//--------------------------------------------------------------------------
	public static class VelocityGrids
	{
		public boolean modified = false;
		protected final String name;
		protected final ArrayList<double[]> lineCells = new ArrayList<double[]>();
		protected final ArrayList<Integer> lineNumbers = new ArrayList<Integer>();
		protected PlotData grid = null;

		public VelocityGrids( String name )
		{
			this.name = name;
		}

		// the filled cells of the plot (x, y, value triplets) become the line's
		public void setLine( PlotData plot, int line )
		{
			try
			{
				float[][] values = plot.values();
				double[] cells = new double[3 * plot.numInline() * plot.numCrossline()];
				int n = 0;
				for( int i = 0; i < plot.numInline(); i++ )
				{
					for( int j = 0; j < plot.numCrossline(); j++ )
					{
						float v = values[i][j];
						if( !( v > 0.0f ) || Float.isInfinite( v ) ) continue;
						cells[n++] = plot.xAt( i, j );
						cells[n++] = plot.yAt( i, j );
						cells[n++] = v;
					}
				}
				double[] kept = java.util.Arrays.copyOf( cells, n );
				int index = lineNumbers.indexOf( line );
				if( index >= 0 ) lineCells.set( index, kept );
				else
				{
					lineNumbers.add( line );
					lineCells.add( kept );
				}
				modified = true;
			}
			catch( Exception e ){ ExceptionMonitor.add( e ); }
		}

		// one grid on the project's bin grid from the cells of all lines
		public void rebuild()
		{
			try
			{
				grid = new PlotData( RefractionSession.getInstance().getGridConversion() );
				for( double[] cells : lineCells )
				{
					for( int k = 0; k + 2 < cells.length; k += 3 ) grid.addPoint( cells[k], cells[k + 1], (float) cells[k + 2], 1.0f );
				}
				grid.fill( 4 );
			}
			catch( Exception e ){ ExceptionMonitor.add( e ); }
		}

		public PlotData grid(){ return grid; }

		// the cells of every line as "line x y velocity" rows
		public void write() throws Exception
		{
			String folder = DelayTimeManager.solutionFolder();
			PrintWriter out = new PrintWriter( folder + name + "_velocity.txt" );
			try
			{
				for( int l = 0; l < lineCells.size(); l++ )
				{
					double[] cells = lineCells.get( l );
					for( int k = 0; k + 2 < cells.length; k += 3 )
						out.println( String.format( Locale.ROOT, "%d %.3f %.3f %.3f", lineNumbers.get( l ), cells[k], cells[k + 1], cells[k + 2] ) );
				}
			}
			finally
			{
				out.close();
			}
		}
	}

	//==========================================================================
	// zones
	//==========================================================================
	public DelayTimeData()
	{
	}

	/** the number of refractors of the solution */
	public int getLayerCount(){ return layerCount; }
	public void setLayerCount( int count ){ layerCount = Math.max( 0, count ); }

	/** the number of zones */
	public int getCount(){ return zones.size(); }
	public Zone zone( int index ){ return zones.get( index ); }
	public void addZone( Zone zone ){ zones.add( zone ); }
	public void clear(){ zones.clear(); layerCount = 0; }

	//--------------------------------------------------------------------------
	// the branch (>= 1) of a first arrival at the midpoint and offset: from
	// the first zone that holds the midpoint; 0 when none does
	//--------------------------------------------------------------------------
	public int getZone( double midX, double midY, double offset )
	{
		for( Zone z : zones )
		{
			if( z.contains( midX, midY ) ) return z.branch( offset );
		}
		return 0;
	}

	//--------------------------------------------------------------------------
	// the branch of every trace of the ensemble (from its source and receiver
	// coordinates) into the header entry of that name
	//--------------------------------------------------------------------------
	public void writeHeader( Ensemble ensemble, String entryName )
	{
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			String g = EnsembleHeaderDictionary.GEOMETRY;
			int sx = d.getEntryIndex( g, EnsembleHeaderDictionary.SOURCE_X );
			int sy = d.getEntryIndex( g, EnsembleHeaderDictionary.SOURCE_Y );
			int rx = d.getEntryIndex( g, EnsembleHeaderDictionary.RECEIVER_X );
			int ry = d.getEntryIndex( g, EnsembleHeaderDictionary.RECEIVER_Y );
			int offsetEntry = d.getEntryIndex( g, EnsembleHeaderDictionary.OFFSET );
			if( sx < 0 || sy < 0 || rx < 0 || ry < 0 ) return;
			int entry = d.addEntry( HEADER_CATEGORY, entryName, DataType.Int );
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				double x0 = trace.header().getDouble( sx ), y0 = trace.header().getDouble( sy );
				double x1 = trace.header().getDouble( rx ), y1 = trace.header().getDouble( ry );
				double offset = offsetEntry >= 0 ? trace.header().getDouble( offsetEntry ) : Math.hypot( x1 - x0, y1 - y0 );
				trace.header().putInt( entry, getZone( 0.5 * ( x0 + x1 ), 0.5 * ( y0 + y1 ), offset ) );
			}
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	// reads the zones file; a missing file leaves no zones
	//--------------------------------------------------------------------------
	public void load( String path )
	{
		clear();
		if( path == null || !new File( path ).isFile() ) return;
		try
		{
			BufferedReader in = new BufferedReader( new FileReader( path ) );
			try
			{
				Zone zone = null;
				ArrayList<double[]> points = new ArrayList<double[]>();
				for( String line = in.readLine(); line != null; line = in.readLine() )
				{
					String[] w = line.trim().split( "\\s+" );
					if( w.length < 1 || w[0].length() < 1 || w[0].startsWith( "#" ) ) continue;
					if( w[0].equals( "layers" ) ) layerCount = Integer.parseInt( w[1] );
					else if( w[0].equals( "zone" ) )
					{
						finishZone( zone, points );
						zone = new Zone();
						points.clear();
					}
					else if( zone != null && w[0].equals( "point" ) ) points.add( new double[] { Double.parseDouble( w[1] ), Double.parseDouble( w[2] ) } );
					else if( zone != null && w[0].equals( "crossovers" ) ) zone.crossovers = numbers( w );
					else if( zone != null && w[0].equals( "velocities" ) ) zone.velocities = numbers( w );
				}
				finishZone( zone, points );
			}
			finally
			{
				in.close();
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected void finishZone( Zone zone, ArrayList<double[]> points )
	{
		if( zone == null ) return;
		zone.polygonX = new double[points.size()];
		zone.polygonY = new double[points.size()];
		for( int i = 0; i < points.size(); i++ )
		{
			zone.polygonX[i] = points.get( i )[0];
			zone.polygonY[i] = points.get( i )[1];
		}
		zones.add( zone );
	}

	protected static double[] numbers( String[] words )
	{
		double[] v = new double[words.length - 1];
		for( int i = 1; i < words.length; i++ ) v[i - 1] = Double.parseDouble( words[i] );
		return v;
	}

	public void save( String path ) throws Exception
	{
		PrintWriter out = new PrintWriter( path );
		try
		{
			out.println( "layers " + layerCount );
			for( Zone z : zones )
			{
				out.println( "zone " + z.polygonX.length );
				for( int i = 0; i < z.polygonX.length; i++ ) out.println( "point " + z.polygonX[i] + " " + z.polygonY[i] );
				StringBuilder c = new StringBuilder( "crossovers" );
				for( double v : z.crossovers ) c.append( ' ' ).append( v );
				out.println( c );
				StringBuilder v = new StringBuilder( "velocities" );
				for( double x : z.velocities ) v.append( ' ' ).append( x );
				out.println( v );
			}
		}
		finally
		{
			out.close();
		}
	}
}

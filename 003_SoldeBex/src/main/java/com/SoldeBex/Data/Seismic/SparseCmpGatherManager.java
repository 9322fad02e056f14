package com.SoldeBex.Data.Seismic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// CMP gathers at sparse locations: the nodes of a square lattice (spacing
// apart); a trace whose midpoint lies within radius of a node (in x and in y)
// and whose offset lies in the prepared range belongs to that node's gather.
// A gather keeps the rows of its traces in the trace table, so that a gather
// is read back through the trace table (fillEnsembleHeaders). The gathers are
// kept in a file in the manager's folder.
//------------------------------------------------------------------------------
public class SparseCmpGatherManager
{
	public static final String FILE_NAME = "sparse_cmp.gathers";

	protected static final int MAGIC = 0x5ca7c3d9;

	/** the most traces a gather keeps */
	public int upperLimit = 100000;
	/** the final flush drops gathers with fewer traces */
	public int lowerLimit = 0;

	/** the location of the gather selectNearestCMP chose (three names for it) */
	public double selectedX = 0.0;
	public double selectedY = 0.0;
	public double cmpX = 0.0;
	public double cmpY = 0.0;
	public double l = 0.0;
	public double m = 0.0;

	protected String directory;
	protected double spacing = 500.0;
	protected double radius = 50.0;
	protected double minOffset = 0.0;
	protected double maxOffset = Double.MAX_VALUE;
	protected boolean available = false;
	protected long appendedTraces = 0;
	protected ArrayList<Gather> gathers = new ArrayList<Gather>();
	protected HashMap<Long, Gather> gatherAtNode = new HashMap<Long, Gather>();

	//--------------------------------------------------------------------------
	protected static class Gather
	{
		double x;
		double y;
		int count = 0;
		long[] rows = new long[16];
		float[] offsets = new float[16];

		Gather( double x, double y )
		{
			this.x = x;
			this.y = y;
		}

		void add( long row, float offset )
		{
			if( count == rows.length )
			{
				rows = Arrays.copyOf( rows, count * 2 );
				offsets = Arrays.copyOf( offsets, count * 2 );
			}
			rows[count] = row;
			offsets[count] = offset;
			count++;
		}

		void sortByOffset()
		{
			Integer[] order = new Integer[count];
			for( int i = 0; i < count; i++ ) order[i] = i;
			Arrays.sort( order, ( a, b ) -> Float.compare( offsets[a], offsets[b] ) );
			long[] r = new long[Math.max( count, 1 )];
			float[] o = new float[Math.max( count, 1 )];
			for( int i = 0; i < count; i++ )
			{
				r[i] = rows[order[i]];
				o[i] = offsets[order[i]];
			}
			rows = r;
			offsets = o;
		}
	}

	//--------------------------------------------------------------------------
	// The manager of the gathers kept in the folder (none yet when it holds
	// no gather file).
	//--------------------------------------------------------------------------
	public SparseCmpGatherManager( String directory )
	{
		this.directory = directory;
		try
		{
			File f = gatherFile();
			if( f.isFile() ) read( f );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			gathers.clear();
			gatherAtNode.clear();
			available = false;
		}
	}

	protected File gatherFile()
	{
		return new File( directory == null ? "" : directory, FILE_NAME );
	}

	//--------------------------------------------------------------------------
	// Starts new gathers of the traces with offsets in [minOffset, maxOffset].
	//--------------------------------------------------------------------------
	public void prepare( double minOffset, double maxOffset )
	{
		this.minOffset = Math.min( minOffset, maxOffset );
		this.maxOffset = Math.max( minOffset, maxOffset );
		gathers.clear();
		gatherAtNode.clear();
		appendedTraces = 0;
	}

	//--------------------------------------------------------------------------
	// Adds the ensemble's usable traces to the gathers they fall into. A
	// trace's row in the trace table is its (ITraceTable.ROW_CATEGORY,
	// ROW_ENTRY) header when it has one, else its place among all traces
	// appended so far (the ensembles come in the order of the trace table).
	// Midpoints come from the geometry entries (EnsembleHeaderDictionary).
	//--------------------------------------------------------------------------
	public void append( Ensemble ensemble )
	{
		long firstRow = appendedTraces;
		appendedTraces += ensemble.traceCount();

		EnsembleHeaderDictionary d = ensemble.dictionary();
		String g = EnsembleHeaderDictionary.GEOMETRY;
		int sx = d.getEntryIndex( g, EnsembleHeaderDictionary.SOURCE_X );
		int sy = d.getEntryIndex( g, EnsembleHeaderDictionary.SOURCE_Y );
		int rx = d.getEntryIndex( g, EnsembleHeaderDictionary.RECEIVER_X );
		int ry = d.getEntryIndex( g, EnsembleHeaderDictionary.RECEIVER_Y );
		if( sx < 0 || sy < 0 || rx < 0 || ry < 0 ) return;
		int offsetEntry = d.getEntryIndex( g, EnsembleHeaderDictionary.OFFSET );
		int rowEntry = d.getEntryIndex( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY );

		for( int t = 0; t < ensemble.traceCount(); t++ )
		{
			EnsembleTrace trace = ensemble.trace( t );
			if( !trace.traceOkay() ) continue;
			double x0 = trace.header().getDouble( sx );
			double y0 = trace.header().getDouble( sy );
			double x1 = trace.header().getDouble( rx );
			double y1 = trace.header().getDouble( ry );
			double offset = offsetEntry >= 0 ? Math.abs( trace.header().getDouble( offsetEntry ) ) : Math.hypot( x1 - x0, y1 - y0 );
			if( offset < minOffset || offset > maxOffset ) continue;

			double mx = 0.5 * ( x0 + x1 );
			double my = 0.5 * ( y0 + y1 );
			long i = Math.round( mx / spacing );
			long j = Math.round( my / spacing );
			double nodeX = i * spacing;
			double nodeY = j * spacing;
			if( Math.abs( mx - nodeX ) > radius || Math.abs( my - nodeY ) > radius ) continue;

			Long key = ( i << 32 ) ^ ( j & 0xffffffffL );
			Gather gather = gatherAtNode.get( key );
			if( gather == null )
			{
				gather = new Gather( nodeX, nodeY );
				gatherAtNode.put( key, gather );
				gathers.add( gather );
			}
			if( gather.count >= upperLimit ) continue;
			long row = rowEntry >= 0 ? trace.header().getLong( rowEntry ) : firstRow + t;
			gather.add( row, (float) offset );
		}
	}

	//--------------------------------------------------------------------------
	// Writes the gathers to the folder; the final flush first drops those
	// with fewer than lowerLimit traces and orders each by offset.
	//--------------------------------------------------------------------------
	public void flush( boolean finished )
	{
		try
		{
			if( finished )
			{
				gathers.removeIf( gather -> gather.count == 0 || gather.count < lowerLimit );
				gatherAtNode.values().removeIf( gather -> gather.count == 0 || gather.count < lowerLimit );
				for( Gather gather : gathers ) gather.sortByOffset();
			}
			new File( directory ).mkdirs();
			write( gatherFile() );
			available = true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	/** true when the project has sparse gathers (read or written) */
	public boolean valid()
	{
		return available;
	}

	public int size()
	{
		return gathers.size();
	}

	//--------------------------------------------------------------------------
	// the location and trace count of gather i (for painting them)
	//--------------------------------------------------------------------------
	public double getX( int i ){ return gathers.get( i ).x; }
	public double getY( int i ){ return gathers.get( i ).y; }
	public int getTraceCount( int i ){ return gathers.get( i ).count; }

	//--------------------------------------------------------------------------
	// Makes the ensemble the gather nearest to (x, y): one trace per trace of
	// the gather, carrying its trace-table row and its offset; the headers
	// are then read from the trace table (fillEnsembleHeaders). The chosen
	// location goes to selectedX/Y (cmpX/Y, l/m); with no gathers it is (x, y).
	//--------------------------------------------------------------------------
	public void selectNearestCMP( double x, double y, Ensemble ensemble )
	{
		ensemble.clearTraces( false );
		Gather nearest = null;
		double best = Double.MAX_VALUE;
		for( Gather gather : gathers )
		{
			double d = Math.hypot( gather.x - x, gather.y - y );
			if( d < best )
			{
				best = d;
				nearest = gather;
			}
		}
		setSelected( nearest == null ? x : nearest.x, nearest == null ? y : nearest.y );
		if( nearest == null ) return;

		int rowEntry = ensemble.dictionary().addEntry( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY, DataType.Long );
		int offsetEntry = ensemble.dictionary().addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET, DataType.Float );
		for( int i = 0; i < nearest.count; i++ )
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putLong( rowEntry, nearest.rows[i] );
			trace.header().putDouble( offsetEntry, nearest.offsets[i] );
		}
	}

	protected void setSelected( double x, double y )
	{
		selectedX = x;
		selectedY = y;
		cmpX = x;
		cmpY = y;
		l = x;
		m = y;
	}

	//--------------------------------------------------------------------------
	// file
	//--------------------------------------------------------------------------
	protected void write( File f ) throws IOException
	{
		try( DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( f ) ) ) )
		{
			out.writeInt( MAGIC );
			out.writeDouble( spacing );
			out.writeDouble( radius );
			out.writeDouble( minOffset );
			out.writeDouble( maxOffset );
			out.writeInt( gathers.size() );
			for( Gather gather : gathers )
			{
				out.writeDouble( gather.x );
				out.writeDouble( gather.y );
				out.writeInt( gather.count );
				for( int i = 0; i < gather.count; i++ )
				{
					out.writeLong( gather.rows[i] );
					out.writeFloat( gather.offsets[i] );
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	protected void read( File f ) throws IOException
	{
		try( DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( f ) ) ) )
		{
			if( in.readInt() != MAGIC ) throw new IOException( "not a sparse gather file: " + f );
			spacing = in.readDouble();
			radius = in.readDouble();
			minOffset = in.readDouble();
			maxOffset = in.readDouble();
			int count = in.readInt();
			gathers.clear();
			gatherAtNode.clear();
			for( int k = 0; k < count; k++ )
			{
				Gather gather = new Gather( in.readDouble(), in.readDouble() );
				int n = in.readInt();
				for( int i = 0; i < n; i++ ) gather.add( in.readLong(), in.readFloat() );
				gathers.add( gather );
				long i = Math.round( gather.x / spacing );
				long j = Math.round( gather.y / spacing );
				gatherAtNode.put( ( i << 32 ) ^ ( j & 0xffffffffL ), gather );
			}
		}
		available = true;
	}
}

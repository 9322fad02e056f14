package com.SoldeBex.Data.TraceTable.Huge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Opens the trace table of a project folder and keeps an index file per key
// column (<name>.<column>.tti: the values sorted, each with its row), so that
// the rows of a gather are found without reading the whole table. An index
// is built the first time its column is used as a key and again whenever the
// table's rows or the column's values have changed since.
//------------------------------------------------------------------------------
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected static final int INDEX_MAGIC = 0x7ab1e1dc;
	protected static final int INDEX_HEADER_BYTES = 64;
	protected static final int ENTRY_BYTES = 16;
	protected static final int READ_ENTRIES = 4096;

	//--------------------------------------------------------------------------
	// what an index file was built from
	//--------------------------------------------------------------------------
	protected static class Index
	{
		File file;
		long stamp;
		long rows;
		long version;
		int offset;
		int type;

		boolean matches( TraceTable_Huge table, int column )
		{
			return stamp == table.stamp() && rows == table.rowCount() && version == table.column_version( column )
				&& offset == table.column_offset( column ) && type == table.column_type( column ).ordinal();
		}
	}

	protected TraceTable_Huge table;
	protected final HashMap<Integer, Index> indexes = new HashMap<Integer, Index>();

	//--------------------------------------------------------------------------
	// The path is the folder of the trace table (the most recently written
	// one when it holds several) or the table's path without suffix. Index
	// files already there are brought up to date.
	//--------------------------------------------------------------------------
	public TraceTable_Huge_Wrapper( String path ) throws Exception
	{
		table = open( path );
		for( int c = 0; c < table.column_count(); c++ )
		{
			if( indexFile( c ).isFile() ) index( c );
		}
		// lets go of the record file until the table is read again
		table.close();
	}

	//--------------------------------------------------------------------------
	protected static TraceTable_Huge open( String path ) throws Exception
	{
		File f = new File( path );
		if( f.isDirectory() )
		{
			File[] files = f.listFiles();
			File best = null;
			if( files != null )
			{
				for( File candidate : files )
				{
					if( !candidate.isFile() || !candidate.getName().endsWith( TraceTable_Huge.DESCRIPTION_SUFFIX ) ) continue;
					if( best == null || candidate.lastModified() > best.lastModified() ) best = candidate;
				}
			}
			if( best == null ) throw new FileNotFoundException( "no trace table in " + path );
			String name = best.getName();
			return new TraceTable_Huge( f.getPath(), name.substring( 0, name.length() - TraceTable_Huge.DESCRIPTION_SUFFIX.length() ) );
		}
		if( new File( path + TraceTable_Huge.DESCRIPTION_SUFFIX ).isFile() )
		{
			String parent = f.getAbsoluteFile().getParent();
			return new TraceTable_Huge( parent, f.getName() );
		}
		throw new FileNotFoundException( "no trace table at " + path );
	}

	//--------------------------------------------------------------------------
	public TraceTable_Huge traceTable()
	{
		return table;
	}

	//--------------------------------------------------------------------------
	public synchronized void populateEnsemble( Ensemble ensemble, String keyColumn, int from, int to )
	{
		try
		{
			int column = table.column_indexOfColumn( keyColumn );
			if( column < 0 ) return;
			Index index = index( column );
			int[] entries = table.headerEntries( ensemble.dictionary() );
			int rowEntry = ensemble.dictionary().addEntry( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY, DataType.Long );

			try( RandomAccessFile in = new RandomAccessFile( index.file, "r" ) )
			{
				long count = index.rows;
				long first = lowerBound( in, count, from );
				ByteBuffer buffer = ByteBuffer.allocate( READ_ENTRIES * ENTRY_BYTES );
				for( long i = first; i < count; )
				{
					int n = (int) Math.min( READ_ENTRIES, count - i );
					buffer.clear();
					buffer.limit( n * ENTRY_BYTES );
					long position = INDEX_HEADER_BYTES + i * ENTRY_BYTES;
					while( buffer.hasRemaining() )
					{
						int read = in.getChannel().read( buffer, position );
						if( read < 0 ) throw new IOException( "unexpected end of " + index.file );
						position += read;
					}
					buffer.flip();
					for( int k = 0; k < n; k++, i++ )
					{
						double key = buffer.getDouble();
						long row = buffer.getLong();
						if( key > to ) return;
						EnsembleTrace trace = ensemble.addTrace();
						table.readRowHeaders( row, trace.header(), entries );
						trace.header().putLong( rowEntry, row );
					}
				}
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// Reads the table again (rows may have been appended by another
	// instance) and builds each index that was in use anew.
	//--------------------------------------------------------------------------
	public synchronized void recreateIndexers()
	{
		try
		{
			table.reload();
			for( int c = 0; c < table.column_count(); c++ )
			{
				File f = indexFile( c );
				boolean used = f.isFile() || indexes.containsKey( c );
				f.delete();
				indexes.remove( c );
				if( used ) index( c );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// indexes
	//--------------------------------------------------------------------------
	protected File indexFile( int column )
	{
		return new File( table.directory(), table.name() + "." + column + TraceTable_Huge.INDEX_SUFFIX );
	}

	//--------------------------------------------------------------------------
	// the index of the column, read from its file or built when out of date
	//--------------------------------------------------------------------------
	protected synchronized Index index( int column ) throws IOException
	{
		table.saveCurrentSection();
		Index index = indexes.get( column );
		if( index != null && index.matches( table, column ) ) return index;
		index = readIndexHeader( indexFile( column ) );
		if( index == null || !index.matches( table, column ) ) index = buildIndex( column );
		indexes.put( column, index );
		return index;
	}

	//--------------------------------------------------------------------------
	protected Index readIndexHeader( File f )
	{
		if( !f.isFile() ) return null;
		try( DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( f ) ) ) )
		{
			if( in.readInt() != INDEX_MAGIC ) return null;
			Index index = new Index();
			index.file = f;
			index.stamp = in.readLong();
			index.rows = in.readLong();
			index.version = in.readLong();
			index.offset = in.readInt();
			index.type = in.readInt();
			if( f.length() != INDEX_HEADER_BYTES + index.rows * ENTRY_BYTES ) return null;
			return index;
		}
		catch( IOException e )
		{
			return null;
		}
	}

	//--------------------------------------------------------------------------
	// sorts the rows by the column's value (rows of equal value stay in
	// order) and writes them with their values
	//--------------------------------------------------------------------------
	protected Index buildIndex( int column ) throws IOException
	{
		long rows = table.rowCount();
		if( rows > Integer.MAX_VALUE - 8 ) throw new IOException( "too many rows to index: " + rows );
		int n = (int) rows;
		double[] keys = new double[n];
		for( int r = 0; r < n; r++ ) keys[r] = table.getDouble( r, column );
		int[] order = sortedRows( keys );

		Index index = new Index();
		index.file = indexFile( column );
		index.stamp = table.stamp();
		index.rows = rows;
		index.version = table.column_version( column );
		index.offset = table.column_offset( column );
		index.type = table.column_type( column ).ordinal();

		try( DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( index.file ), 1 << 16 ) ) )
		{
			out.writeInt( INDEX_MAGIC );
			out.writeLong( index.stamp );
			out.writeLong( index.rows );
			out.writeLong( index.version );
			out.writeInt( index.offset );
			out.writeInt( index.type );
			for( int i = 36; i < INDEX_HEADER_BYTES; i++ ) out.writeByte( 0 );
			for( int i = 0; i < n; i++ )
			{
				out.writeDouble( keys[order[i]] );
				out.writeLong( order[i] );
			}
		}
		return index;
	}

	//--------------------------------------------------------------------------
	// the first entry whose value is not below the key
	//--------------------------------------------------------------------------
	protected static long lowerBound( RandomAccessFile in, long count, double key ) throws IOException
	{
		long lo = 0;
		long hi = count;
		while( lo < hi )
		{
			long mid = ( lo + hi ) >>> 1;
			in.seek( INDEX_HEADER_BYTES + mid * ENTRY_BYTES );
			if( in.readDouble() < key ) lo = mid + 1;
			else hi = mid;
		}
		return lo;
	}

	//--------------------------------------------------------------------------
	// a stable merge sort of the rows by their keys
	//--------------------------------------------------------------------------
	protected static int[] sortedRows( double[] keys )
	{
		int n = keys.length;
		int[] a = new int[n];
		int[] b = new int[n];
		for( int i = 0; i < n; i++ ) a[i] = i;
		for( long w = 1; w < n; w *= 2 )
		{
			int width = (int) w;
			for( long start = 0; start < n; start += 2L * width )
			{
				int lo = (int) start;
				int mid = (int) Math.min( start + width, n );
				int hi = (int) Math.min( start + 2L * width, n );
				int i = lo;
				int j = mid;
				int k = lo;
				while( i < mid && j < hi ) b[k++] = keys[a[j]] < keys[a[i]] ? a[j++] : a[i++];
				while( i < mid ) b[k++] = a[i++];
				while( j < hi ) b[k++] = a[j++];
			}
			int[] t = a;
			a = b;
			b = t;
		}
		return a;
	}
}

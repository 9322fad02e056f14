package com.SoldeBex.Seismic.Segy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Which bytes of the 240-byte SEG-Y trace header go to which ensemble header
// entries. Each entry: group and name of the ensemble header entry, its type
// in the ensemble, the type of the value in the file (Bool = 1 byte, Short,
// Int, Float = IEEE, FloatIBM, Long, Double), the byte position (0-based
// within the trace header, e.g. 8 for the field record number of file bytes
// 9-12), a modification and a scale.
// Reading: value = file value * SEG-Y scalar (modification) * scale; writing
// is the inverse. The SEG-Y scalar (file bytes 69-70 for elevations and
// depths, 71-72 for coordinates) multiplies when positive, divides when
// negative, and is 1 when 0.
//
// Dictionary file (setOpenFileName reads, setFileName writes): text, one
// entry per line, the 7 fields separated by tabs:
//   group <tab> name <tab> header type <tab> file type <tab> byte position <tab> modification <tab> scale
// types and modifications by their Java names (DataType, Modification);
// empty lines and lines starting with '#' are comments.
//------------------------------------------------------------------------------
public class Segy_Dictionary
{
	public enum Modification
	{
		None,
		/** apply the coordinate scalar of trace header bytes 71-72 */
		CoordinateScalar,
		/** apply the elevation scalar of trace header bytes 69-70 */
		ElevationScalar
	}

	/** one mapping of trace header bytes to an ensemble header entry */
	static class Entry
	{
		public final String group;
		public final String name;
		public DataType headerType;
		public DataType fileType;
		public int bytePosition;
		public Modification modification;
		public double scale;
		/** the entry's index in the ensemble dictionary last prepared */
		protected int headerIndex = -1;

		Entry( String group, String name )
		{
			this.group = group == null ? "" : group;
			this.name = name == null ? "" : name;
		}
	}

	public static final String FILE_SUFFIX = ".sgd";
	public static final String fileExtension = FILE_SUFFIX;
	/** the suffix without its dot, for file choosers */
	public static final String FILE_EXTENSION = FILE_SUFFIX.substring( 1 );

	/** names of the entries of addDefaultEntries_SEI2D (besides the
	    EnsembleHeaderDictionary geometry names) */
	public static final String GROUP_SEGY = "SEGY";
	public static final String TRACE_SEQUENCE_LINE = "TRACE_SEQUENCE_LINE";
	public static final String TRACE_SEQUENCE_FILE = "TRACE_SEQUENCE_FILE";
	public static final String FFID = "FFID";
	public static final String CHANNEL = "CHANNEL";
	public static final String SOURCE_POINT = "SOURCE_POINT";
	public static final String CDP = "CDP";
	public static final String CDP_TRACE = "CDP_TRACE";
	public static final String TRACE_ID = "TRACE_ID";
	public static final String RECEIVER_ELEVATION = "RECEIVER_ELEVATION";
	public static final String SOURCE_ELEVATION = "SOURCE_ELEVATION";
	public static final String SOURCE_DEPTH = "SOURCE_DEPTH";
	public static final String ELEVATION_SCALAR = "ELEVATION_SCALAR";
	public static final String COORDINATE_SCALAR = "COORDINATE_SCALAR";
	public static final String UPHOLE_TIME = "UPHOLE_TIME";
	public static final String SOURCE_STATIC = "SOURCE_STATIC";
	public static final String RECEIVER_STATIC = "RECEIVER_STATIC";

	// trace header positions (0-based) of the SEG-Y fields used here
	static final int POS_ELEVATION_SCALAR = 68;
	static final int POS_COORDINATE_SCALAR = 70;
	static final int POS_SOURCE_X = 72;
	static final int POS_SOURCE_Y = 76;
	static final int POS_RECEIVER_X = 80;
	static final int POS_RECEIVER_Y = 84;
	static final int POS_CDP_X = 180;
	static final int POS_CDP_Y = 184;
	static final int POS_INLINE = 188;
	static final int POS_CROSSLINE = 192;

	protected final ArrayList<Entry> entries = new ArrayList<Entry>();
	protected String fileName = null;
	protected boolean fileNameValid = false;

	//--------------------------------------------------------------------------
	// adds an entry, or replaces the mapping of the entry of that group and
	// name; returns its position in the dictionary, -1 when the value does
	// not fit in the trace header or its file type cannot be stored
	//--------------------------------------------------------------------------
	public int addEntry( String group, String name, DataType headerType, DataType fileType, int bytePosition, Modification modification, double scale )
	{
		int size = fileSize( fileType );
		if( size == 0 || bytePosition < 0 || bytePosition + size > Segy_FileHeader.TRACE_HEADER_BYTES ) return -1;
		int index = indexOf( group, name );
		Entry entry;
		if( index < 0 )
		{
			entry = new Entry( group, name );
			entries.add( entry );
			index = entries.size() - 1;
		}
		else entry = entries.get( index );
		entry.headerType = headerType == null ? DataType.Double : headerType;
		entry.fileType = fileType;
		entry.bytePosition = bytePosition;
		entry.modification = modification == null ? Modification.None : modification;
		entry.scale = scale == 0.0 ? 1.0 : scale;
		entry.headerIndex = -1;
		return index;
	}

	//--------------------------------------------------------------------------
	public boolean hasEntry( String group, String name )
	{
		return indexOf( group, name ) >= 0;
	}

	// names compare without case, as in EnsembleHeaderDictionary
	protected int indexOf( String group, String name )
	{
		String g = group == null ? "" : group;
		String n = name == null ? "" : name;
		for( int i = 0; i < entries.size(); i++ )
		{
			if( entries.get( i ).group.equalsIgnoreCase( g ) && entries.get( i ).name.equalsIgnoreCase( n ) ) return i;
		}
		return -1;
	}

	int entryCount(){ return entries.size(); }
	Entry entry( int i ){ return entries.get( i ); }

	public void removeAll()
	{
		entries.clear();
	}

	//--------------------------------------------------------------------------
	// the standard SEG-Y rev1 trace header fields of a 2-D pre-stack import
	//--------------------------------------------------------------------------
	public void addDefaultEntries_SEI2D()
	{
		String g = GROUP_SEGY;
		String geo = EnsembleHeaderDictionary.GEOMETRY;
		addEntry( g, TRACE_SEQUENCE_LINE, DataType.Int, DataType.Int, 0, Modification.None, 1 );
		addEntry( g, TRACE_SEQUENCE_FILE, DataType.Int, DataType.Int, 4, Modification.None, 1 );
		addEntry( g, FFID, DataType.Int, DataType.Int, 8, Modification.None, 1 );
		addEntry( g, CHANNEL, DataType.Int, DataType.Int, 12, Modification.None, 1 );
		addEntry( g, SOURCE_POINT, DataType.Int, DataType.Int, 16, Modification.None, 1 );
		addEntry( g, CDP, DataType.Int, DataType.Int, 20, Modification.None, 1 );
		addEntry( g, CDP_TRACE, DataType.Int, DataType.Int, 24, Modification.None, 1 );
		addEntry( g, TRACE_ID, DataType.Int, DataType.Short, 28, Modification.None, 1 );
		addEntry( geo, EnsembleHeaderDictionary.OFFSET, DataType.Double, DataType.Int, 36, Modification.None, 1 );
		addEntry( geo, RECEIVER_ELEVATION, DataType.Double, DataType.Int, 40, Modification.ElevationScalar, 1 );
		addEntry( geo, SOURCE_ELEVATION, DataType.Double, DataType.Int, 44, Modification.ElevationScalar, 1 );
		addEntry( geo, SOURCE_DEPTH, DataType.Double, DataType.Int, 48, Modification.ElevationScalar, 1 );
		addEntry( g, ELEVATION_SCALAR, DataType.Int, DataType.Short, POS_ELEVATION_SCALAR, Modification.None, 1 );
		addEntry( g, COORDINATE_SCALAR, DataType.Int, DataType.Short, POS_COORDINATE_SCALAR, Modification.None, 1 );
		addEntry( geo, EnsembleHeaderDictionary.SOURCE_X, DataType.Double, DataType.Int, POS_SOURCE_X, Modification.CoordinateScalar, 1 );
		addEntry( geo, EnsembleHeaderDictionary.SOURCE_Y, DataType.Double, DataType.Int, POS_SOURCE_Y, Modification.CoordinateScalar, 1 );
		addEntry( geo, EnsembleHeaderDictionary.RECEIVER_X, DataType.Double, DataType.Int, POS_RECEIVER_X, Modification.CoordinateScalar, 1 );
		addEntry( geo, EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double, DataType.Int, POS_RECEIVER_Y, Modification.CoordinateScalar, 1 );
		addEntry( g, UPHOLE_TIME, DataType.Int, DataType.Short, 94, Modification.None, 1 );
		addEntry( g, SOURCE_STATIC, DataType.Int, DataType.Short, 98, Modification.None, 1 );
		addEntry( g, RECEIVER_STATIC, DataType.Int, DataType.Short, 100, Modification.None, 1 );
	}

	/** the name the SEG-Y import wizard uses for addDefaultEntries_SEI2D */
	public void addDefaultEntries()
	{
		addDefaultEntries_SEI2D();
	}

	//--------------------------------------------------------------------------
	// adds the entries to the ensemble dictionary (an existing entry keeps
	// its index) and remembers each one's index for fillTraceHeader
	//--------------------------------------------------------------------------
	public void prepareSeismicHeaderDictionary( EnsembleHeaderDictionary dictionary )
	{
		for( Entry e : entries ) e.headerIndex = dictionary.addEntry( e.group, e.name, e.headerType );
	}

	//--------------------------------------------------------------------------
	// reads the entries from the trace header at byte offset of buffer (in
	// the buffer's byte order) into a trace header of the ensemble last
	// prepared
	//--------------------------------------------------------------------------
	public void fillTraceHeader( ByteBuffer buffer, int offset, Column_Abstract header )
	{
		for( Entry e : entries )
		{
			if( e.headerIndex < 0 ) continue;
			double v = readValue( buffer, offset + e.bytePosition, e.fileType ) * scalar( buffer, offset, e.modification ) * e.scale;
			putValue( header, e.headerIndex, e.headerType, v );
		}
	}

	//--------------------------------------------------------------------------
	// writes the entries of a trace header (indexed by the ensemble
	// dictionary) into the trace header at byte offset of buffer; entries
	// missing from the ensemble are left as they are. The scalars are
	// written before the values they scale.
	//--------------------------------------------------------------------------
	void writeTraceHeader( ByteBuffer buffer, int offset, Column_Abstract header, EnsembleHeaderDictionary dictionary )
	{
		for( int pass = 0; pass < 2; pass++ )
		{
			for( Entry e : entries )
			{
				if( ( e.modification == Modification.None ) != ( pass == 0 ) ) continue;
				int index = dictionary.getEntryIndex( e.group, e.name );
				if( index < 0 ) continue;
				double v = header.getDouble( index ) / ( scalar( buffer, offset, e.modification ) * e.scale );
				writeValue( buffer, offset + e.bytePosition, e.fileType, v );
			}
		}
	}

	//--------------------------------------------------------------------------
	// the factor of the SEG-Y scalar a modification applies
	//--------------------------------------------------------------------------
	protected static double scalar( ByteBuffer buffer, int offset, Modification modification )
	{
		int s;
		if( modification == Modification.CoordinateScalar ) s = buffer.getShort( offset + POS_COORDINATE_SCALAR );
		else if( modification == Modification.ElevationScalar ) s = buffer.getShort( offset + POS_ELEVATION_SCALAR );
		else return 1.0;
		if( s == 0 ) return 1.0;
		return s > 0 ? s : -1.0 / s;
	}

	protected static int fileSize( DataType type )
	{
		if( type == null ) return 0;
		switch( type )
		{
			case Bool: return 1;
			case Short: return 2;
			case Int:
			case Float:
			case FloatIBM: return 4;
			case Long:
			case Double: return 8;
			default: return 0;
		}
	}

	protected static double readValue( ByteBuffer b, int pos, DataType type )
	{
		switch( type )
		{
			case Bool: return b.get( pos );
			case Short: return b.getShort( pos );
			case Int: return b.getInt( pos );
			case Float: return b.getFloat( pos );
			case FloatIBM: return Segy_FileHeader.ibmToFloat( b.getInt( pos ) );
			case Long: return b.getLong( pos );
			case Double: return b.getDouble( pos );
			default: return 0.0;
		}
	}

	protected static void writeValue( ByteBuffer b, int pos, DataType type, double v )
	{
		switch( type )
		{
			case Bool: b.put( pos, (byte) Math.round( v ) ); break;
			case Short: b.putShort( pos, (short) Math.round( v ) ); break;
			case Int: b.putInt( pos, (int) Math.round( v ) ); break;
			case Float: b.putFloat( pos, (float) v ); break;
			case FloatIBM: b.putInt( pos, Segy_FileHeader.floatToIbm( (float) v ) ); break;
			case Long: b.putLong( pos, Math.round( v ) ); break;
			case Double: b.putDouble( pos, v ); break;
			default: break;
		}
	}

	protected static void putValue( Column_Abstract header, int index, DataType type, double v )
	{
		switch( type )
		{
			case Bool: header.putBool( index, v != 0.0 ); break;
			case Short:
			case Int: header.putInt( index, (int) Math.round( v ) ); break;
			case Long: header.putLong( index, Math.round( v ) ); break;
			case Float:
			case FloatIBM: header.putFloat( index, (float) v ); break;
			default: header.putDouble( index, v ); break;
		}
	}

	//--------------------------------------------------------------------------
	// a pre-stack import needs each trace's source and receiver position
	// (trace header bytes 73-88)
	//--------------------------------------------------------------------------
	public boolean isValidPreStack()
	{
		return mapsByte( POS_SOURCE_X ) && mapsByte( POS_SOURCE_Y ) && mapsByte( POS_RECEIVER_X ) && mapsByte( POS_RECEIVER_Y );
	}

	//--------------------------------------------------------------------------
	// whether the dictionary suits the stack type: a post-stack import needs
	// each trace's CDP position (bytes 181-188) or inline and crossline
	// numbers (bytes 189-196); a pre-stack one isValidPreStack
	//--------------------------------------------------------------------------
	public boolean isValidPostStack( boolean postStack )
	{
		if( !postStack ) return isValidPreStack();
		return ( mapsByte( POS_CDP_X ) && mapsByte( POS_CDP_Y ) ) || ( mapsByte( POS_INLINE ) && mapsByte( POS_CROSSLINE ) );
	}

	protected boolean mapsByte( int position )
	{
		for( Entry e : entries ) if( e.bytePosition == position ) return true;
		return false;
	}

	//--------------------------------------------------------------------------
	// reads the dictionary file; isFileNameValid tells whether it could
	//--------------------------------------------------------------------------
	public void setOpenFileName( String name )
	{
		entries.clear();
		fileName = name;
		fileNameValid = false;
		if( name == null || !new File( name ).isFile() ) return;
		try( BufferedReader reader = new BufferedReader( new FileReader( name ) ) )
		{
			String line;
			while( ( line = reader.readLine() ) != null )
			{
				if( line.trim().isEmpty() || line.startsWith( "#" ) ) continue;
				String[] f = line.split( "\t", -1 );
				if( f.length < 7 ) continue;
				DataType headerType = typeOf( f[2] );
				DataType fileType = typeOf( f[3] );
				Modification m = modificationOf( f[5] );
				if( headerType == null || fileType == null || m == null ) continue;
				addEntry( f[0], f[1], headerType, fileType, Integer.parseInt( f[4].trim() ), m, Double.parseDouble( f[6].trim() ) );
			}
			fileNameValid = true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// saves the dictionary under the name, which becomes its file name
	//--------------------------------------------------------------------------
	public void setFileName( String name )
	{
		fileName = name;
		fileNameValid = false;
		if( name == null ) return;
		try( BufferedWriter writer = new BufferedWriter( new FileWriter( name ) ) )
		{
			writer.write( "# group\tname\theader type\tfile type\tbyte position (0-based)\tmodification\tscale" );
			writer.newLine();
			for( Entry e : entries )
			{
				writer.write( clean( e.group ) + "\t" + clean( e.name ) + "\t" + e.headerType.name() + "\t" + e.fileType.name()
					+ "\t" + e.bytePosition + "\t" + e.modification.name() + "\t" + e.scale );
				writer.newLine();
			}
			fileNameValid = true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected static String clean( String s )
	{
		return s.replace( '\t', ' ' ).replace( '\n', ' ' ).replace( '\r', ' ' );
	}

	protected static DataType typeOf( String s )
	{
		for( DataType t : DataType.values() ) if( t.name().equalsIgnoreCase( s.trim() ) ) return t;
		return null;
	}

	protected static Modification modificationOf( String s )
	{
		for( Modification m : Modification.values() ) if( m.name().equalsIgnoreCase( s.trim() ) ) return m;
		return null;
	}

	public String getFileName()
	{
		return fileName;
	}

	//--------------------------------------------------------------------------
	// true when the dictionary was last read from or saved to its file
	//--------------------------------------------------------------------------
	public boolean isFileNameValid()
	{
		return fileNameValid;
	}
}

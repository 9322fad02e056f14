/*
 * Stores one fixed-width little-endian record per row in the record file, and keeps the column
 * layout, a per-table stamp and per-column change counters in the description file. New rows are
 * built in an append buffer and written after the last row in the file. Reads and writes of
 * existing rows go through a section of whole records of at most 4 MiB (one record when a record
 * is larger). The section is written back before another section is loaded, before columns change
 * and on close. The row count comes from the length of the record file when it is first opened.
 * The public methods that read or change rows or columns synchronize on the instance, directly or
 * through the method they delegate to.
 */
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
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// A trace table kept on disk in a folder: one file of fixed-width records,
// one record a row (<name>.ttr), and a small file that describes the columns
// (<name>.ttd). Rows are appended in a stream and are read and changed
// through a section of rows held in memory, so the table can hold many
// millions of rows. Each record keeps room ("slots") for columns appended
// later, e.g. pick columns; when the room is used up appending a column
// rewrites the records wider.
//
// Columns made from an ensemble are its header entries (those of the
// table's own category first), each remembering its category; columns made
// from a table, and columns appended later, have the table's name as
// category.
//------------------------------------------------------------------------------
public class TraceTable_Huge implements ITraceTable
{
	/** the file that describes the columns */
	public static final String DESCRIPTION_SUFFIX = ".ttd";
	/** the file of the records */
	public static final String RECORD_SUFFIX = ".ttr";
	/** the index files that TraceTable_Huge_Wrapper builds */
	public static final String INDEX_SUFFIX = ".tti";

	/**
	 * MAGIC opens the description file and VERSION follows it; readDescription checks only MAGIC.
	 */
	protected static final int MAGIC = 0x7ab1e4ee;
	protected static final int VERSION = 1;
	/**
	 * A reserved slot is 8 bytes, the width of a Long or Double; a Text column takes 32 bytes of
	 * zero-padded UTF-8.
	 */
	protected static final int SLOT_BYTES = 8;
	protected static final int TEXT_BYTES = 32;
	/**
	 * A section holds as many whole records as fit into 4 MiB; the append buffer is 1 MiB or one
	 * record, whichever is larger.
	 */
	protected static final int SECTION_BYTES = 1 << 22;
	protected static final int APPEND_BYTES = 1 << 20;

	//--------------------------------------------------------------------------
	protected static class Column
	{
		String category;
		String name;
		DataType type;
		/**
		 * Byte position of the column inside every record; expand keeps the existing columns at
		 * their offsets.
		 */
		int offset;
		long version;  // counts the changes of its values, for the indexes

		Column( String category, String name, DataType type, int offset )
		{
			this.category = category == null ? "" : category;
			this.name = name == null ? "" : name;
			this.type = type == null ? DataType.Double : type;
			this.offset = offset;
		}
	}

	protected String directory;
	protected String name;
	protected long stamp;                   // made anew each time the table is created
	protected final ArrayList<Column> columns = new ArrayList<Column>();
	/**
	 * Set at creation and in expand to usedBytes plus reserveSlots × 8, and at least 1; appending
	 * into a slot raises usedBytes but not recordBytes. For example, columns of 8, 4 and 1 bytes
	 * with 2 slots give 13 + 16 = 29 bytes per record.
	 */
	protected int recordBytes;
	protected int usedBytes;                // bytes of the columns; free slots follow
	protected int reserveSlots;             // slots each record keeps for added columns

	protected RandomAccessFile file;
	protected FileChannel channel;
	/**
	 * Set when the record file can only be opened for reading; every write then throws in
	 * writeFully.
	 */
	protected boolean readOnly = false;
	protected long fileRows = 0;            // rows in the record file
	protected long rowCount = 0;            // those and the rows waiting to be written
	protected boolean rowsKnown = false;    // counted from the file when it was first opened

	/**
	 * The section holds sectionRows records starting at row sectionStart, where -1 means none is
	 * loaded; sectionDirty marks changes not yet written.
	 */
	protected ByteBuffer section;
	protected long sectionStart = -1;
	protected int sectionRows = 0;
	protected boolean sectionDirty = false;
	/**
	 * touched[c] tells whether column c has had its version raised since the last section write;
	 * its length follows the column count.
	 */
	protected boolean[] touched = new boolean[0];

	/**
	 * appendBuffer is null until createAppender and again after finishedAppending; rowBuffer holds
	 * a single record that readRowHeaders reads.
	 */
	protected ByteBuffer appendBuffer;
	protected ByteBuffer rowBuffer;

	//--------------------------------------------------------------------------
	// Opens the table of that name in the folder.
	//--------------------------------------------------------------------------
	public TraceTable_Huge( String directory, String name ) throws Exception
	{
		// Opening reads the description, then opens the record file and counts its rows; it throws
		// when either file is missing. Appended rows then follow the existing ones.
		this.directory = directory;
		this.name = name == null ? "" : name;
		readDescription();
		channel();
	}

	//--------------------------------------------------------------------------
	// Creates the table in the folder (an existing one of that name is
	// replaced) with a column per header entry of the ensemble; each record
	// keeps reserveSlots slots for columns appended later. Rows follow with
	// appendEnsemble.
	//--------------------------------------------------------------------------
	public TraceTable_Huge( String directory, String name, Ensemble ensemble, int reserveSlots ) throws Exception
	{
		this.directory = directory;
		this.name = name == null ? "" : name;
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// Pass 0 defines the entries of the table's own category and pass 1 all other categories,
		// so own columns come first. ROW_CATEGORY entries are skipped and never become columns.
		for( int pass = 0; pass < 2; pass++ )
		{
			for( int e = 0; e < dictionary.entryCount(); e++ )
			{
				String category = dictionary.entryCategory( e );
				if( category.equalsIgnoreCase( ROW_CATEGORY ) ) continue;
				boolean own = category.equalsIgnoreCase( this.name );
				if( own != ( pass == 0 ) ) continue;
				// storedType turns Text into Double and FloatIBM into Float.
				defineColumn( category, dictionary.entryName( e ), storedType( dictionary.entryType( e ) ) );
			}
		}
		create( reserveSlots );
	}

	//--------------------------------------------------------------------------
	// Creates the table in the folder (an existing one of that name is
	// replaced) with the columns of the table; rows follow with appendTable.
	//--------------------------------------------------------------------------
	public TraceTable_Huge( String directory, String name, Table_Abstract table, int reserveSlots ) throws Exception
	{
		this.directory = directory;
		this.name = name == null ? "" : name;
		for( int c = 0; c < table.column_count(); c++ )
		{
			// FloatIBM becomes a 4-byte Float, Text stays a 32-byte text column, and every column
			// gets the table's name as category.
			DataType type = table.column_type( c ) == DataType.FloatIBM ? DataType.Float : table.column_type( c );
			defineColumn( this.name, table.column_name( c ), type );
		}
		create( reserveSlots );
	}

	//--------------------------------------------------------------------------
	// files
	//--------------------------------------------------------------------------
	public String directory(){ return directory; }
	public String name(){ return name; }

	protected File descriptionFile(){ return new File( directory, name + DESCRIPTION_SUFFIX ); }
	protected File recordFile(){ return new File( directory, name + RECORD_SUFFIX ); }

	//--------------------------------------------------------------------------
	protected void defineColumn( String category, String columnName, DataType type )
	{
		// Columns are laid out back to back in definition order, each at the bytes used so far;
		// Int, Double, Bool get offsets 0, 4 and 12, and 13 bytes are used.
		columns.add( new Column( category, columnName, type, usedBytes ) );
		usedBytes += width( type );
	}

	//--------------------------------------------------------------------------
	protected void create( int reserve ) throws Exception
	{
		// A negative reserve counts as 0, and a record is at least 1 byte, so the row count can
		// always be derived by dividing by its width.
		reserveSlots = Math.max( 0, reserve );
		recordBytes = Math.max( 1, usedBytes + reserveSlots * SLOT_BYTES );
		// A new stamp each time the table is created; it goes into the description and stamp()
		// returns it.
		stamp = System.nanoTime() ^ Double.doubleToLongBits( Math.random() );
		touched = new boolean[columns.size()];

		File dir = new File( directory );
		if( !dir.isDirectory() && !dir.mkdirs() ) throw new IOException( "cannot make the folder " + directory );
		// Removes the files of this name ending in .tti (for example name.tti or name.x.tti) along
		// with the old records, so no index from the replaced table stays.
		File[] old = dir.listFiles();
		if( old != null )
		{
			for( File f : old )
			{
				if( f.getName().startsWith( name + "." ) && f.getName().endsWith( INDEX_SUFFIX ) ) f.delete();
			}
		}
		// The record file is recreated empty, so channel() counts 0 rows.
		Files.deleteIfExists( recordFile().toPath() );
		new FileOutputStream( recordFile() ).close();
		writeDescription();
		channel();
		createAppender();
	}

	//--------------------------------------------------------------------------
	protected void writeDescription()
	{
		try( DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( descriptionFile() ) ) ) )
		{
			// Writes the marker, version, name, stamp, row count, record and used bytes, reserved
			// slots and column count, then each column's category, name, type ordinal, offset and
			// version; readDescription reads the same order.
			out.writeInt( MAGIC );
			out.writeInt( VERSION );
			out.writeUTF( name );
			out.writeLong( stamp );
			out.writeLong( rowCount );
			out.writeInt( recordBytes );
			out.writeInt( usedBytes );
			out.writeInt( reserveSlots );
			out.writeInt( columns.size() );
			for( Column c : columns )
			{
				out.writeUTF( c.category );
				out.writeUTF( c.name );
				out.writeInt( c.type.ordinal() );
				out.writeInt( c.offset );
				out.writeLong( c.version );
			}
		}
		catch( IOException e )
		{
			// Failures are rethrown unchecked, so the method declares no exception.
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	protected void readDescription() throws Exception
	{
		File f = descriptionFile();
		if( !f.isFile() ) throw new FileNotFoundException( f.getPath() );
		try( DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( f ) ) ) )
		{
			if( in.readInt() != MAGIC ) throw new IOException( "not a trace table: " + f );
			// The version, name and stored row count are read and dropped; the row count comes
			// from the length of the record file in channel().
			in.readInt();
			in.readUTF();
			stamp = in.readLong();
			in.readLong();
			recordBytes = in.readInt();
			usedBytes = in.readInt();
			reserveSlots = in.readInt();
			int count = in.readInt();
			columns.clear();
			for( int c = 0; c < count; c++ )
			{
				String category = in.readUTF();
				String columnName = in.readUTF();
				// The type is stored as its ordinal, so the order of DataType's constants is part
				// of the format.
				DataType type = DataType.values()[in.readInt()];
				Column column = new Column( category, columnName, type, in.readInt() );
				column.version = in.readLong();
				columns.add( column );
			}
		}
		// touched starts again all false, sized to the column count just read.
		touched = new boolean[columns.size()];
	}

	//--------------------------------------------------------------------------
	// The record file, opened when first needed; the rows are counted from
	// its length.
	//--------------------------------------------------------------------------
	protected FileChannel channel()
	{
		// Reuses an open channel; after close() the next use opens the file again.
		if( channel != null ) return channel;
		try
		{
			File f = recordFile();
			if( !f.isFile() ) throw new FileNotFoundException( f.getPath() );
			try
			{
				// Opens for writing when possible and otherwise falls back to read-only, where
				// reads work and writeFully throws.
				file = new RandomAccessFile( f, "rw" );
				readOnly = false;
			}
			catch( IOException e )
			{
				file = new RandomAccessFile( f, "r" );
				readOnly = true;
			}
			channel = file.getChannel();
			// Rows are counted from the length only on the first open and after reload, so 290
			// bytes of 29-byte records give 10 rows and a trailing partial record is ignored.
			// Later reopens keep the counts already held.
			if( !rowsKnown )
			{
				fileRows = channel.size() / recordBytes;
				rowCount = fileRows;
				rowsKnown = true;
			}
			return channel;
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	// Writes what is waiting and lets go of the record file; the table opens
	// it again when used.
	//--------------------------------------------------------------------------
	public synchronized void close()
	{
		try
		{
			// Nothing is written when the file was never opened or is already closed.
			if( channel == null ) return;
			try
			{
				// Pending rows and the changed section are written before the channel closes. An
				// IOException from closing goes to ExceptionMonitor; an UncheckedIOException from
				// writing still propagates, and the finally block forgets the channel and the
				// section either way.
				flushAppend();
				writeSection();
			}
			finally
			{
				channel.close();
				file.close();
			}
		}
		catch( IOException e )
		{
			ExceptionMonitor.add( e );
		}
		finally
		{
			// The section is dropped, so the next access loads it again from the file.
			channel = null;
			file = null;
			section = null;
			sectionStart = -1;
			sectionRows = 0;
		}
	}

	//--------------------------------------------------------------------------
	// Reads the description and the row count again (another instance may
	// have appended rows or columns).
	//--------------------------------------------------------------------------
	synchronized void reload() throws Exception
	{
		// close() writes what is pending; clearing rowsKnown makes channel() count the rows again
		// from the file's current length.
		close();
		readDescription();
		rowsKnown = false;
		channel();
	}

	//--------------------------------------------------------------------------
	// appending
	//--------------------------------------------------------------------------
	public synchronized void createAppender()
	{
		// Allocates only when the buffer is missing or cannot hold one record, so a buffer with
		// pending rows is kept.
		if( appendBuffer == null || appendBuffer.capacity() < recordBytes )
		{
			appendBuffer = ByteBuffer.allocate( Math.max( APPEND_BYTES, recordBytes ) ).order( ByteOrder.LITTLE_ENDIAN );
		}
	}

	//--------------------------------------------------------------------------
	// Appended rows follow the last row in the file.
	//--------------------------------------------------------------------------
	public synchronized void seekToEnd()
	{
		try
		{
			// Pending appends and section changes are written, then both row counts are taken
			// again from the length of the file.
			flushAppend();
			writeSection();
			fileRows = channel().size() / recordBytes;
			rowCount = fileRows;
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	// A row per trace; each column gets the trace's header entry of the same
	// category and name (0 when the ensemble has none). Returns the number of
	// rows appended.
	//--------------------------------------------------------------------------
	public synchronized int appendEnsemble( Ensemble ensemble )
	{
		createAppender();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// Each column is matched to the ensemble's entry of the same category and name; -1 marks a
		// column the ensemble lacks, which gets 0 in every row.
		int[] entries = new int[columns.size()];
		for( int c = 0; c < entries.length; c++ )
		{
			Column column = columns.get( c );
			entries[c] = dictionary.getEntryIndex( column.category, column.name );
		}
		for( int t = 0; t < ensemble.traceCount(); t++ )
		{
			Column_Abstract header = ensemble.trace( t ).header();
			int base = nextAppendRecord();
			for( int c = 0; c < entries.length; c++ )
			{
				Column column = columns.get( c );
				// Long columns read the header as a long to keep all 64 bits; the other columns
				// pass through a double that writeNumber converts to the column's width.
				if( entries[c] < 0 ) writeLong( appendBuffer, base + column.offset, column.type, 0L );
				else if( column.type == DataType.Long ) writeLong( appendBuffer, base + column.offset, column.type, header.getLong( entries[c] ) );
				else writeNumber( appendBuffer, base + column.offset, column.type, header.getDouble( entries[c] ) );
			}
		}
		return ensemble.traceCount();
	}

	//--------------------------------------------------------------------------
	// A row per table row; each column gets the table's column of the same
	// name (0 when the table has none).
	//--------------------------------------------------------------------------
	public synchronized int appendTable( Table_Abstract table )
	{
		createAppender();
		int[] sources = new int[columns.size()];
		for( int c = 0; c < sources.length; c++ )
		{
			String columnName = columns.get( c ).name;
			// When the table has the same name at the same index, that index is used without
			// searching; otherwise the first column of that name is used, or -1.
			boolean samePlace = c < table.column_count() && table.column_name( c ).equalsIgnoreCase( columnName );
			sources[c] = samePlace ? c : table.column_indexOfColumn( columnName );
		}
		for( int r = 0; r < table.row_count(); r++ )
		{
			int base = nextAppendRecord();
			for( int c = 0; c < sources.length; c++ )
			{
				Column column = columns.get( c );
				int s = sources[c];
				// Text columns take getString, cut to 32 bytes by writeText; Long columns take
				// getLong, and all other columns take getDouble.
				if( s < 0 ) writeLong( appendBuffer, base + column.offset, column.type, 0L );
				else if( column.type == DataType.Text ) writeText( appendBuffer, base + column.offset, table.getString( r, s ) );
				else if( column.type == DataType.Long ) writeLong( appendBuffer, base + column.offset, column.type, table.getLong( r, s ) );
				else writeNumber( appendBuffer, base + column.offset, column.type, table.getDouble( r, s ) );
			}
		}
		return table.row_count();
	}

	//--------------------------------------------------------------------------
	// Writes the rows still waiting, the description, and lets go of the
	// file; the logger (when given) is told the row count.
	//--------------------------------------------------------------------------
	public synchronized void finishedAppending( Logger logger )
	{
		try
		{
			// Rows and section changes go to disk, and force(false) pushes the file's content to
			// storage. The description then records the final row count, and close() lets go of
			// the file; appending afterwards needs a new append buffer.
			flushAppend();
			writeSection();
			channel().force( false );
			writeDescription();
			appendBuffer = null;
			close();
			if( logger != null ) logger.log( Level.INFO, "trace table " + name + ": " + rowCount + " rows" );
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	// the position of a new zeroed record in the append buffer
	//--------------------------------------------------------------------------
	protected int nextAppendRecord()
	{
		// When less than one record remains, the buffer is written out first. Each record is
		// zeroed because the buffer is reused, so columns without a source and reserved slots read
		// 0.
		if( appendBuffer.remaining() < recordBytes ) flushAppend();
		int base = appendBuffer.position();
		for( int i = 0; i < recordBytes; i++ ) appendBuffer.put( (byte) 0 );
		// rowCount counts the row now, before it reaches the file; fileRows catches up in
		// flushAppend.
		rowCount++;
		return base;
	}

	//--------------------------------------------------------------------------
	protected void flushAppend()
	{
		if( appendBuffer == null || appendBuffer.position() == 0 ) return;
		try
		{
			// The buffered records go right after the last row in the file, so 10 rows of 29 bytes
			// put them at byte 290; afterwards every counted row is in the file.
			appendBuffer.flip();
			writeFully( appendBuffer, fileRows * recordBytes );
			appendBuffer.clear();
			fileRows = rowCount;
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	protected void writeFully( ByteBuffer buffer, long position ) throws IOException
	{
		// A channel write can write fewer bytes than asked, hence the loop; a read-only file
		// throws before anything is written.
		if( readOnly ) throw new IOException( "the trace table is read only: " + recordFile() );
		FileChannel ch = channel();
		while( buffer.hasRemaining() ) position += ch.write( buffer, position );
	}

	protected void readFully( ByteBuffer buffer, long position ) throws IOException
	{
		FileChannel ch = channel();
		// Reaching the end of the file throws instead of leaving the buffer part-filled.
		while( buffer.hasRemaining() )
		{
			int n = ch.read( buffer, position );
			if( n < 0 ) throw new IOException( "unexpected end of " + recordFile() );
			position += n;
		}
	}

	//--------------------------------------------------------------------------
	// sections
	//--------------------------------------------------------------------------

	// the position of the row's record in the section, which is loaded when needed
	protected int locate( long row )
	{
		if( row < 0 || row >= rowCount ) throw new IndexOutOfBoundsException( "row " + row + " of " + rowCount );
		// A row still in the append buffer is written out first so that it can be read from the
		// file.
		if( row >= fileRows ) flushAppend();
		// Reopens the file after close().
		if( channel == null ) channel();
		if( sectionStart < 0 || row < sectionStart || row >= sectionStart + sectionRows ) loadSection( row );
		return (int) ( row - sectionStart ) * recordBytes;
	}

	//--------------------------------------------------------------------------
	protected void loadSection( long row )
	{
		try
		{
			// A changed section is written back before its buffer is reused.
			writeSection();
			int capacityRows = Math.max( 1, SECTION_BYTES / recordBytes );
			// Sections start at multiples of capacityRows. With 29-byte records that is 4194304 /
			// 29 = 144631 rows, so row 300000 lies in the section starting at 289262, at byte
			// (300000 − 289262) × 29 = 311402.
			long start = ( row / capacityRows ) * capacityRows;
			// The last section holds only the rows left in the file.
			int rows = (int) Math.min( capacityRows, fileRows - start );
			// A new buffer is made only when there is none or it is too small for a full section.
			if( section == null || section.capacity() < capacityRows * recordBytes )
			{
				section = ByteBuffer.allocate( capacityRows * recordBytes ).order( ByteOrder.LITTLE_ENDIAN );
			}
			section.clear();
			section.limit( rows * recordBytes );
			readFully( section, start * recordBytes );
			sectionStart = start;
			sectionRows = rows;
		}
		catch( IOException e )
		{
			// After a failed read no section counts as loaded, so the next access reads again.
			sectionStart = -1;
			sectionRows = 0;
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	protected void writeSection()
	{
		if( !sectionDirty ) return;
		try
		{
			// A duplicate is written so that the section's own position and limit stay as they
			// are; only its sectionRows records go back, at their place in the file.
			ByteBuffer b = section.duplicate();
			b.position( 0 );
			b.limit( sectionRows * recordBytes );
			writeFully( b, sectionStart * recordBytes );
			sectionDirty = false;
			Arrays.fill( touched, false );
			// The description is rewritten after each section write so that the raised column
			// versions are stored.
			writeDescription();
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	public synchronized void saveCurrentSection()
	{
		flushAppend();
		writeSection();
	}

	//--------------------------------------------------------------------------
	// a column is about to change: its version moves on once per section
	//--------------------------------------------------------------------------
	protected int prepareWrite( long row, int column )
	{
		// A column's version rises at most once between two section writes, however many rows
		// change, so 1000 puts into one section raise it by 1.
		int base = locate( row );
		if( !touched[column] )
		{
			touched[column] = true;
			columns.get( column ).version++;
		}
		sectionDirty = true;
		return base + columns.get( column ).offset;
	}

	//--------------------------------------------------------------------------
	// rows
	//--------------------------------------------------------------------------
	public synchronized long rowCount()
	{
		return rowCount;
	}

	//--------------------------------------------------------------------------
	// columns
	//--------------------------------------------------------------------------
	public synchronized int column_count(){ return columns.size(); }
	public synchronized String column_name( int column ){ return columns.get( column ).name; }
	public synchronized DataType column_type( int column ){ return columns.get( column ).type; }
	public synchronized String column_category( int column ){ return columns.get( column ).category; }
	public synchronized long column_version( int column ){ return columns.get( column ).version; }
	public synchronized int column_offset( int column ){ return columns.get( column ).offset; }
	public synchronized long stamp(){ return stamp; }

	public boolean column_exists( String columnName )
	{
		return column_indexOfColumn( columnName ) >= 0;
	}

	public synchronized int column_indexOfColumn( String columnName )
	{
		if( columnName == null ) return -1;
		for( int c = 0; c < columns.size(); c++ )
		{
			if( columns.get( c ).name.equalsIgnoreCase( columnName ) ) return c;
		}
		return -1;
	}

	public synchronized ArrayList<String> columns()
	{
		ArrayList<String> list = new ArrayList<String>();
		for( Column c : columns ) list.add( c.name );
		return list;
	}

	public synchronized ArrayList<String> columns( String category )
	{
		ArrayList<String> list = new ArrayList<String>();
		for( Column c : columns )
		{
			// A null category matches the columns whose category is empty.
			if( c.category.equalsIgnoreCase( category == null ? "" : category ) ) list.add( c.name );
		}
		return list;
	}

	//--------------------------------------------------------------------------
	public synchronized boolean needToExpandTableMemory( DataType type )
	{
		// Text is wider than a slot and always needs the records rewritten; other types need at
		// least 8 free bytes, so 29-byte records with 13 bytes used have 16 free, enough for two
		// more columns.
		return width( type ) > SLOT_BYTES || recordBytes - usedBytes < SLOT_BYTES;
	}

	//--------------------------------------------------------------------------
	// A new column takes a free slot of every record; without one (or for
	// text) the records are rewritten with room for it.
	//--------------------------------------------------------------------------
	public synchronized int column_append( String columnName, DataType type )
	{
		int existing = column_indexOfColumn( columnName );
		if( existing >= 0 ) return existing;
		if( type == null ) type = DataType.Double;
		if( type == DataType.FloatIBM ) type = DataType.Float;
		// Pending rows and section changes are written first, since expand copies the record file
		// and the description is rewritten below.
		flushAppend();
		writeSection();
		if( !needToExpandTableMemory( type ) )
		{
			// The new column takes the next slot at usedBytes, which counts 8 bytes even for
			// narrower types; the slot bytes are already zero in every record, so existing rows
			// read 0.
			columns.add( new Column( name, columnName, type, usedBytes ) );
			usedBytes += SLOT_BYTES;
		}
		else
		{
			expand( columnName, type );
		}
		// touched grows with the column list, and the new entry is false.
		touched = Arrays.copyOf( touched, columns.size() );
		// The description is written at once so that the new column is stored.
		writeDescription();
		return columns.size() - 1;
	}

	//--------------------------------------------------------------------------
	// rewrites the records with the new column after the used bytes and the
	// reserved slots after it
	//--------------------------------------------------------------------------
	protected void expand( String columnName, DataType type )
	{
		File temp = new File( directory, name + RECORD_SUFFIX + ".tmp" );
		// The wider record is the used bytes, then the new column, then the full reserve again;
		// 29-byte records with 13 used bytes and 2 slots that gain a Text column become 13 + 32 +
		// 16 = 61 bytes.
		int newUsed = usedBytes + width( type );
		int newRecord = newUsed + reserveSlots * SLOT_BYTES;
		try
		{
			try( RandomAccessFile out = new RandomAccessFile( temp, "rw" ) )
			{
				out.setLength( 0 );
				FileChannel outChannel = out.getChannel();
				// Records are copied in chunks of whole rows sized by the larger record, so both
				// buffers stay within about 4 MiB.
				int chunkRows = Math.max( 1, SECTION_BYTES / Math.max( recordBytes, newRecord ) );
				ByteBuffer in = ByteBuffer.allocate( chunkRows * recordBytes );
				ByteBuffer result = ByteBuffer.allocate( chunkRows * newRecord );
				long position = 0;
				for( long row = 0; row < fileRows; row += chunkRows )
				{
					int rows = (int) Math.min( chunkRows, fileRows - row );
					in.clear();
					in.limit( rows * recordBytes );
					readFully( in, row * recordBytes );
					result.clear();
					for( int r = 0; r < rows; r++ )
					{
						// Only the used bytes of each record are copied; the new column and the
						// reserve start at zero, so existing rows read the new column as 0 or
						// empty text.
						result.put( in.array(), r * recordBytes, usedBytes );
						for( int i = usedBytes; i < newRecord; i++ ) result.put( (byte) 0 );
					}
					result.flip();
					while( result.hasRemaining() ) position += outChannel.write( result, position );
				}
			}
			// The old file is closed before the copy replaces it; only then do the new column and
			// widths take effect, and the section is loaded again on the next use.
			close();
			Files.move( temp.toPath(), recordFile().toPath(), StandardCopyOption.REPLACE_EXISTING );
			columns.add( new Column( name, columnName, type, usedBytes ) );
			usedBytes = newUsed;
			recordBytes = newRecord;
			// An append buffer sized for the old record is dropped and, while appending, made
			// again for the new width; column_append has emptied it before calling expand.
			boolean appending = appendBuffer != null;
			appendBuffer = null;
			if( appending ) createAppender();
			// rowsKnown stays true, so fileRows and rowCount keep their values, which the copy did
			// not change.
			channel();
		}
		catch( IOException e )
		{
			// On failure the temporary file is removed; the column list and widths change only
			// after the move succeeds.
			temp.delete();
			throw new UncheckedIOException( e );
		}
	}

	//--------------------------------------------------------------------------
	// values
	//--------------------------------------------------------------------------
	public synchronized double getDouble( long row, int column )
	{
		// Reads come straight from the section buffer, at the record's base plus the column's
		// offset.
		int base = locate( row );
		Column c = columns.get( column );
		return readNumber( section, base + c.offset, c.type );
	}

	public synchronized long getLong( long row, int column )
	{
		int base = locate( row );
		Column c = columns.get( column );
		// Integer types come back exactly; Float, Double and Text are rounded through Math.round.
		return readLong( section, base + c.offset, c.type );
	}

	public int getInt( long row, int column ){ return (int) getLong( row, column ); }
	public float getFloat( long row, int column ){ return (float) getDouble( row, column ); }

	public synchronized String getString( long row, int column )
	{
		int base = locate( row );
		Column c = columns.get( column );
		int p = base + c.offset;
		switch( c.type )
		{
			case Text: return readText( section, p );
			// Bool prints as true or false, Short, Int and Long print as integers, and Float types
			// print at float precision.
			case Bool: return Boolean.toString( section.get( p ) != 0 );
			case Short:
			case Int:
			case Long: return Long.toString( readLong( section, p, c.type ) );
			case Float:
			case FloatIBM: return Float.toString( section.getFloat( p ) );
			default: return Double.toString( section.getDouble( p ) );
		}
	}

	public synchronized void putDouble( long row, int column, double value )
	{
		// prepareWrite loads the section and marks it dirty; the bytes reach the file at the next
		// section write.
		int p = prepareWrite( row, column );
		writeNumber( section, p, columns.get( column ).type, value );
	}

	public synchronized void putLong( long row, int column, long value )
	{
		int p = prepareWrite( row, column );
		writeLong( section, p, columns.get( column ).type, value );
	}

	public void putInt( long row, int column, int value ){ putLong( row, column, value ); }
	public void putFloat( long row, int column, float value ){ putDouble( row, column, value ); }

	//--------------------------------------------------------------------------
	// tables and ensembles
	//--------------------------------------------------------------------------
	public synchronized void populateTable( Table_Abstract table, long firstRow, int count )
	{
		int[] targets = new int[columns.size()];
		// Each column is appended to the table by name, so a column the table already has keeps
		// its own type, and the table's put methods convert the values.
		for( int c = 0; c < targets.length; c++ ) targets[c] = table.column_append( columns.get( c ).name, columns.get( c ).type );
		// Rows are clamped to [0, rowCount): with rowCount 1000, firstRow 990 and count 20, rows
		// 990 to 999 are copied; a negative firstRow starts at 0, but the end stays firstRow +
		// count.
		long end = Math.min( rowCount, firstRow + Math.max( 0, count ) );
		for( long row = Math.max( 0, firstRow ); row < end; row++ )
		{
			int r = table.row_increment();
			for( int c = 0; c < targets.length; c++ )
			{
				DataType type = columns.get( c ).type;
				// Each get goes through locate, so reading the rows in order moves through the
				// sections one at a time.
				if( type == DataType.Text ) table.putString( r, targets[c], getString( row, c ) );
				else if( type == DataType.Long ) table.putLong( r, targets[c], getLong( row, c ) );
				else table.putDouble( r, targets[c], getDouble( row, c ) );
			}
		}
	}

	//--------------------------------------------------------------------------
	public synchronized void fillEnsembleHeaders( Ensemble ensemble )
	{
		int rowEntry = ensemble.dictionary().getEntryIndex( ROW_CATEGORY, ROW_ENTRY );
		// Only ensembles that carry the row entry are filled; traces whose row lies outside [0,
		// rowCount) keep their headers.
		if( rowEntry < 0 ) return;
		int[] entries = headerEntries( ensemble.dictionary() );
		for( int t = 0; t < ensemble.traceCount(); t++ )
		{
			EnsembleTrace trace = ensemble.trace( t );
			long row = trace.header().getLong( rowEntry );
			if( row >= 0 && row < rowCount ) readRowHeaders( row, trace.header(), entries );
		}
	}

	//--------------------------------------------------------------------------
	// the header entry of each column, added to the dictionary when missing
	//--------------------------------------------------------------------------
	public synchronized int[] headerEntries( EnsembleHeaderDictionary dictionary )
	{
		int[] entries = new int[columns.size()];
		for( int c = 0; c < entries.length; c++ )
		{
			Column column = columns.get( c );
			// Entries are found or added by the column's own category and name; Text columns get
			// Double entries.
			entries[c] = dictionary.addEntry( column.category, column.name, headerType( column.type ) );
		}
		return entries;
	}

	//--------------------------------------------------------------------------
	// Puts the values of the row into the header at the given entries (-1:
	// left out). A row outside the section is read alone, so that reading the
	// rows of a gather spread over the table does not load whole sections.
	//--------------------------------------------------------------------------
	public synchronized void readRowHeaders( long row, Column_Abstract header, int[] entries )
	{
		if( row < 0 || row >= rowCount ) throw new IndexOutOfBoundsException( "row " + row + " of " + rowCount );
		// Appended rows still in the buffer are written first so that they can be read from the
		// file.
		if( row >= fileRows ) flushAppend();
		ByteBuffer b;
		int base;
		// A row inside the loaded section is read from it, including changes not yet written; any
		// other row is read alone into rowBuffer and the section stays loaded.
		if( sectionStart >= 0 && row >= sectionStart && row < sectionStart + sectionRows )
		{
			b = section;
			base = (int) ( row - sectionStart ) * recordBytes;
		}
		else
		{
			try
			{
				if( rowBuffer == null || rowBuffer.capacity() < recordBytes ) rowBuffer = ByteBuffer.allocate( recordBytes ).order( ByteOrder.LITTLE_ENDIAN );
				rowBuffer.clear();
				rowBuffer.limit( recordBytes );
				readFully( rowBuffer, row * recordBytes );
			}
			catch( IOException e )
			{
				throw new UncheckedIOException( e );
			}
			b = rowBuffer;
			base = 0;
		}
		// Only columns with an entry of 0 or more are copied, and entries beyond the column count
		// are ignored; Long columns go in as long, the others as double.
		for( int c = 0; c < columns.size() && c < entries.length; c++ )
		{
			if( entries[c] < 0 ) continue;
			Column column = columns.get( c );
			if( column.type == DataType.Long ) header.putLong( entries[c], readLong( b, base + column.offset, column.type ) );
			else header.putDouble( entries[c], readNumber( b, base + column.offset, column.type ) );
		}
	}

	//--------------------------------------------------------------------------
	// encoding
	//--------------------------------------------------------------------------
	protected static int width( DataType type )
	{
		// Widths in bytes: Bool 1, Short 2, Int, Float and FloatIBM 4, Text 32, and 8 for Long,
		// Double and every other type.
		switch( type == null ? DataType.Double : type )
		{
			case Bool: return 1;
			case Short: return 2;
			case Int:
			case Float:
			case FloatIBM: return 4;
			case Text: return TEXT_BYTES;
			default: return 8;
		}
	}

	// the column type for a header entry's type (headers hold numbers)
	protected static DataType storedType( DataType type )
	{
		if( type == null || type == DataType.Text ) return DataType.Double;
		if( type == DataType.FloatIBM ) return DataType.Float;
		return type;
	}

	// the header entry type for a column type
	protected static DataType headerType( DataType type )
	{
		return type == DataType.Text ? DataType.Double : type;
	}

	//--------------------------------------------------------------------------
	protected static double readNumber( ByteBuffer b, int p, DataType type )
	{
		switch( type )
		{
			case Bool: return b.get( p ) != 0 ? 1.0 : 0.0;
			case Short: return b.getShort( p );
			case Int: return b.getInt( p );
			case Long: return b.getLong( p );
			case Float:
			case FloatIBM: return b.getFloat( p );
			// Text fields are parsed, and a field that is not a number reads as 0.
			case Text: return parse( readText( b, p ) );
			default: return b.getDouble( p );
		}
	}

	protected static long readLong( ByteBuffer b, int p, DataType type )
	{
		switch( type )
		{
			case Bool: return b.get( p ) != 0 ? 1L : 0L;
			case Short: return b.getShort( p );
			case Int: return b.getInt( p );
			case Long: return b.getLong( p );
			// Non-integer types round half up, so 2.5 gives 3.
			default: return Math.round( readNumber( b, p, type ) );
		}
	}

	protected static String readText( ByteBuffer b, int p )
	{
		byte[] bytes = new byte[TEXT_BYTES];
		int n = 0;
		// The text ends at the first zero byte or after 32 bytes.
		while( n < TEXT_BYTES && b.get( p + n ) != 0 )
		{
			bytes[n] = b.get( p + n );
			n++;
		}
		return new String( bytes, 0, n, StandardCharsets.UTF_8 );
	}

	//--------------------------------------------------------------------------
	protected static void writeNumber( ByteBuffer b, int p, DataType type, double value )
	{
		switch( type )
		{
			case Bool: b.put( p, (byte) ( value != 0.0 ? 1 : 0 ) ); break;
			// Integer types round before narrowing, and values outside a type's range keep only
			// their low bits, as Java's casts do.
			case Short: b.putShort( p, (short) Math.round( value ) ); break;
			case Int: b.putInt( p, (int) Math.round( value ) ); break;
			case Long: b.putLong( p, Math.round( value ) ); break;
			case Float:
			case FloatIBM: b.putFloat( p, (float) value ); break;
			case Text: writeText( b, p, Double.toString( value ) ); break;
			default: b.putDouble( p, value );
		}
	}

	protected static void writeLong( ByteBuffer b, int p, DataType type, long value )
	{
		switch( type )
		{
			case Bool: b.put( p, (byte) ( value != 0L ? 1 : 0 ) ); break;
			case Short: b.putShort( p, (short) value ); break;
			case Int: b.putInt( p, (int) value ); break;
			case Long: b.putLong( p, value ); break;
			case Text: writeText( b, p, Long.toString( value ) ); break;
			// Float and Double go through writeNumber as a double.
			default: writeNumber( b, p, type, value );
		}
	}

	protected static void writeText( ByteBuffer b, int p, String text )
	{
		// The text is cut to its first 32 UTF-8 bytes and the rest of the field is zero-filled, so
		// a shorter value leaves no bytes of an older one.
		byte[] bytes = ( text == null ? "" : text ).getBytes( StandardCharsets.UTF_8 );
		for( int i = 0; i < TEXT_BYTES; i++ ) b.put( p + i, i < bytes.length ? bytes[i] : 0 );
	}

	protected static double parse( String s )
	{
		// A string that is not a number reads as 0.
		try{ return Double.parseDouble( s.trim() ); }
		catch( NumberFormatException e ){ return 0.0; }
	}
}

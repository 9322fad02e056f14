/*
 * Holds a table in growable per-column arrays and converts values between column types on every
 * get and put, so any column can be read as double, long, int, boolean or text. Rows are added one
 * at a time with row_increment, which grows the storage of every column together and zeroes the
 * new row. Columns are found by name without case, and they can be parked in unusedColumns and
 * taken back later with their arrays. Every value access checks the row against rowCount first.
 * The same storage feeds a binary file that Table_Memory.readTable reads, tab or CSV text exports,
 * and copies to and from ensemble trace headers.
 */
package com.SoldeBex.Data;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;

//------------------------------------------------------------------------------
// A named table of typed columns and rows (shot, receiver, file tables...).
// Values convert between the column types on get and put. Appending a column
// whose name exists gives back the existing column.
//------------------------------------------------------------------------------
public abstract class Table_Abstract
{
	/** the suffix of a table's file in a folder */
	public static final String FILE_SUFFIX = ".table";

	protected String name = "";
	/**
	 * rowCount is the number of rows in use; capacity is the length of every column's array, so
	 * the rows in [rowCount, capacity) are spare storage.
	 */
	protected int rowCount = 0;
	protected int capacity = 0;
	protected ArrayList<Column> columns = new ArrayList<Column>();
	/**
	 * Columns set aside by moveColumnsToUnusedStorage; column_append takes one back only when both
	 * its name (without case) and its type match.
	 */
	protected ArrayList<Column> unusedColumns = new ArrayList<Column>();

	//--------------------------------------------------------------------------
	// storage of one column: numbers as doubles, except Long, and text
	//--------------------------------------------------------------------------
	protected static class Column
	{
		/**
		 * Only the array for the column's type is allocated: texts for Text, longs for Long, and
		 * numbers for every other type, so Int, Short, Bool and Float values are kept as doubles.
		 */
		String name;
		DataType type;
		double[] numbers;
		long[] longs;
		String[] texts;

		/**
		 * A null name becomes empty and a null type becomes Double; the array starts at the
		 * table's current capacity, so rows already in use read as 0 or null.
		 */
		Column( String name, DataType type, int capacity )
		{
			this.name = name == null ? "" : name;
			this.type = type == null ? DataType.Double : type;
			resize( capacity );
		}

		/**
		 * Arrays.copyOf keeps the first n values and pads with 0 or null when growing, so existing
		 * rows survive a change of capacity.
		 */
		void resize( int n )
		{
			if( type == DataType.Text ) texts = texts == null ? new String[n] : Arrays.copyOf( texts, n );
			else if( type == DataType.Long ) longs = longs == null ? new long[n] : Arrays.copyOf( longs, n );
			else numbers = numbers == null ? new double[n] : Arrays.copyOf( numbers, n );
		}

		/**
		 * Clears the half-open range [from, to) in whichever arrays exist.
		 */
		void clearFrom( int from, int to )
		{
			if( texts != null ) Arrays.fill( texts, from, to, null );
			if( longs != null ) Arrays.fill( longs, from, to, 0L );
			if( numbers != null ) Arrays.fill( numbers, from, to, 0.0 );
		}
	}

	//--------------------------------------------------------------------------
	public String name(){ return name; }
	public String getName(){ return name; }
	public void setName( String n ){ name = n == null ? "" : n; }

	//--------------------------------------------------------------------------
	// rows
	//--------------------------------------------------------------------------
	public int row_count()
	{
		return rowCount;
	}

	//--------------------------------------------------------------------------
	public int row_increment()
	{
		// A full table grows all columns at once, with capacity going 0, 64, 128, 256 and so on.
		// The new row is then cleared, because after row_clear(false) or a reused column its slot
		// can still hold an older value.
		if( rowCount >= capacity )
		{
			capacity = Math.max( 64, capacity * 2 );
			for( Column c : columns ) c.resize( capacity );
		}
		for( Column c : columns ) c.clearFrom( rowCount, rowCount + 1 );
		return rowCount++;
	}

	//--------------------------------------------------------------------------
	// true frees the storage too; false keeps it for refilling
	//--------------------------------------------------------------------------
	public void row_clear( boolean release )
	{
		rowCount = 0;
		// Releasing nulls the arrays and makes new empty ones of length 0 for each column's type.
		// Without release, the arrays and capacity stay, and row_increment clears each row as it
		// is reused.
		if( release )
		{
			capacity = 0;
			for( Column c : columns ){ c.numbers = null; c.longs = null; c.texts = null; c.resize( 0 ); }
		}
	}

	//--------------------------------------------------------------------------
	// columns
	//--------------------------------------------------------------------------
	public int column_count()
	{
		return columns.size();
	}

	public String column_name( int column )
	{
		return columns.get( column ).name;
	}

	public DataType column_type( int column )
	{
		return columns.get( column ).type;
	}

	public boolean column_exists( String columnName )
	{
		return column_indexOfColumn( columnName ) >= 0;
	}

	//--------------------------------------------------------------------------
	// -1 when there is no such column; names compare without case
	//--------------------------------------------------------------------------
	public int column_indexOfColumn( String columnName )
	{
		// A null name never matches; when names repeat, the first one in column order wins.
		if( columnName == null ) return -1;
		for( int i = 0; i < columns.size(); i++ )
		{
			if( columns.get( i ).name.equalsIgnoreCase( columnName ) ) return i;
		}
		return -1;
	}

	//--------------------------------------------------------------------------
	public int column_append( String columnName, DataType type )
	{
		// An existing name returns its index whatever type is asked for, so appending never
		// changes the type of an existing column.
		int existing = column_indexOfColumn( columnName );
		if( existing >= 0 ) return existing;
		Column c = null;
		// A parked column is reused only when its type matches too; its arrays are brought to the
		// current capacity and cleared completely, so no value from before parking shows in the
		// rows in use.
		for( Column u : unusedColumns )
		{
			if( u.name.equalsIgnoreCase( columnName ) && u.type == type ){ c = u; break; }
		}
		if( c != null )
		{
			unusedColumns.remove( c );
			c.resize( capacity );
			c.clearFrom( 0, capacity );
		}
		else c = new Column( columnName, type, capacity );
		columns.add( c );
		return columns.size() - 1;
	}

	//--------------------------------------------------------------------------
	// Set the columns aside so that appending them again reuses their
	// storage; deleteColumnsInUnusedStorage drops those not appended again.
	//--------------------------------------------------------------------------
	public void moveColumnsToUnusedStorage()
	{
		// rowCount and capacity are kept, so columns taken back with column_append are resized to
		// line up with the existing rows.
		unusedColumns.addAll( columns );
		columns.clear();
	}

	public void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
	}

	//--------------------------------------------------------------------------
	// values
	//--------------------------------------------------------------------------
	protected Column column( int row, int col )
	{
		// Every get and put passes through here: rows outside [0, rowCount) throw even when the
		// arrays are larger, and a bad column index throws from ArrayList.get.
		if( row < 0 || row >= rowCount ) throw new IndexOutOfBoundsException( "row " + row + " of " + rowCount );
		return columns.get( col );
	}

	public double getDouble( int row, int col )
	{
		Column c = column( row, col );
		// Text is parsed, and null or non-numeric text reads as 0.0; for example " 12.5 " gives
		// 12.5 and "abc" gives 0.0.
		if( c.type == DataType.Long ) return c.longs[row];
		if( c.type == DataType.Text ) return parse( c.texts[row] );
		return c.numbers[row];
	}

	public long getLong( int row, int col )
	{
		Column c = column( row, col );
		// Long columns are returned exactly; other types round half up through Math.round, so 2.5
		// gives 3 and -2.5 gives -2.
		if( c.type == DataType.Long ) return c.longs[row];
		return Math.round( getDouble( row, col ) );
	}

	public float getFloat( int row, int col ){ return (float) getDouble( row, col ); }
	/**
	 * getInt and getShort narrow the long by dropping its high bits, and getBool is true for any
	 * non-zero value, including a parsed text.
	 */
	public int getInt( int row, int col ){ return (int) getLong( row, col ); }
	public short getShort( int row, int col ){ return (short) getLong( row, col ); }
	public boolean getBool( int row, int col ){ return getDouble( row, col ) != 0.0; }

	public String getString( int row, int col )
	{
		Column c = column( row, col );
		switch( c.type )
		{
			// A null text reads as empty. Short and Int hold rounded doubles and print without a
			// decimal point, and Float types print at float precision.
			case Text: return c.texts[row] == null ? "" : c.texts[row];
			case Bool: return Boolean.toString( c.numbers[row] != 0.0 );
			case Long: return Long.toString( c.longs[row] );
			case Short:
			case Int: return Long.toString( Math.round( c.numbers[row] ) );
			case Float:
			case FloatIBM: return Float.toString( (float) c.numbers[row] );
			default: return Double.toString( c.numbers[row] );
		}
	}

	//--------------------------------------------------------------------------
	// a value as text, real numbers with the given number of decimals
	//--------------------------------------------------------------------------
	public String getString( int row, int col, int digits )
	{
		Column c = column( row, col );
		if( c.type == DataType.Double || c.type == DataType.Float || c.type == DataType.FloatIBM )
		{
			// Locale.US fixes the decimal point, so 3.14159 with 2 digits gives "3.14"; the other
			// types ignore digits.
			return String.format( Locale.US, "%." + digits + "f", c.numbers[row] );
		}
		return getString( row, col );
	}

	public void putDouble( int row, int col, double value )
	{
		Column c = column( row, col );
		switch( c.type )
		{
			// Each type stores its own form: Long, Int and Short round (2.6 becomes 3), Bool keeps
			// 1.0 or 0.0, Float drops to float precision, and Text keeps Double.toString, so 5
			// becomes "5.0".
			case Long: c.longs[row] = Math.round( value ); break;
			case Text: c.texts[row] = Double.toString( value ); break;
			case Bool: c.numbers[row] = value != 0.0 ? 1.0 : 0.0; break;
			case Short:
			case Int: c.numbers[row] = Math.round( value ); break;
			case Float:
			case FloatIBM: c.numbers[row] = (float) value; break;
			default: c.numbers[row] = value;
		}
	}

	public void putLong( int row, int col, long value )
	{
		Column c = column( row, col );
		// Long and Text columns keep the long exactly; other columns go through putDouble, where a
		// long above 2^53 in magnitude can lose its low digits.
		if( c.type == DataType.Long ) c.longs[row] = value;
		else if( c.type == DataType.Text ) c.texts[row] = Long.toString( value );
		else putDouble( row, col, value );
	}

	public void putFloat( int row, int col, float value ){ putDouble( row, col, value ); }
	public void putInt( int row, int col, int value ){ putLong( row, col, value ); }
	public void putShort( int row, int col, short value ){ putLong( row, col, value ); }
	public void putBool( int row, int col, boolean value ){ putLong( row, col, value ? 1 : 0 ); }

	public void putString( int row, int col, String value )
	{
		Column c = column( row, col );
		// Text keeps the string as given, null included. For Bool, "true" in any case or any
		// non-zero number sets it, so "1" is true and "yes" false. For Long, the parsed double is
		// truncated, so "2.7" gives 2.
		if( c.type == DataType.Text ) c.texts[row] = value;
		else if( c.type == DataType.Bool ) putBool( row, col, Boolean.parseBoolean( value == null ? "" : value.trim() ) || parse( value ) != 0.0 );
		else if( c.type == DataType.Long ) c.longs[row] = (long) parse( value );
		else putDouble( row, col, parse( value ) );
	}

	protected static double parse( String s )
	{
		if( s == null ) return 0.0;
		try{ return Double.parseDouble( s.trim() ); }
		catch( NumberFormatException e ){ return 0.0; }
	}

	//--------------------------------------------------------------------------
	// id of each row (the first column) -> row
	//--------------------------------------------------------------------------
	public HashMap_Integer createMapID()
	{
		// Keys are the first column's values read through getInt, values are row indices, and rows
		// are put in row order; a table without columns gives an empty map.
		HashMap_Integer map = new HashMap_Integer();
		if( columns.isEmpty() ) return map;
		for( int r = 0; r < rowCount; r++ ) map.put( getInt( r, 0 ), r );
		return map;
	}

	//--------------------------------------------------------------------------
	// the table's own file in a folder
	//--------------------------------------------------------------------------
	public static String tableFilePath( String directory, String tableName )
	{
		// For example, folder "out" and name "SHOT" give out/SHOT.table with the platform's
		// separator.
		return new File( directory, tableName + FILE_SUFFIX ).getPath();
	}

	//--------------------------------------------------------------------------
	// Saves the table to its file in the folder; Table_Memory.readTable
	// reads it back.
	//--------------------------------------------------------------------------
	public void saveToPath( String directory ) throws Exception
	{
		// Writes a marker int, the name, the column and row counts, then for each column its name,
		// its type as the enum ordinal and its rowCount values. readTable reads in the same order,
		// so the order of DataType's constants is part of the format.
		new File( directory ).mkdirs();
		try( DataOutputStream out = new DataOutputStream( new BufferedOutputStream( new FileOutputStream( tableFilePath( directory, name ) ) ) ) )
		{
			out.writeInt( 0x7ab1e001 );
			out.writeUTF( name );
			out.writeInt( columns.size() );
			out.writeInt( rowCount );
			for( Column c : columns )
			{
				out.writeUTF( c.name );
				out.writeInt( c.type.ordinal() );
				for( int r = 0; r < rowCount; r++ )
				{
					if( c.type == DataType.Text )
					{
						// A flag comes before each text so that null survives the round trip;
						// writeUTF refuses strings longer than 65535 encoded bytes.
						out.writeBoolean( c.texts[r] != null );
						if( c.texts[r] != null ) out.writeUTF( c.texts[r] );
					}
					else if( c.type == DataType.Long ) out.writeLong( c.longs[r] );
					else out.writeDouble( c.numbers[r] );
				}
			}
		}
	}

	//--------------------------------------------------------------------------
	// Writes the table as text columns: a line of names, then a line a row.
	//--------------------------------------------------------------------------
	public void exportColumn( String filePath ) throws Exception
	{
		writeText( filePath, "\t" );
	}

	public void exportCSV( String filePath ) throws Exception
	{
		writeText( filePath, "," );
	}

	// CSV values holding a comma, quote or line break go between quotes
	private static String textField( String s, String separator )
	{
		// Only the comma separator triggers quoting, so tab exports write values as they are.
		// Inner quotes are doubled, so a"b,c becomes "a""b,c".
		if( !",".equals( separator ) || ( s.indexOf( ',' ) < 0 && s.indexOf( '"' ) < 0 && s.indexOf( '\n' ) < 0 && s.indexOf( '\r' ) < 0 ) ) return s;
		return "\"" + s.replace( "\"", "\"\"" ) + "\"";
	}

	protected void writeText( String filePath, String separator ) throws Exception
	{
		// The first line holds the column names and each following line one row, formatted by
		// getString, so an Int 1 prints as "1" and a Double 1 as "1.0".
		try( BufferedWriter w = new BufferedWriter( new FileWriter( filePath ) ) )
		{
			for( int c = 0; c < columns.size(); c++ )
			{
				if( c > 0 ) w.write( separator );
				w.write( textField( columns.get( c ).name, separator ) );
			}
			w.newLine();
			for( int r = 0; r < rowCount; r++ )
			{
				for( int c = 0; c < columns.size(); c++ )
				{
					if( c > 0 ) w.write( separator );
					w.write( textField( getString( r, c ), separator ) );
				}
				w.newLine();
			}
		}
	}

	//--------------------------------------------------------------------------
	// One row per trace and one column per header entry of the ensemble.
	//--------------------------------------------------------------------------
	public void populateFromEnsemble( Ensemble ensemble )
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// Columns are appended before any row is added. A name that already exists keeps its index
		// and type, and putDouble converts the values to that type.
		int[] cols = new int[dictionary.entryCount()];
		for( int e = 0; e < cols.length; e++ ) cols[e] = column_append( dictionary.entryName( e ), dictionary.entryType( e ) );
		// Clearing keeps the storage, and each row_increment zeroes its row, so old rows do not
		// show in the new content.
		row_clear( false );
		for( int t = 0; t < ensemble.traceCount(); t++ )
		{
			EnsembleTrace trace = ensemble.trace( t );
			int r = row_increment();
			// Header entry e goes to column cols[e]; every value passes through a double, so Long
			// entries above 2^53 lose precision.
			for( int e = 0; e < cols.length; e++ ) putDouble( r, cols[e], trace.header().getDouble( e ) );
		}
	}

	//--------------------------------------------------------------------------
	// One trace per row; each column becomes a header entry of the table's
	// name as category.
	//--------------------------------------------------------------------------
	public void fillEnsemble( Ensemble ensemble )
	{
		int[] entries = new int[columns.size()];
		for( int c = 0; c < entries.length; c++ )
		{
			// Text columns become Double entries, whose values getDouble parses (non-numeric text
			// gives 0).
			DataType t = column_type( c ) == DataType.Text ? DataType.Double : column_type( c );
			entries[c] = ensemble.dictionary().addEntry( name, column_name( c ), t );
		}
		for( int r = 0; r < rowCount; r++ )
		{
			EnsembleTrace trace = ensemble.addTrace();
			for( int c = 0; c < entries.length; c++ ) trace.header().putDouble( entries[c], getDouble( r, c ) );
		}
	}

	// --- actions
	//--------------------------------------------------------------------------
	// gives the column another name
	//--------------------------------------------------------------------------
	public void column_rename( int column, String columnName )
	{
		// Only the name changes, and a null name becomes empty; the storage, type and index stay.
		columns.get( column ).name = columnName == null ? "" : columnName;
	}

	// --- refraction windows: the row nearest a map point, x and y in
	// columns 1 and 2 as the station tables hold them; -1 when there is none
	public int selectedIndex = -1;

	public void selectNearestSpatialPoint( double x, double y )
	{
		// Starts from -1, so a table with fewer than 3 columns or no rows selects nothing.
		selectedIndex = -1;
		if( column_count() < 3 ) return;
		double best = Double.MAX_VALUE;
		for( int r = 0; r < row_count(); r++ )
		{
			// Plain Euclidean distance; the strict comparison keeps the earlier row on ties.
			double d = Math.hypot( getDouble( r, 1 ) - x, getDouble( r, 2 ) - y );
			if( d < best )
			{
				best = d;
				selectedIndex = r;
			}
		}
	}
}

package com.SoldeBex.Geometry;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Builds a station table (shots, receivers, inlines ...) from the headers of
// the ensembles it is handed. The table's name is the header category of its
// stations: each entry of that category becomes a column (in the order of
// the dictionary, so the category's first entry, its id, is column 0; then
// x and y), and the table gets one row per station id. A station met again
// with other values than those it was first seen with is a conflict; the
// conflicts are counted and can be saved to a file.
//
// In marine mode the receivers move from shot to shot: a station is then a
// place on a grid of stationSpacing (x and y rounded to it), each place gets
// its own id, and the traces' id entry is set to the id of their place.
// In ensemble mode an ensemble is taken as a whole: a station is compared
// once per ensemble, so that it counts one conflict per ensemble at most.
//------------------------------------------------------------------------------
public class TableParser
{
	public boolean ensembleMode = false;
	public boolean marineMode = false;
	public double stationSpacing = 1.0;

	protected static final int KEPT_CONFLICTS = 100000;

	protected Table_Abstract table;
	protected HashMap<Long, Integer> stationRows = null;
	protected long nextMarineId = 1;
	protected int ensembleCount = 0;
	protected int conflictCount = 0;
	protected ArrayList<String> conflicts = new ArrayList<String>();

	//--------------------------------------------------------------------------
	// A parser that starts the table afresh.
	//--------------------------------------------------------------------------
	public TableParser( Table_Abstract table )
	{
		this( table, true );
	}

	//--------------------------------------------------------------------------
	// newTable false keeps the table's rows: their stations are known and new
	// ones are added after them (an import into an existing project).
	//--------------------------------------------------------------------------
	public TableParser( Table_Abstract table, boolean newTable )
	{
		this.table = table;
		if( newTable ) table.row_clear( false );
	}

	//--------------------------------------------------------------------------
	public void handleEnsemble( Ensemble ensemble )
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			String category = table.name();

			// the category's entries and their columns
			ArrayList<Integer> entries = new ArrayList<Integer>();
			for( int e = 0; e < dictionary.entryCount(); e++ )
			{
				if( dictionary.entryCategory( e ).equalsIgnoreCase( category ) ) entries.add( e );
			}
			if( entries.isEmpty() ) return;
			int n = entries.size();
			int[] entry = new int[n];
			int[] column = new int[n];
			for( int k = 0; k < n; k++ )
			{
				entry[k] = entries.get( k );
				column[k] = table.column_append( dictionary.entryName( entry[k] ), storedType( dictionary.entryType( entry[k] ) ) );
			}
			int idEntry = entryOfColumn( entry, column, 0 );
			if( idEntry < 0 ) idEntry = entry[0];
			int xEntry = entryOfColumn( entry, column, 1 );
			int yEntry = entryOfColumn( entry, column, 2 );
			boolean marine = marineMode && stationSpacing > 0.0 && xEntry >= 0 && yEntry >= 0;

			if( stationRows == null ) indexTable( marine );
			ensembleCount++;
			HashSet<Long> compared = new HashSet<Long>();

			for( int t = 0; t < ensemble.traceCount(); t++ )
			{
				Column_Abstract header = ensemble.trace( t ).header();
				long key = marine ? placeKey( header.getDouble( xEntry ), header.getDouble( yEntry ) ) : Math.round( header.getDouble( idEntry ) );
				Integer row = stationRows.get( key );
				if( row == null )
				{
					int r = table.row_increment();
					for( int k = 0; k < n; k++ )
					{
						if( dictionary.entryType( entry[k] ) == DataType.Long ) table.putLong( r, column[k], header.getLong( entry[k] ) );
						else table.putDouble( r, column[k], header.getDouble( entry[k] ) );
					}
					if( marine ) table.putLong( r, 0, nextMarineId++ );
					stationRows.put( key, r );
					if( marine ) header.putLong( idEntry, table.getLong( r, 0 ) );
					continue;
				}
				if( marine ) header.putLong( idEntry, table.getLong( row, 0 ) );
				if( ensembleMode && !compared.add( key ) ) continue;
				for( int k = 0; k < n; k++ )
				{
					if( column[k] == 0 ) continue;
					if( marine && ( column[k] == 1 || column[k] == 2 ) ) continue;
					double stored = table.getDouble( row, column[k] );
					double found = header.getDouble( entry[k] );
					if( differ( stored, found ) ) addConflict( table.getString( row, 0 ), table.column_name( column[k] ), stored, found );
				}
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// the entry whose values go to the given column, -1 when none
	//--------------------------------------------------------------------------
	protected static int entryOfColumn( int[] entry, int[] column, int c )
	{
		for( int k = 0; k < column.length; k++ )
		{
			if( column[k] == c ) return entry[k];
		}
		return -1;
	}

	//--------------------------------------------------------------------------
	// the stations already in the table
	//--------------------------------------------------------------------------
	protected void indexTable( boolean marine )
	{
		stationRows = new HashMap<Long, Integer>();
		for( int r = 0; r < table.row_count(); r++ )
		{
			long key = marine ? placeKey( table.getDouble( r, 1 ), table.getDouble( r, 2 ) ) : table.getLong( r, 0 );
			if( !stationRows.containsKey( key ) ) stationRows.put( key, r );
			if( marine ) nextMarineId = Math.max( nextMarineId, table.getLong( r, 0 ) + 1 );
		}
	}

	//--------------------------------------------------------------------------
	protected long placeKey( double x, double y )
	{
		long i = Math.round( x / stationSpacing );
		long j = Math.round( y / stationSpacing );
		return ( i << 32 ) ^ ( j & 0xffffffffL );
	}

	//--------------------------------------------------------------------------
	protected static boolean differ( double a, double b )
	{
		double tolerance = Math.max( 0.01, 1.0e-6 * Math.max( Math.abs( a ), Math.abs( b ) ) );
		return Math.abs( a - b ) > tolerance;
	}

	protected static DataType storedType( DataType type )
	{
		if( type == null || type == DataType.Text ) return DataType.Double;
		if( type == DataType.FloatIBM ) return DataType.Float;
		return type;
	}

	//--------------------------------------------------------------------------
	protected void addConflict( String id, String columnName, double stored, double found )
	{
		conflictCount++;
		if( conflicts.size() < KEPT_CONFLICTS )
		{
			conflicts.add( id + "\t" + columnName + "\t" + stored + "\t" + found + "\t" + ensembleCount );
		}
	}

	//--------------------------------------------------------------------------
	public int totalConflicts()
	{
		return conflictCount;
	}

	//--------------------------------------------------------------------------
	// A line per conflict: station id, column, value kept, value met, and the
	// number of the ensemble it was met in (the first KEPT_CONFLICTS only).
	//--------------------------------------------------------------------------
	public void saveConflicts( String path )
	{
		try( BufferedWriter w = new BufferedWriter( new FileWriter( path ) ) )
		{
			for( String line : conflicts )
			{
				w.write( line );
				w.newLine();
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}

package com.SoldeBex.Data.TraceTable.Huge;

import java.util.ArrayList;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

//------------------------------------------------------------------------------
// A table of one row per trace, too long to be held in memory: rows are
// indexed by long. Columns are named and typed like those of Table_Abstract
// (appending an existing name gives back the existing column, a missing name
// has index -1); each column also keeps the header category it came from.
// Values put into the table are kept in a section in memory until the table
// moves to another section or saveCurrentSection() is called.
//------------------------------------------------------------------------------
public interface ITraceTable
{
	/**
	 * The header entry that carries a trace's row in the trace table: the
	 * wrapper's populateEnsemble and SparseCmpGatherManager set it, and
	 * fillEnsembleHeaders reads it.
	 */
	public static final String ROW_CATEGORY = "TRACE_TABLE";
	public static final String ROW_ENTRY = "ROW";

	//--------------------------------------------------------------------------
	// rows
	//--------------------------------------------------------------------------
	public long rowCount();

	//--------------------------------------------------------------------------
	// columns
	//--------------------------------------------------------------------------
	public int column_count();
	public String column_name( int column );
	public DataType column_type( int column );
	public boolean column_exists( String columnName );

	/** -1 when there is no such column; names compare without case */
	public int column_indexOfColumn( String columnName );

	/** the existing column of that name, else a new column whose rows are 0 */
	public int column_append( String columnName, DataType type );

	/** the names of all columns */
	public ArrayList<String> columns();

	/** the names of the columns whose header category is the given one */
	public ArrayList<String> columns( String category );

	/**
	 * true when a new column of the type does not fit into the room the
	 * records keep for added columns, so that appending it rewrites the
	 * whole table
	 */
	public boolean needToExpandTableMemory( DataType type );

	//--------------------------------------------------------------------------
	// values
	//--------------------------------------------------------------------------
	public int getInt( long row, int column );
	public long getLong( long row, int column );
	public float getFloat( long row, int column );
	public double getDouble( long row, int column );
	public String getString( long row, int column );

	public void putInt( long row, int column, int value );
	public void putLong( long row, int column, long value );
	public void putFloat( long row, int column, float value );
	public void putDouble( long row, int column, double value );

	/** writes the values put into the section in memory to the disk */
	public void saveCurrentSection();

	//--------------------------------------------------------------------------
	// tables and ensembles
	//--------------------------------------------------------------------------

	/**
	 * Appends to the table the rows [firstRow, firstRow + count) (fewer at the
	 * end of the trace table), with a column for each trace-table column.
	 */
	public void populateTable( Table_Abstract table, long firstRow, int count );

	/**
	 * Gives every trace of the ensemble that carries its row (ROW_CATEGORY,
	 * ROW_ENTRY) the values of all columns of that row as headers.
	 */
	public void fillEnsembleHeaders( Ensemble ensemble );
}

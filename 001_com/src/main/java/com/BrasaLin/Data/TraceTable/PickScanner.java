package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;

//------------------------------------------------------------------------------
// Copies the picks of one trace-table column (first) into another (second),
// for the traces that pass the scanner's ranges (addRange) and, when the
// limit is on, whose delay-time zone is the limit (limit 0: any zone).
// A source value at or below noPick is no pick. A pick is moved by offset
// (ms), raised to the minimum, and, when the range is set (maximum above
// minimum), kept only within [rangeMinimum, rangeMaximum] and rounded to
// rangeStep from rangeMinimum (step above 0). overwrite: the target of a
// passing trace without a pick is cleared (NULL_PICK); else it is left.
// smooth: the picks of each shot are smoothed along offset (the median of
// each pick and its two neighbours) before they are written.
//------------------------------------------------------------------------------
public class PickScanner extends TraceScanner
{
	/** the value of a trace without a pick */
	public static final float NULL_PICK = -9999.0f;

	public boolean smooth = false;
	/** the time (ms) added to each pick; the trace's offset is super.offset */
	public float offset = 0.0f;
	public float rangeMinimum = 0.0f;
	public float rangeMaximum = 0.0f;
	public float rangeStep = 0.0f;
	/** the picks written by the last scan */
	public long pickCount = 0;

	protected final int firstColumn;
	protected final int secondColumn;
	protected final boolean limitEnabled;
	protected final int limit;
	protected final boolean overwrite;
	protected final float noPick;
	protected final float minimum;

	// the picks kept for smoothing: row, shot, offset, value
	protected long[] keptRows = new long[0];
	protected int[] keptShots = new int[0];
	protected double[] keptOffsets = new double[0];
	protected float[] keptValues = new float[0];
	protected int keptCount = 0;

	public PickScanner( ITraceTable table, String first, String second, boolean limitEnabled, int limit, boolean overwrite, float noPick, float minimum )
	{
		this.firstColumn = table.column_indexOfColumn( first );
		this.secondColumn = table.column_indexOfColumn( second );
		this.limitEnabled = limitEnabled;
		this.limit = limit;
		this.overwrite = overwrite;
		this.noPick = noPick;
		this.minimum = minimum;
	}

	@Override
	public void scan( ITraceTable traceTable, com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor monitor ) throws Exception
	{
		if( firstColumn < 0 || secondColumn < 0 ) throw new Exception( "PickScanner: no such column" );
		pickCount = 0;
		keptCount = 0;
		super.scan( traceTable, monitor );
	}

	@Override
	public void scanRow() throws Exception
	{
		try
		{
			for( ColumnRange range : matchedRanges ) if( !range.inRange ) return;
			if( limitEnabled && ( limit == 0 ? zone < 1 : zone != limit ) ) return;

			float value = traceTable.getFloat( rowIndex, firstColumn );
			boolean picked = value > noPick;
			if( picked )
			{
				value = Math.max( value + offset, minimum );
				if( rangeMaximum > rangeMinimum )
				{
					if( value < rangeMinimum || value > rangeMaximum ) picked = false;
					else if( rangeStep > 0.0f ) value = rangeMinimum + Math.round( ( value - rangeMinimum ) / rangeStep ) * rangeStep;
				}
			}
			if( !picked )
			{
				if( overwrite ) traceTable.putFloat( rowIndex, secondColumn, NULL_PICK );
				return;
			}
			if( smooth ) keep( value );
			else
			{
				traceTable.putFloat( rowIndex, secondColumn, value );
				pickCount++;
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}

	protected void keep( float value )
	{
		if( keptCount == keptRows.length )
		{
			int size = Math.max( 1024, 2 * keptCount );
			keptRows = Arrays.copyOf( keptRows, size );
			keptShots = Arrays.copyOf( keptShots, size );
			keptOffsets = Arrays.copyOf( keptOffsets, size );
			keptValues = Arrays.copyOf( keptValues, size );
		}
		keptRows[keptCount] = rowIndex;
		keptShots[keptCount] = shotId;
		keptOffsets[keptCount] = super.offset;
		keptValues[keptCount] = value;
		keptCount++;
	}

	@Override
	public void finish() throws Exception
	{
		if( !smooth || keptCount == 0 ) return;
		try
		{
			Integer[] order = new Integer[keptCount];
			for( int i = 0; i < keptCount; i++ ) order[i] = i;
			Arrays.sort( order, ( a, b ) -> keptShots[a] != keptShots[b] ? Integer.compare( keptShots[a], keptShots[b] ) : Double.compare( keptOffsets[a], keptOffsets[b] ) );
			for( int i = 0; i < keptCount; i++ )
			{
				float value = keptValues[order[i]];
				boolean inside = i > 0 && i < keptCount - 1 && keptShots[order[i - 1]] == keptShots[order[i]] && keptShots[order[i + 1]] == keptShots[order[i]];
				if( inside ) value = median( keptValues[order[i - 1]], value, keptValues[order[i + 1]] );
				traceTable.putFloat( keptRows[order[i]], secondColumn, value );
				pickCount++;
			}
			traceTable.saveCurrentSection();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}

	protected static float median( float a, float b, float c )
	{
		return Math.max( Math.min( a, b ), Math.min( Math.max( a, b ), c ) );
	}
}

package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Fills or trims the pick column columnIndex of the trace table.
// Trimming (advancedMode): a pick (a value above nullValue) outside
// [lowerBound, upperBound] becomes nullValue.
// Filling: a trace whose conditions all hold (addCondition: the value of a
// trace-, shot- or receiver-table column, named by the aggregate as in
// TraceScanner's ranges, within [lower, upper]) gets the pick
// firstValue + secondValue * x + thirdValue * x * x (ms, x the absolute
// source-receiver offset); a trace that has a pick (above 0) keeps it
// unless include is set.
//------------------------------------------------------------------------------
public class ColumnPickTask extends TraceScanner
{
	public float nullValue = -9999.0f;
	public int columnIndex = -1;
	public boolean advancedMode = false;
	public double lowerBound = 0.0;
	public double upperBound = 20000.0;
	public float firstValue = 0.0f;
	public float secondValue = 0.0f;
	public float thirdValue = 0.0f;
	public boolean include = false;
	/** the traces whose value the last run changed */
	public long changedCount = 0;

	public void addCondition( String aggregate, String column, double lower, double upper )
	{
		addRange( aggregate, column, lower, upper );
	}

	public void run( ITraceTable table, ITraceTableScannerMonitor monitor ) throws Exception
	{
		if( columnIndex < 0 ) throw new Exception( "ColumnPickTask: no pick column" );
		changedCount = 0;
		scan( table, monitor );
	}

	@Override
	public void scanRow() throws Exception
	{
		try
		{
			float current = traceTable.getFloat( rowIndex, columnIndex );
			if( advancedMode )
			{
				if( current > nullValue && ( current < lowerBound || current > upperBound ) )
				{
					traceTable.putFloat( rowIndex, columnIndex, nullValue );
					changedCount++;
				}
				return;
			}
			for( ColumnRange range : matchedRanges ) if( !range.inRange ) return;
			if( current > 0.0f && !include ) return;
			double x = Math.abs( offset );
			traceTable.putFloat( rowIndex, columnIndex, (float) ( firstValue + secondValue * x + thirdValue * x * x ) );
			changedCount++;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
	}
}

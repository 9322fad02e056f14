package com.BrasaLin.Action.TraceTable;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// Sorts the traces of the open project into offset ranges: the trace-table
// column RANGE_COLUMN gets, for a trace whose source-receiver offset lies
// between the session's range minimum and maximum, the number of its range
// (0 from the minimum, one per range increment), and -9999 for the others.
// A trace's shot and receiver are the station-table rows of the ids in the
// trace-table columns named as the station tables' first columns; their
// x and y are the second and third columns (TableParser's layout).
//------------------------------------------------------------------------------
public class RangePickAction extends ActionBase
{
	public static final String RANGE_COLUMN = "OFFSET_RANGE";

	public RangePickAction()
	{
		modifiesProject = true;
	}

	@Override
	public boolean execute( IProgressMonitor monitor )
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			double minimum = session.getRangeMinimum();
			double maximum = session.getRangeMaximum();
			double increment = session.getRangeIncrement();
			if( !( increment > 0.0 ) || !( maximum > minimum ) ) throw new Exception( "no offset ranges" );
			ITraceTable traces = session.getTraceTable();
			Table_Abstract shots = session.shotTable();
			Table_Abstract receivers = session.receiverTable();
			if( traces == null || shots.column_count() < 3 || receivers.column_count() < 3 ) throw new Exception( "no stations" );
			int shotColumn = traces.column_indexOfColumn( shots.column_name( 0 ) );
			int receiverColumn = traces.column_indexOfColumn( receivers.column_name( 0 ) );
			if( shotColumn < 0 || receiverColumn < 0 ) throw new Exception( "no station ids in the trace table" );
			HashMap_Integer shotRows = session.shotIndex();
			HashMap_Integer receiverRows = session.receiverIndex();
			int rangeColumn = traces.column_append( RANGE_COLUMN, DataType.Int );
			long rows = traces.rowCount();
			for( long row = 0; row < rows && !cancelled; row++ )
			{
				int range = -9999;
				int shot = traces.getInt( row, shotColumn );
				int receiver = traces.getInt( row, receiverColumn );
				if( shotRows.containsKey( shot ) && receiverRows.containsKey( receiver ) )
				{
					int s = shotRows.get( shot );
					int r = receiverRows.get( receiver );
					double dx = receivers.getDouble( r, 1 ) - shots.getDouble( s, 1 );
					double dy = receivers.getDouble( r, 2 ) - shots.getDouble( s, 2 );
					double offset = Math.sqrt( dx * dx + dy * dy );
					if( offset >= minimum && offset <= maximum ) range = (int) Math.floor( ( offset - minimum ) / increment );
				}
				traces.putInt( row, rangeColumn, range );
				if( row % 10000 == 0 ) monitor.setPercentDone( 100.0 * row / rows );
			}
			traces.saveCurrentSection();
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
}

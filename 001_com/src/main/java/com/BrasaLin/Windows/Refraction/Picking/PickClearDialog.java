package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * Clears a pick column of the trace table: the user chooses the column and
 * confirms; every trace of it is left without a pick (PickScanner.NULL_PICK)
 * and the windows are told that the picks changed.
 */
public class PickClearDialog
{
	public void run()
	{
		try
		{
			ITraceTable table = RefractionSession.getInstance().getTraceTable();
			ArrayList<String> columns = ExpandTableDialog.pickColumns( table );
			if( columns.isEmpty() )
			{
				JOptionPane.showMessageDialog( null, "The trace table has no pick column.", "Clear picks", JOptionPane.ERROR_MESSAGE );
				return;
			}
			JComboBox<String> combo = new JComboBox<String>( columns.toArray( new String[0] ) );
			int answer = JOptionPane.showConfirmDialog( null, combo, "Clear the picks of a column", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE );
			if( answer != JOptionPane.OK_OPTION ) return;
			clearColumn( (String) combo.getSelectedItem() );
			Messenger.broadcast( Messenger.Message.PicksChanged, this, null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the picks of the column gone; the number of traces that had one (-1: no such column)
	public long clearColumn( String name )
	{
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		int column = table == null || name == null ? -1 : table.column_indexOfColumn( name );
		if( column < 0 ) return -1;
		long cleared = 0;
		for( long row = 0; row < table.rowCount(); row++ )
		{
			if( table.getFloat( row, column ) > 0.0f ) cleared++;
			table.putFloat( row, column, PickScanner.NULL_PICK );
		}
		table.saveCurrentSection();
		return cleared;
	}
}

/*
 * Runs the two pick-filling tasks directly on the trace table of a freshly opened picking project,
 * without their dialogs, and checks every row of the pick column afterwards. Each test closes the
 * project it opened, so the next one starts from a fresh open.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Data.TraceTable.ColumnPickTask;
import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// What the column pick dialog (ColumnPickTask) and the picking dialog
// (PickScanner) run fill the pick column. The stations of a trace are one
// station here (see PickingProject), so every offset is 0.
public class ColumnPickTest
{
	@Test
	public void columnPickFillsThePicksOfTheTracesThatPass() throws Exception
	{
		RefractionSession session = PickingProject.open();
		ITraceTable table = session.getTraceTable();
		int picks = table.column_indexOfColumn( PickingProject.PICKS );
		int channels = table.column_indexOfColumn( "CHANNEL" );
		ColumnPickTask task = new ColumnPickTask();
		task.columnIndex = picks;
		task.firstValue = 120.0f;
		// The condition admits channels 2 to 3. Of the six traces (two shots of three channels),
		// four get 120, and the channel-1 traces keep the -9999 they were built with.
		task.addCondition( "", "CHANNEL", 2, 3 );
		task.run( table, null );
		assertEquals( 4, task.changedCount );
		for( long row = 0; row < table.rowCount(); row++ )
			assertEquals( table.getInt( row, channels ) >= 2 ? 120.0f : -9999.0f, table.getFloat( row, picks ) );
		session.closeProject();
	}

	@Test
	public void pickingDialogCopiesPicksIntoTheColumn() throws Exception
	{
		RefractionSession session = PickingProject.open();
		ITraceTable table = session.getTraceTable();
		PickScanner scanner = new PickScanner( table, PickingProject.SOURCE, PickingProject.PICKS, false, 0, true, -1.0f, 0.0f );
		// The offset is added to each copied source value: shot 2, channel 3 has SOURCE 10 * 3 + 2
		// = 32 and ends with a pick of 37.
		scanner.offset = 5.0f;
		scanner.scan( table, null );
		// All six traces get a pick, one for each row of the table.
		assertEquals( 6, scanner.pickCount );
		int source = table.column_indexOfColumn( PickingProject.SOURCE );
		int picks = table.column_indexOfColumn( PickingProject.PICKS );
		for( long row = 0; row < table.rowCount(); row++ ) assertEquals( table.getFloat( row, source ) + 5.0f, table.getFloat( row, picks ) );
		session.closeProject();
	}
}

package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

// A shot chosen on the pick view (what its map tells it) loads the shot's
// gather; a pick made on a trace is stored at the trace's row of the pick
// column.
public class PickViewComponentTest
{
	@Test
	public void pickingAShotLoadsItsGatherAndStoresPicks() throws Exception
	{
		RefractionSession session = PickingProject.open();
		PickViewComponent view = new PickViewComponent();
		view.setPickColumn( PickingProject.PICKS );
		view.onShotSelected( 1 );
		Ensemble gather = view.getEnsemble();
		assertEquals( 3, gather.traceCount() );

		assertTrue( view.pick( 2, 250.0f ) );
		assertEquals( 3, view.savePicks() );
		ITraceTable table = session.getTraceTable();
		int rowEntry = gather.dictionary().getEntryIndex( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY );
		long row = gather.trace( 2 ).header().getLong( rowEntry );
		assertEquals( 2, table.getInt( row, table.column_indexOfColumn( "" ) ) );
		assertEquals( 250.0f, table.getFloat( row, table.column_indexOfColumn( PickingProject.PICKS ) ) );
		session.closeProject();
	}

	// picks made on one column and not saved are stored in it when another pick column is chosen
	@Test
	public void choosingAnotherColumnKeepsTheUnsavedPicks() throws Exception
	{
		RefractionSession session = PickingProject.open();
		PickViewComponent view = new PickViewComponent();
		view.setPickColumn( PickingProject.PICKS );
		view.onShotSelected( 1 );
		Ensemble gather = view.getEnsemble();
		assertTrue( view.pick( 2, 250.0f ) );
		int rowEntry = gather.dictionary().getEntryIndex( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY );
		long row = gather.trace( 2 ).header().getLong( rowEntry );
		view.setPickColumn( PickingProject.SOURCE );
		view.onShotSelected( 2 );

		ITraceTable table = session.getTraceTable();
		assertEquals( 250.0f, table.getFloat( row, table.column_indexOfColumn( PickingProject.PICKS ) ) );
		session.closeProject();
	}

	// a new header field to group by regroups the gather before the change is told
	@Test
	public void groupingByAnotherFieldRegroups()
	{
		Ensemble e = new Ensemble();
		int a = e.dictionary().addEntry( "G", "A", DataType.Int ), b = e.dictionary().addEntry( "G", "B", DataType.Int );
		for( int i = 0; i < 4; i++ )
		{
			EnsembleTrace t = e.addTrace();
			t.header().putInt( a, 1 );
			t.header().putInt( b, i );
		}
		IntegerGroupingPanel panel = new IntegerGroupingPanel();
		panel.setEnsemble( e );
		panel.integerWidget.setSelection( "G", "B" );
		panel.handleGenericObjectListener( panel.integerWidget, null );
		assertEquals( 4, panel.getGroupManager().groups.size() );
	}
}

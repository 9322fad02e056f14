package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.PickLoadWindow;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// QC of the picks from the picking menu: QcAction checks the pick column the
// views edit. (The dialog's parameter keys are hidden, "".)
public class QcPickingDialogTest
{
	@Test
	public void qcPickingRunsQcAction() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = PickingProject.open();
		QcPickingDialog dialog = new QcPickingDialog();
		dialog.commitSettings();
		dialog.dispose();
		assertTrue( session.getTraceTable().column_exists( QcAction.RESIDUAL_COLUMN ) );
		session.closeProject();
	}

	// shot 1's picks agree but for one 200 ms late; the station ids of a trace's shot and receiver are
	// the one column "", so every offset is 0 and the fitted line is the mean (166.7 ms): only the late
	// pick misses it by more than the bend (100 ms)
	@Test
	public void qcFromTheMenuChecksTheActivePicks() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = PickingProject.open();
		ITraceTable traces = session.getTraceTable();
		int picks = traces.column_indexOfColumn( PickingProject.PICKS );
		for( long r = 0; r < traces.rowCount(); r++ ) traces.putFloat( r, picks, r == 2 ? 300.0f : 100.0f );
		traces.saveCurrentSection();
		PickLoadWindow.setActiveColumn( PickingProject.PICKS );

		PickingMenu[] menu = new PickingMenu[1];
		SwingUtilities.invokeAndWait( () -> menu[0] = new PickingMenu( new JMenuBar() ) );
		SwingUtilities.invokeAndWait( () -> menu[0].qcItem.doClick() );

		int residuals = traces.column_indexOfColumn( QcAction.RESIDUAL_COLUMN );
		float[] expected = { -66.67f, -66.67f, 133.33f, 0.0f, 0.0f, 0.0f };
		for( int r = 0; r < expected.length; r++ ) assertEquals( expected[r], traces.getFloat( r, residuals ), 0.01f );
		session.closeProject();
	}
}

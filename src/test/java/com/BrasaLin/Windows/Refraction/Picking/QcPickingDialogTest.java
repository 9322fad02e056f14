package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionSession;

// The QC picking dialog's settings run QcAction on the project: its
// residual column is written. (The dialog's parameter keys and QcAction's
// pick column name are hidden, "": the pick column is the column "".)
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
}

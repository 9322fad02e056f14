/*
 * Each of three dialogs gets a choice, and OK is sent straight to its actionPerformed; the session
 * must then hold the choice. A fresh dialog of the same kind is then opened and must show it.
 * Opening goes through reopen, whose timer disposes the dialog when it waits.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayModeSet.DelayMode;
import com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.ReferenceType;
import com.BrasaLin.Windows.TestProject;

// The delay mode, reference and run options dialogs keep the choice made
// with OK in the session, and show it when they are opened again.
public class DelayTimeSettingsDialogsTest
{
	// opens the dialog (closed again soon when it waits) and returns when it is closed;
	// a closer left running would close the next test's dialog
	static void reopen( Runnable open ) throws Exception
	{
		// Timer actions run on the event thread, so this one fires inside the waiting dialog's
		// event loop and disposes every showing JDialog, which lets the open call return.
		Timer closer = new Timer( 300, e -> {
			for( Window w : Window.getWindows() ) if( w instanceof JDialog && w.isShowing() ) w.dispose();
		} );
		closer.setRepeats( false );
		closer.start();
		SwingUtilities.invokeAndWait( open );
		closer.stop();
	}

	/**
	 * Builds an action event whose source is the given button, so actionPerformed treats it as
	 * that button's press without the dialog being shown.
	 */
	static ActionEvent click( Object button )
	{
		return new ActionEvent( button, ActionEvent.ACTION_PERFORMED, "" );
	}

	@Test
	public void dialogsKeepTheirChoice() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();

		DelayModeDialog mode = new DelayModeDialog();
		// Index 1 of the mode group is expected to mean JustUseUpholeTime.
		mode.modeGroup.setSelectedIndex( 1 );
		mode.actionPerformed( click( mode.okButton ) );
		assertEquals( DelayMode.JustUseUpholeTime, session.getDelayMode() );
		DelayModeDialog modeAgain = new DelayModeDialog();
		reopen( () -> modeAgain.load() );
		assertEquals( 1, modeAgain.modeGroup.getSelectedIndex() );

		DelayTimeDialog2 reference = new DelayTimeDialog2();
		reference.modeGroup.setSelectedIndex( 1 );
		reference.valueField.setText( "4500" );
		// OK stores both the reference type and the value typed into the field.
		reference.actionPerformed( click( reference.okButton ) );
		assertEquals( ReferenceType.RefractorVelocity, session.getReferenceType() );
		assertEquals( 4500.0, session.getReferenceValue(), 1e-9 );
		DelayTimeDialog2 referenceAgain = new DelayTimeDialog2();
		reopen( () -> referenceAgain.load() );
		assertEquals( 1, referenceAgain.modeGroup.getSelectedIndex() );
		assertEquals( 4500.0, Double.parseDouble( referenceAgain.valueField.getText() ), 1e-9 );

		DelayTimeOptionsDialog options = new DelayTimeOptionsDialog( true, true, true );
		// This dialog writes the same session delay mode as DelayModeDialog, so index 2 replaces
		// the earlier JustUseUpholeTime with None.
		options.modeSelector.setSelectedIndex( 2 );
		options.pickField.setText( "3" );
		options.actionPerformed( click( options.okButton ) );
		assertEquals( DelayMode.None, session.getDelayMode() );
		assertEquals( 3, session.getPickNumber() );
		DelayTimeOptionsDialog optionsAgain = new DelayTimeOptionsDialog( true, true, true );
		reopen( () -> optionsAgain.showDialog() );
		// The pick number comes back as the text "3", not as a reformatted number.
		assertEquals( 2, optionsAgain.modeSelector.getSelectedIndex() );
		assertEquals( "3", optionsAgain.pickField.getText() );
		// the data the caller leaves out starts unchecked
		assertFalse( new DelayTimeOptionsDialog( true, false, true ).isSecondChecked() );
	}
}

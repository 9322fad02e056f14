/*
 * Builds the refractor-count dialog twice on the Swing event thread against the shared session and
 * checks the session after each OK. The first time the count is left unchanged. The second time
 * another count is chosen.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliHelper;
import com.BrasaLin.Windows.TestProject;

// A new refractor count clears the GLI results; OK with the same count keeps them.
public class SelectCountDialogTest
{
	@Test
	public void aNewCountClearsTheResults() throws Exception
	{
		// The dialog is a Swing window, so the test is skipped where no display exists.
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();
		session.setCount( 3 );
		session.getResults().add( new GliHelper.Fit() );

		// The one-element array lets the lambda, which runs on the event thread, hand the dialog
		// back to the test thread.
		SelectCountDialog[] dialog = new SelectCountDialog[1];
		SwingUtilities.invokeAndWait( () -> {
			dialog[0] = new SelectCountDialog();
			dialog[0].okButton.doClick();
		} );
		assertEquals( 1, session.getResults().size() );
		assertEquals( 3, session.getCount() );

		SwingUtilities.invokeAndWait( () -> {
			dialog[0] = new SelectCountDialog();
			// Index 3 gives a count of 4, as the assertion below shows, which differs from the 3
			// set above.
			dialog[0].countCombo.setSelectedIndex( 3 );
			dialog[0].okButton.doClick();
		} );
		assertTrue( session.getResults().isEmpty() );
		assertEquals( 4, session.getCount() );
		// Only the second dialog, the one dialog[0] now holds, is checked for being confirmed.
		assertTrue( dialog[0].confirmed );
	}
}

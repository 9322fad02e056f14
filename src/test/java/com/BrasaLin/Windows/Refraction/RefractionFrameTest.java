package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.TestProject;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePanel;
import com.SoldeBex.Shared.SharedApplicationData;

// The main window on a project: its menu bar, the component manager it
// registers, and a panel opened from its menus.
public class RefractionFrameTest
{
	@Test
	public void opensWithItsMenuBar() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		TestProject.open();
		RefractionFrame[] frame = new RefractionFrame[1];
		SwingUtilities.invokeAndWait( () -> {
			frame[0] = new RefractionFrame( false, false );
			frame[0].setVisible( true );
		} );
		try
		{
			JMenuBar bar = frame[0].getJMenuBar();
			assertTrue( bar.getMenuCount() >= 3 );
			assertSame( frame[0].getComponentArea(), SharedApplicationData.singleton().getComponentManager() );
			SwingUtilities.invokeAndWait( () -> frame[0].gathersItem.doClick() );
			assertEquals( 1, frame[0].getComponentArea().getComponentCount( EnsemblePanel.class.getName() ) );
		}
		finally
		{
			SwingUtilities.invokeAndWait( () -> frame[0].dispose() );
			// the window's closed event (which closes the project) is handled before the next test
			SwingUtilities.invokeAndWait( () -> {} );
		}
	}
}

/*
 * Opens the main RefractionFrame on the test project, finds the delay-time menu through the
 * listener of its first item, and clicks the menu's six items on the event thread. The frame's
 * component area must then hold exactly one component of each of the six window classes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.TestProject;
import com.BrasaLin.Windows.ApplicationFrames.ComponentArea;
import com.BrasaLin.Windows.Refraction.RefractionFrame;

// The main window holds the delay-time menu; its items open the model
// manager and the windows of the solution in the main window.
public class DelayTimeMenuBarTest
{
	/**
	 * The menu bar is found by the listener on a menu's first item; menus with no items, or with a
	 * non-item entry first, are skipped, and null comes back when no menu matches.
	 */
	static DelayTimeMenuBar menuOf( JMenuBar bar )
	{
		for( int i = 0; i < bar.getMenuCount(); i++ )
		{
			JMenu menu = bar.getMenu( i );
			if( menu.getItemCount() == 0 || menu.getItem( 0 ) == null ) continue;
			for( ActionListener l : menu.getItem( 0 ).getActionListeners() ) if( l instanceof DelayTimeMenuBar ) return (DelayTimeMenuBar) l;
		}
		return null;
	}

	@Test
	public void opensTheDelayTimeWindowsFromTheMainWindow() throws Exception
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
			DelayTimeMenuBar menu = menuOf( frame[0].getJMenuBar() );
			assertNotNull( menu );
			// All six clicks run in one event-thread task, so every item's action has finished
			// before the components are counted.
			SwingUtilities.invokeAndWait( () -> {
				menu.viewItem.doClick();
				menu.componentItem.doClick();
				menu.calibrationItem.doClick();
				menu.logItem.doClick();
				menu.aboutItem.doClick();
				menu.helpItem.doClick();
			} );
			ComponentArea area = frame[0].getComponentArea();
			// Components are counted by class name; a second copy of any window fails the test.
			for( Class<?> c : new Class<?>[] { DelayTimePanel.class, DiagnosticsWindow.class, CalibrationWindow.class, LogWindow.class, AboutWindow.class, HelpWindow.class } )
				assertEquals( 1, area.getComponentCount( c.getName() ), c.getSimpleName() );
		}
		finally
		{
			SwingUtilities.invokeAndWait( () -> frame[0].dispose() );
			// An empty task flushes the events that dispose queues before the next test starts.
			SwingUtilities.invokeAndWait( () -> {} );
		}
	}
}

/*
 * Clicks the hybrid menu's new-project item on the event thread while a background daemon thread
 * answers the input dialog that the click opens. The test then looks for the project folder, its
 * parameter file and the name among HybridGliDtComponent's model names. answer and find search the
 * open windows' component trees for the option pane and its text field and button.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;

// The hybrid menu's new-project item: the name typed ("my proj") becomes
// a folder of the project ("myproj") that HybridGliDtAction makes, with the
// job's parameters.
public class HybridGliDtMenuTest
{
	@Test
	public void newItemCreatesAProjectThroughTheAction() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();
		// The click runs through invokeAndWait, which does not return until its handling ends, so
		// the answer must come from a thread started before it. As a daemon, this thread does not
		// keep the JVM alive if no dialog ever shows.
		Thread typist = new Thread( () -> answer( "my proj" ) );
		typist.setDaemon( true );
		typist.start();
		HybridGliDtMenu menu = new HybridGliDtMenu( new JMenuBar() );
		SwingUtilities.invokeAndWait( () -> menu.newItem.doClick() );

		File folder = new File( session.getProjectDirectory(), "myproj" );
		assertTrue( folder.isDirectory() );
		assertTrue( new File( folder, HybridGliDtAction.PARAMETER_FILE ).isFile() );
		assertTrue( HybridGliDtComponent.modelNames().contains( "myproj" ) );
	}

	// types the text into the input dialog that opens and presses its first button (OK)
	static void answer( String text )
	{
		try
		{
			// Polls every 50 ms for up to 200 tries, about 10 s, and then gives up without error,
			// so the folder assertion is what fails.
			for( int wait = 0; wait < 200; wait++ )
			{
				Thread.sleep( 50 );
				for( Window w : Window.getWindows() )
				{
					JOptionPane pane = w.isShowing() ? find( w, JOptionPane.class ) : null;
					if( pane == null ) continue;
					// The text and the click are queued onto the event thread, where Swing
					// components are changed. Returning right after means only one pane is
					// answered.
					SwingUtilities.invokeLater( () -> {
						find( pane, JTextField.class ).setText( text );
						// The first JButton found depth-first is taken to be OK.
						find( pane, JButton.class ).doClick();
					} );
					return;
				}
			}
		}
		catch( InterruptedException e ){ }
	}

	/**
	 * Depth-first search that returns the component itself if it has the type, otherwise the first
	 * match among its children in order, or null.
	 */
	static <T> T find( Component c, Class<T> type )
	{
		if( type.isInstance( c ) ) return type.cast( c );
		if( c instanceof Container ) for( Component child : ( (Container) c ).getComponents() ){ T f = find( child, type ); if( f != null ) return f; }
		return null;
	}
}

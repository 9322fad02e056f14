/*
 * Runs each of the picking menu's three exports the way a user would. export clicks the item later
 * on the event thread and polls the showing windows for the file chooser it opens. It then fills
 * in and approves that chooser on the event thread and waits until the click's handling returns.
 * showingChooser and find do the window search, and each export's check looks only for what it
 * wrote.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Refraction.RefractionSession;

// The picking menu's exports, each run from its menu item with the file or
// folder given in its chooser, write their files.
public class PickingMenuExportTest
{
	@Test
	public void eachPickExportWritesItsFile( @TempDir Path out ) throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = PickingProject.open();
		PickingMenu[] menu = new PickingMenu[1];
		// The menu is built through invokeAndWait so its Swing components are made on the event
		// thread before the test uses them.
		SwingUtilities.invokeAndWait( () -> menu[0] = new PickingMenu( new JMenuBar() ) );

		File text = out.resolve( "picks.txt" ).toFile();
		export( menu[0].exportTextItem, text );
		assertTrue( text.length() > 0 );

		File table = out.resolve( "shots.txt" ).toFile();
		export( menu[0].exportTableItem, table );
		assertTrue( table.isFile() );

		File folder = out.resolve( "projects" ).toFile();
		folder.mkdirs();
		export( menu[0].exportFolderItem, folder );
		// The folder export writes a subfolder for the project holding a text file of the same
		// name, here p/p.txt for the project p.
		assertTrue( new File( new File( folder, "p" ), "p.txt" ).isFile() );
		session.closeProject();
	}

	// clicks the item, gives its chooser the file and waits for the export to end
	static void export( JMenuItem item, File file ) throws Exception
	{
		boolean[] done = { false };
		// invokeLater rather than invokeAndWait: the click does not return while its chooser is
		// open, so the test thread must stay free to find and approve it. done is set only once
		// doClick has returned.
		SwingUtilities.invokeLater( () -> {
			item.doClick();
			done[0] = true;
		} );
		JFileChooser chooser = null;
		// Up to 200 polls of 50 ms, about 10 s, for a chooser to appear.
		for( int i = 0; i < 200 && chooser == null; i++ )
		{
			Thread.sleep( 50 );
			chooser = showingChooser();
		}
		assertTrue( chooser != null );
		JFileChooser c = chooser;
		// Selecting the file and approving closes the chooser as if OK had been pressed with that
		// file chosen.
		SwingUtilities.invokeAndWait( () -> {
			c.setSelectedFile( file );
			c.approveSelection();
		} );
		// Allows up to 600 × 50 ms, about 30 s, for the export to finish before failing.
		for( int i = 0; i < 600 && !done[0]; i++ ) Thread.sleep( 50 );
		assertTrue( done[0] );
	}

	/**
	 * Returns the first file chooser inside any showing window, or null.
	 */
	static JFileChooser showingChooser()
	{
		for( Window w : Window.getWindows() )
		{
			if( !w.isShowing() ) continue;
			JFileChooser c = find( w );
			if( c != null ) return c;
		}
		return null;
	}

	/**
	 * Depth-first over descendants only: the container passed in is never tested itself.
	 */
	static JFileChooser find( Container container )
	{
		for( Component c : container.getComponents() )
		{
			if( c instanceof JFileChooser ) return (JFileChooser) c;
			if( c instanceof Container )
			{
				JFileChooser found = find( (Container) c );
				if( found != null ) return found;
			}
		}
		return null;
	}
}

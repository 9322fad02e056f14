/*
 * Exports a three-shot stack project through the stack menu and parses the written file field by
 * field. A daemon thread watches for the file chooser and approves the target file, since the menu
 * click on the event thread waits inside the chooser. The reader checks the magic number, the
 * version and the sample count. For each ensemble it checks the marker, the id and the trace
 * count, skips the trace bytes, and finally requires end of file.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;

// The stack menu's export: the file chosen gets one ensemble per shot.
public class StackMenuTest
{
	@Test
	public void exportWritesOneEnsemblePerShot() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		StackProjects.open( 3 );
		File out = new File( Files.createTempDirectory( "xtgeo" ).toFile(), "shots.xtg" );
		// The chooser thread is started before the click, because invokeAndWait does not return
		// until the chooser has closed. As a daemon it cannot keep the JVM alive if no chooser
		// ever shows.
		Thread chooser = new Thread( () -> approve( out ) );
		chooser.setDaemon( true );
		chooser.start();
		StackMenu menu = new StackMenu( new JMenuBar() );
		SwingUtilities.invokeAndWait( () -> menu.exportItem.doClick() );

		try( DataInputStream in = new DataInputStream( new BufferedInputStream( new FileInputStream( out ) ) ) )
		{
			assertEquals( XtGeoWriter.MAGIC, in.readInt() );
			assertEquals( XtGeoWriter.VERSION, in.readInt() );
			int samples = in.readInt();
			assertEquals( StackProjects.SAMPLES, samples );
			// The file header holds two strings whose values the test does not check.
			in.readUTF();
			in.readUTF();
			int count = in.readInt();
			assertEquals( 3, count );
			List<Integer> ids = new ArrayList<Integer>();
			for( int e = 0; e < count; e++ )
			{
				assertEquals( XtGeoWriter.ENSEMBLE, in.readInt() );
				ids.add( in.readInt() );
				// Three more ensemble fields (int, int, float) are read only to step past them.
				in.readInt();
				in.readInt();
				in.readFloat();
				int entries = in.readInt();
				// Each dictionary entry is stored as a pair of strings.
				for( int k = 0; k < entries; k++ ){ in.readUTF(); in.readUTF(); }
				int traces = in.readInt();
				assertEquals( 24, traces );
				// Each trace takes 1 + 4 + 8 × entries + 4 × samples bytes. For example, with 600
				// samples and 5 entries that is 1 + 4 + 40 + 2400 = 2445 bytes, or 58680 for 24
				// traces.
				in.skipBytes( traces * ( 1 + 4 + 8 * entries + 4 * samples ) );
			}
			assertEquals( List.of( 1, 2, 3 ), ids );
			// read() returns -1 only at end of stream, so no bytes may follow the last ensemble.
			assertEquals( -1, in.read() );
		}
	}

	// chooses the file in the file chooser that opens
	static void approve( File file )
	{
		try
		{
			// Polls every 50 ms for up to about 10 s. If no chooser shows in that time, it returns
			// without choosing anything.
			for( int wait = 0; wait < 200; wait++ )
			{
				Thread.sleep( 50 );
				for( Window w : Window.getWindows() )
				{
					JFileChooser c = w.isShowing() ? find( w ) : null;
					if( c == null ) continue;
					// The selection and approval run on the event thread, and only the first
					// chooser found is answered.
					SwingUtilities.invokeLater( () -> { c.setSelectedFile( file ); c.approveSelection(); } );
					return;
				}
			}
		}
		catch( InterruptedException e ){ }
	}

	static JFileChooser find( Component c )
	{
		if( c instanceof JFileChooser ) return (JFileChooser) c;
		// A depth-first search through nested containers that returns the first chooser found.
		if( c instanceof Container ) for( Component child : ( (Container) c ).getComponents() ){ JFileChooser f = find( child ); if( f != null ) return f; }
		return null;
	}
}

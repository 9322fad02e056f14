/*
 * Holds three tests of the synthetic module. Running the panel fills the model's travel-time grid,
 * and the graph panel paints it in many colours. A model built alone gives travel times that match
 * a straight path, and editing in a faster polygon lowers them. The settings dialog refuses OK
 * until a directory has been chosen, and it keeps that directory after a later chooser is
 * cancelled. File choosers are answered by a background thread that polls the open windows.
 */
package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assumptions.assumeFalse;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

public class SimulationPanelTest
{
	@Test
	public void runningTheSimulationRedrawsFromTheModel()
	{
		SimulationPanel panel = new SimulationPanel();
		// the area group (its parameter keys are hidden strings, so the grid
		// gives one value for all rows): then a usable area for the run
		panel.pipeButton.doClick();
		panel.model.updatePipes( 0, 4000, 0, 2000, 2000 );
		// No times exist before the first run.
		assertNull( panel.model.times() );
		panel.runButton.doClick();
		double[][] times = panel.model.times();
		assertNotNull( times );

		BufferedImage image = new BufferedImage( 400, 300, BufferedImage.TYPE_INT_RGB );
		panel.graphPanel.setSize( 400, 300 );
		panel.graphPanel.doLayout();
		java.awt.Graphics2D g = image.createGraphics();
		panel.graphPanel.paint( g );
		g.dispose();
		int colours = 0;
		java.util.HashSet<Integer> seen = new java.util.HashSet<Integer>();
		// Samples every 5th pixel in each direction, 80 × 60 = 4800 pixels, and counts distinct
		// RGB values.
		for( int x = 0; x < 400; x += 5 ) for( int y = 0; y < 300; y += 5 ) if( seen.add( image.getRGB( x, y ) ) ) colours++;
		assertTrue( colours > 10, "the time map is drawn in colours" );
	}

	@Test
	public void travelTimesFollowTheVelocityMap()
	{
		SimulationModel model = new SimulationModel();
		model.updatePipes( 0, 4000, 0, 2000, 2000 );
		model.updatePumps( 100, 1000, 1000, 5000 );
		model.simulate( "t", 2000, 1.0, 0.0, 100, 1 );
		// 3000 m from the source at 2000 m/s: 1500 ms
		int ix = 30, iy = 9;  // cell centre (3050, 950)
		// Cell (30, 9) has centre (3050, 950). Its offsets from the point (100, 1000) are 2950 and
		// 50, so hypot gives about 2950.4 m, and at 2000 m/s that is about 1475.2 ms, well within
		// the 30 ms tolerance.
		assertEquals( 1000.0 * Math.hypot( 2950, 50 ) / 2000, model.times()[ix][iy], 30.0 );

		PaintableGate fast = new PaintableGate();
		// The polygon spans x 1500 .. 4000 over the full height 0 .. 2000, so it contains the
		// checked cell. If 4000 is its velocity, a straight path costs about 1400 m / 2000 + 1550
		// m / 4000, roughly 1087 ms, which is under the 1200 ms bound.
		fast.x = new double[]{ 1500, 4000, 4000, 1500 };
		fast.y = new double[]{ 0, 0, 2000, 2000 };
		model.edit( fast, 4000 );
		model.simulate( "t", 2000, 1.0, 0.0, 100, 1 );
		assertTrue( model.times()[ix][iy] < 1200, "a faster area shortens the times" );
	}

	// the settings need a directory; a chooser cancelled later keeps the one chosen
	@Test
	public void settingsKeepTheirDirectory() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		File folder = Files.createTempDirectory( "synthetic" ).toFile();
		SettingsDialog dialog = new SettingsDialog();
		dialog.okButton.doClick();
		// With no directory chosen yet, OK leaves the dialog unconfirmed.
		assertFalse( dialog.confirmed );
		// Each answering thread is started before its click, because the click opens the chooser
		// and does not return until the chooser closes.
		answerChooser( folder );
		dialog.browseButton.doClick();
		answerChooser( null );
		dialog.browseButton.doClick();
		dialog.okButton.doClick();
		assertTrue( dialog.confirmed );
		// The directory comes back with a separator appended.
		assertEquals( folder.getPath() + File.separator, dialog.getDirectory() );
	}

	// the next file chooser that shows chooses the folder, or is cancelled when it is null
	static void answerChooser( File folder )
	{
		new Thread( () -> {
			// Checks the windows before sleeping, so a chooser that is already showing is answered
			// at once.
			for( int wait = 0; wait < 200; wait++ )
			{
				for( Window w : Window.getWindows() )
				{
					JFileChooser c = w.isShowing() ? find( w ) : null;
					if( c == null ) continue;
					SwingUtilities.invokeLater( () -> { if( folder == null ) c.cancelSelection(); else { c.setSelectedFile( folder ); c.approveSelection(); } } );
					return;
				}
				try{ Thread.sleep( 50 ); }
				catch( InterruptedException e ){ return; }
			}
		} ).start();
	}

	static JFileChooser find( Component c )
	{
		if( c instanceof JFileChooser ) return (JFileChooser) c;
		// The same depth-first search for the first nested file chooser.
		if( c instanceof Container ) for( Component child : ( (Container) c ).getComponents() ){ JFileChooser f = find( child ); if( f != null ) return f; }
		return null;
	}
}

/*
 * Builds a section model through the model-build dialog on a real display, then checks what it
 * wrote and what it returns. The dialog is created on the event thread without waiting, because a
 * modal dialog would block its constructor. The test thread polls until the dialog object exists
 * or a showing dialog window is found. It then clicks start and reads each section written under
 * the stack project's directory, one folder per stack-manager key, and checks their y positions.
 * Last, it reads the returned model's private start y through reflection.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicModel;
import com.BrasaLin.Stack.SeismicWriter;
import com.BrasaLin.Windows.TestProject;
import com.SoldeBex.Ensemble.Ensemble;

// A section build of parallel lines: (0, 0) - (1000, 0), 4 lines 100 m apart
// become 5 lines at y = -200 .. 200, and the dialog returns the centre one.
public class ModelBuildDialogTest
{
	@Test
	public void buildsAnOddCountOfParallelLines() throws Exception
	{
		// The dialog needs a real window, so the test is skipped when no display is available.
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = TestProject.open();
		ModelBuildDialog[] built = new ModelBuildDialog[1];
		// invokeLater rather than invokeAndWait, so the test thread stays free to find and click
		// the dialog while a modal constructor is still blocking. The one-element array lets the
		// lambda hand the instance back.
		SwingUtilities.invokeLater( () -> built[0] = new ModelBuildDialog( 0.0, 0.0, 1000.0, 0.0, true, 100.0, 4 ) );
		// the dialog shows itself (modal) in its constructor when it can lay
		// itself out; with the hidden layout constraints ("") it returns unshown
		ModelBuildDialog dialog = null;
		// Up to 200 polls 50 ms apart, about 10 s. The loop stops as soon as either the
		// constructor has returned or a showing dialog window has been found.
		for( int wait = 0; dialog == null && wait < 200; wait++ )
		{
			Thread.sleep( 50 );
			dialog = built[0];
			for( Window w : Window.getWindows() ) if( w instanceof ModelBuildDialog && w.isShowing() ) dialog = (ModelBuildDialog) w;
		}
		assertNotNull( dialog );
		ModelBuildDialog shown = dialog;
		SwingUtilities.invokeAndWait( () -> shown.startButton.doClick() );
		// Queues an empty task and waits for it, so any events the click itself posted with
		// invokeLater have run before the results are read.
		SwingUtilities.invokeAndWait( () -> {} );

		List<String> names = new ArrayList<String>( session.getStackManager().keys() );
		names.remove( "" );
		assertEquals( 5, names.size() );
		List<Double> ys = new ArrayList<Double>();
		for( String name : names )
		{
			Ensemble section = new SeismicWriter().read( session.getStackProject().getDirectory() + name + File.separator + SeismicModel.SECTION_FILE );
			int y = section.dictionary().getEntryIndex( SeismicModel.MODEL, SeismicModel.Y );
			// Only the first trace's header is read, so each section is taken to lie at a single
			// y.
			ys.add( section.trace( 0 ).header().getDouble( y ) );
		}
		// The comparison is order-sensitive, so it relies on keys() listing the lines in ascending
		// y.
		assertEquals( List.of( -200.0, -100.0, 0.0, 100.0, 200.0 ), ys );

		assertNotNull( shown.result );
		Field startY = SeismicModel.class.getDeclaredField( "startY" );
		startY.setAccessible( true );
		// 0.0 is the middle of the five y values -200 .. 200.
		assertEquals( 0.0, startY.getDouble( shown.result ), 1e-9 );
	}
}

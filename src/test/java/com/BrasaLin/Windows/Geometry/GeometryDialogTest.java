/*
 * Creates a temporary home, writes two small SEG-Y files and drives a GeometryDialog on the event
 * thread through invokeAndWait, reading its state back on the test thread after each step. The
 * dialog is first given a missing path, then a real one; OK is pressed first for a name that
 * cannot be saved, then for "survey1". The tables saved under the geometry projects folder are
 * read back and counted.
 */
package com.BrasaLin.Windows.Geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Geometry.GeometryRole;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.SharedApplicationData;

// The geometry dialog with two SEG-Y files: a missing second file is refused
// (red status, OK disabled); with both files OK builds the geometry and saves
// its source, receiver and cross-reference tables in its folder.
public class GeometryDialogTest
{
	@Test
	public void buildsAGeometryFromTwoFilesAndRefusesAMissingOne() throws Exception
	{
		// The dialog needs a real display, so the test is skipped on headless machines.
		assumeFalse( GraphicsEnvironment.isHeadless() );
		File home = GeometryFiles.home();
		// Rows are {ffid, channel, source x, receiver x}. Shot 1 has three channels at source x
		// 100 on receivers 110, 120 and 130. Shot 2, in the second file, has two channels at
		// source x 200 on receivers 110 and 120.
		File first = GeometryFiles.segy( new File( home, "a.sgy" ), new int[][] { { 1, 1, 100, 110 }, { 1, 2, 100, 120 }, { 1, 3, 100, 130 } } );
		File second = GeometryFiles.segy( new File( home, "b.sgy" ), new int[][] { { 2, 1, 200, 110 }, { 2, 2, 200, 120 } } );

		// A one-element array lets the lambda hand the dialog it creates back to the test thread.
		GeometryDialog[] dialog = new GeometryDialog[1];
		SwingUtilities.invokeAndWait( () -> {
			dialog[0] = new GeometryDialog( null );
			dialog[0].geometryWidget.setSelectedName( "survey1" );
			dialog[0].firstFileSelector.pathField.setText( first.getPath() );
			dialog[0].secondFileSelector.pathField.setText( new File( home, "missing.sgy" ).getPath() );
			// refreshState re-checks the paths just set. With the second file missing, OK must end
			// up disabled and the status red.
			dialog[0].refreshState();
		} );
		assertFalse( dialog[0].okButton.isEnabled() );
		assertEquals( Color.red, dialog[0].statusLabel.getForeground() );

		SwingUtilities.invokeAndWait( () -> {
			dialog[0].secondFileSelector.pathField.setText( second.getPath() );
			dialog[0].refreshState();
		} );
		assertTrue( dialog[0].okButton.isEnabled() );
		assertEquals( Color.blue, dialog[0].statusLabel.getForeground() );

		// a geometry that cannot be saved (a file stands where its folder goes): OK does not report it saved
		new File( SharedApplicationData.geometryProjectPath(), "taken" ).createNewFile();
		// A plain file named "taken" already stands where this geometry's folder would go. The
		// name is switched back to "survey1" in the same task, so the next click saves there.
		SwingUtilities.invokeAndWait( () -> {
			dialog[0].geometryWidget.setSelectedName( "taken" );
			dialog[0].okButton.doClick();
			dialog[0].geometryWidget.setSelectedName( "survey1" );
		} );
		assertFalse( dialog[0].confirmed );

		// With the name reset to "survey1", this second OK is expected to save and confirm.
		SwingUtilities.invokeAndWait( () -> dialog[0].okButton.doClick() );
		assertTrue( dialog[0].confirmed );
		assertEquals( "survey1", dialog[0].selectedName );

		// The tables are read back from a folder named after the selected geometry.
		String folder = new File( SharedApplicationData.geometryProjectPath(), "survey1" ).getPath();
		Table_Abstract sources = Table_Memory.readTable( folder, GeometryRole.sourceTableName );
		Table_Abstract receivers = Table_Memory.readTable( folder, GeometryRole.receiverTableName );
		Table_Abstract cross = Table_Memory.readTable( folder, GeometryRole.crossTableName );
		assertNotNull( sources );
		assertNotNull( receivers );
		assertNotNull( cross );
		// Two distinct source positions (100 and 200) give 2 sources. Receivers 110, 120 and 130
		// give 3, with 110 and 120 shared by both shots. The 3 + 2 traces give 5 cross-reference
		// rows.
		assertEquals( 2, sources.row_count() );
		assertEquals( 3, receivers.row_count() );
		assertEquals( 5, cross.row_count() );
		assertTrue( new File( folder, GeometryRole.PARAMETER_FILE ).isFile() );
	}
}

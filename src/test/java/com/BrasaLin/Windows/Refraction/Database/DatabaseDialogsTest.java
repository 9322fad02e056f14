package com.BrasaLin.Windows.Refraction.Database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.RefractionWindowsTest;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.SharedApplicationData;

// The project copy and the trace-column mapping export on the project of
// RefractionWindowsTest. Their windows do not show (their layout constraints
// are hidden strings); the tests press their buttons.
public class DatabaseDialogsTest
{
	// the copy makes the copy's folder; its database tables cannot be written with the SQL hidden, so the session
	// stays on the project; the dialog then switches to the project chosen in its list
	@Test
	public void projectIsCopiedAndSwitched() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionSession session = RefractionWindowsTest.openProject();
		RefractionWindowsTest.makeProject( "other" );
		ProjectCopyDialog[] dialog = new ProjectCopyDialog[1];
		SwingUtilities.invokeAndWait( () -> dialog[0] = new ProjectCopyDialog() );

		SwingUtilities.invokeLater( () -> dialog[0].copyButton.doClick() );
		answerOptionPane( null );
		answerOptionPane( "p2" );
		waitFor( () -> new File( SharedApplicationData.staticsProjectPath(), "p2" ).isDirectory() );
		SwingUtilities.invokeAndWait( () -> { } );
		assertTrue( session.isOpen() );
		assertEquals( "trial", session.projectName() );

		SwingUtilities.invokeAndWait( () -> {
			dialog[0].subdirectoryList.setSelectedIndex( dialog[0].subdirectories.indexOf( "other" ) );
			dialog[0].selectButton.doClick();
		} );
		assertEquals( "other", session.projectName() );
		assertEquals( 4, session.getTraceTable().rowCount() );
	}

	// the trace-column mapping dialog exports the trace table: a file per mapping row, a value per trace
	@Test
	public void mappingDialogExportsTraceTable() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionWindowsTest.openProject();
		File folder = Files.createTempDirectory( "export" ).toFile();
		SwingUtilities.invokeAndWait( () -> {
			TraceColumnMappingDialog dialog = new TraceColumnMappingDialog();
			dialog.columnEntries.add( entry( "CHANNEL", 4, DataType.Int ) );
			dialog.columnEntries.add( entry( EnsembleHeaderDictionary.RECEIVER_X, 8, DataType.Float ) );
			dialog.pathChooser.setPath( folder.getPath() );
			dialog.okButton.doClick();
		} );

		try( DataInputStream in = new DataInputStream( new FileInputStream( new File( folder, "CHANNEL.bin" ) ) ) )
		{
			for( int t = 1; t <= 4; t++ ) assertEquals( t, in.readInt() );
			assertEquals( -1, in.read() );
		}
		File receivers = new File( folder, EnsembleHeaderDictionary.RECEIVER_X + ".bin" );
		assertEquals( 4 * 8, receivers.length() );
		try( DataInputStream in = new DataInputStream( new FileInputStream( receivers ) ) )
		{
			for( int t = 1; t <= 4; t++ )
			{
				assertEquals( 100.0f * t, in.readFloat(), 1.0E-3f );
				assertEquals( 0, in.readInt() );
			}
		}
	}

	// a mapping file that breaks off is read as far as it goes and kept as it was
	@Test
	public void brokenMappingFileIsKept() throws Exception
	{
		assumeFalse( GraphicsEnvironment.isHeadless() );
		RefractionWindowsTest.openProject();
		File mapping = File.createTempFile( "mapping", ".txt" );
		String text = "3,4\nTRACE,CHANNEL,4," + DataType.Int.Description + "\n";
		Files.writeString( mapping.toPath(), text );
		SwingUtilities.invokeAndWait( () -> {
			TraceColumnMappingDialog dialog = new TraceColumnMappingDialog();
			dialog.pathField.setText( mapping.getPath() );
			dialog.loadEntriesFromFile();
			assertEquals( 1, dialog.columnEntries.size() );
			ColumnMappingDialog columns = new ColumnMappingDialog();
			columns.filePathField.setText( mapping.getPath() );
			columns.loadFile();
			assertEquals( 1, columns.columns.size() );
		} );
		assertEquals( text, Files.readString( mapping.toPath() ) );
		mapping.delete();
	}

	// a mapping row of a trace-table column
	static TraceColumnMappingDialog.ColumnEntry entry( String column, int length, DataType type )
	{
		TraceColumnMappingDialog.ColumnEntry entry = new TraceColumnMappingDialog.ColumnEntry();
		entry.fieldName = "TRACE";
		entry.valueName = column;
		entry.length = length;
		entry.dataType = type;
		return entry;
	}

	// answers the option pane that shows next: types the text (when given) and presses OK
	static void answerOptionPane( String text ) throws Exception
	{
		JDialog[] pane = new JDialog[1];
		waitFor( () -> {
			for( Window w : Window.getWindows() )
				if( w.isShowing() && w instanceof JDialog && find( (JDialog) w, JOptionPane.class ) != null ) pane[0] = (JDialog) w;
			return pane[0] != null;
		} );
		SwingUtilities.invokeAndWait( () -> {
			JOptionPane option = find( pane[0], JOptionPane.class );
			if( text != null ) find( option, JTextField.class ).setText( text );
			find( option, AbstractButton.class ).doClick();
		} );
		waitFor( () -> !pane[0].isShowing() );
	}

	static void waitFor( Callable<Boolean> condition ) throws Exception
	{
		long end = System.currentTimeMillis() + 20000;
		while( System.currentTimeMillis() < end )
		{
			boolean[] done = new boolean[1];
			SwingUtilities.invokeAndWait( () -> {
				try{ done[0] = condition.call(); }
				catch( Exception e ){ throw new RuntimeException( e ); }
			} );
			if( done[0] ) return;
			Thread.sleep( 50 );
		}
		throw new AssertionError( "timed out" );
	}

	static <T> T find( Container root, Class<T> type )
	{
		for( Component c : root.getComponents() )
		{
			if( type.isInstance( c ) ) return type.cast( c );
			if( c instanceof Container )
			{
				T found = find( (Container) c, type );
				if( found != null ) return found;
			}
		}
		return null;
	}
}

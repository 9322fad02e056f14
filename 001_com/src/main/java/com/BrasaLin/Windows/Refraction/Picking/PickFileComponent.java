/*
 * Lists the pick columns of the session's trace table and the pick files of the project's picks
 * folder, and moves picks between the two. saveColumn writes one "row time" line for each trace
 * whose pick is above 0. loadFile first resets a column to no pick, then fills it from a file's
 * lines. refresh rebuilds both lists and runs again after each save or load. actionPerformed sends
 * the three buttons to these methods and shows any exception in a message box.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The pick files of the project (its folder FOLDER): a pick column is saved
 * as a file of its name (a line "row time" per trace with a pick) and a
 * file is loaded into a pick column (made when missing; its other traces
 * are left without a pick).
 */
@SuppressWarnings("serial")
public class PickFileComponent extends LinearLayoutWidget implements ApplicationFrame2, ActionListener
{
	/**
	 * Name passed to RefractionSession.directory to get the folder that every pick file is read
	 * from and written to.
	 */
	public static final String FOLDER = "Picks";
	public static final String SUFFIX = ".picks";

	protected JComboBox<String> columnCombo = new JComboBox<String>();
	protected JList<String> fileList = new JList<String>();
	protected JButton saveButton;
	protected JButton loadButton;
	protected JButton refreshButton;
	protected JLabel statusLabel = new JLabel( " " );

	public PickFileComponent()
	{
		super( Direction.Vertical, 3, null );
		try
		{
			LinearLayoutWidget row = createHorizontal( 3, null, 0 );
			row.addComponent( new JLabel( "Pick column" ), 0 );
			row.addComponent( columnCombo, 10 );
			saveButton = row.createButton( "Save to file", this, 0 );
			addComponent( new JLabel( "Pick files" ), 0 );
			addComponent( new JScrollPane( fileList ), 10 );
			LinearLayoutWidget buttons = createHorizontal( 3, null, 0 );
			loadButton = buttons.createButton( "Load into column", this, 0 );
			refreshButton = buttons.createButton( "Refresh", this, 0 );
			buttons.addStretch( 10 );
			addComponent( statusLabel, 0 );
			refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "Pick files"; }

	protected static String folder(){ return RefractionSession.getInstance().directory( FOLDER ); }

	public void refresh()
	{
		columnCombo.removeAllItems();
		for( String column : ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() ) ) columnCombo.addItem( column );
		// With no open session there is no folder to list, so the file list ends up empty instead
		// of failing.
		String folder = RefractionSession.getInstance().isOpen() ? folder() : null;
		String[] files = folder == null ? null : new File( folder ).list( ( dir, name ) -> name.endsWith( SUFFIX ) );
		// File.list returns null when the folder does not exist or cannot be read; an empty array
		// keeps setListData and the sort working.
		if( files == null ) files = new String[0];
		// Names sort in String order, so "line10.picks" comes before "line2.picks".
		Arrays.sort( files );
		fileList.setListData( files );
	}

	// writes the picks of the column into the pick file of its name; the number of picks written
	public long saveColumn( String column ) throws Exception
	{
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		// A null table or column name, or an unknown column, gives -1, so the method throws before
		// any file is opened or truncated.
		int c = table == null || column == null ? -1 : table.column_indexOfColumn( column );
		if( c < 0 ) throw new Exception( "no pick column " + column );
		long written = 0;
		try( BufferedWriter writer = new BufferedWriter( new FileWriter( folder() + column + SUFFIX ) ) )
		{
			for( long row = 0; row < table.rowCount(); row++ )
			{
				float value = table.getFloat( row, c );
				// Values at or below 0 mean no pick and are left out; the negated test also skips
				// NaN. A pick of 41.25 at row 3 is written as "3 41.25".
				if( !( value > 0.0f ) ) continue;
				writer.write( row + " " + value );
				writer.newLine();
				written++;
			}
		}
		return written;
	}

	// reads the pick file (of the folder) into the column; the number of picks read
	public long loadFile( String file, String column ) throws Exception
	{
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		if( table == null || column == null || column.trim().isEmpty() ) throw new Exception( "no pick column" );
		// The trimmed name is used, so " line1 " loads into "line1".
		int c = table.column_append( column.trim(), DataType.Float );
		// Every row is first set to NULL_PICK, so traces missing from the file end up without a
		// pick instead of keeping older values.
		for( long row = 0; row < table.rowCount(); row++ ) table.putFloat( row, c, PickScanner.NULL_PICK );
		long read = 0;
		try( BufferedReader reader = new BufferedReader( new FileReader( new File( folder(), file ) ) ) )
		{
			String line;
			while( ( line = reader.readLine() ) != null )
			{
				String[] tokens = line.trim().split( "\\s+" );
				// Blank lines and one-token lines are skipped; tokens after the second are
				// ignored.
				if( tokens.length < 2 ) continue;
				// A row or time that is not a number throws NumberFormatException, which ends the
				// load before saveCurrentSection; the caller shows the message.
				long row = Long.parseLong( tokens[0] );
				// Rows outside 0..rowCount-1 are skipped and not counted, so with 500 traces a
				// line "500 30.0" is dropped.
				if( row < 0 || row >= table.rowCount() ) continue;
				table.putFloat( row, c, Float.parseFloat( tokens[1] ) );
				read++;
			}
		}
		// Called once after all writes, as the other pick edits of this package do.
		table.saveCurrentSection();
		return read;
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == saveButton )
			{
				// With no pick columns the selection is null, so saveColumn throws and the error
				// is shown.
				long written = saveColumn( (String) columnCombo.getSelectedItem() );
				statusLabel.setText( written + " picks saved" );
				refresh();
			}
			else if( event.getSource() == loadButton && fileList.getSelectedValue() != null )
			{
				String file = fileList.getSelectedValue();
				// The offered column name is the file name without its suffix, so "line1.picks"
				// becomes "line1"; cancelling returns null and nothing is loaded.
				String column = (String) JOptionPane.showInputDialog( this, "Into pick column", getTitle(), JOptionPane.QUESTION_MESSAGE, null, null, file.substring( 0, file.length() - SUFFIX.length() ) );
				if( column == null ) return;
				long read = loadFile( file, column );
				statusLabel.setText( read + " picks loaded into " + column );
				// PickColumnAdded lets listeners such as PickDialogComponent reload their column
				// lists; refresh then updates this panel's own combo.
				Messenger.broadcast( Messenger.Message.PickColumnAdded, this, column );
				refresh();
			}
			else if( event.getSource() == refreshButton ) refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			JOptionPane.showMessageDialog( this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE );
		}
	}
}

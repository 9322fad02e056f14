/*
 * A one-line path editor with a browse button. Typing Enter in the field and finishing a chooser
 * both reach actionPerformed. That method broadcasts the trimmed path through the notifier, where
 * the constructor registered the given listener. fileMode and saveMode are public and read on each
 * browse. They choose among a folder dialog, a save dialog and an open dialog.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

//------------------------------------------------------------------------------
// A labelled path field with a browse button. fileMode true chooses a file (to
// open, or to save into), false a folder. The listener hears (this, path) when
// the path is typed (Enter) or chosen.
//------------------------------------------------------------------------------
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener
{
	/** true: a file; false: a folder */
	public boolean fileMode;
	/** a file to write (the chooser asks for a name to save under) */
	public boolean saveMode;

	protected final JTextField pathField = new JTextField();
	protected final JButton browseButton = new JButton( "..." );
	/**
	 * Used both as the label text and as the chooser's title.
	 */
	protected final String title;
	protected final GenericObjectListener notifier = new GenericObjectListener();

	//--------------------------------------------------------------------------
	public FileChooserWidget( boolean directory, boolean save, int gap, String label, GenericObjectListener.Listener listener )
	{
		super( Direction.Horizontal, gap, null );
		// The directory argument is stored inverted: true there means fileMode false.
		fileMode = !directory;
		saveMode = save;
		// With a null or empty label, no JLabel is added and the chooser's title is "".
		title = label == null ? "" : label;
		notifier.addListener( listener );
		if( !title.isEmpty() ) addComponent( new JLabel( title ), 0 );
		addComponent( pathField, 10 );
		addComponent( browseButton, 0 );
		// Enter in the field fires an ActionEvent from the field. actionPerformed then skips the
		// chooser and broadcasts the typed path.
		pathField.addActionListener( this );
		browseButton.addActionListener( this );
	}

	public FileChooserWidget( boolean directory, int gap, String label, GenericObjectListener.Listener listener )
	{
		// The same widget with saveMode false.
		this( directory, false, gap, label, listener );
	}

	//--------------------------------------------------------------------------
	public String getPath(){ return pathField.getText().trim(); }
	public String getFileName(){ return getPath(); }
	public String getFilePath(){ return getPath(); }

	/**
	 * A null path clears the field. Nothing is broadcast.
	 */
	public void setPath( String path ){ pathField.setText( path == null ? "" : path ); }
	public void setFileName( String path ){ setPath( path ); }

	public GenericObjectListener listener(){ return notifier; }

	//--------------------------------------------------------------------------
	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == browseButton )
			{
				String chosen;
				// A folder when fileMode is false; otherwise a save or an open dialog, depending
				// on saveMode.
				if( !fileMode ) chosen = Tools_Chooser.getDirectory( title );
				else if( saveMode ) chosen = Tools_Chooser.getSaveFileName( title );
				else chosen = Tools_Chooser.getFileName( title, null );
				// A cancelled or empty choice keeps the old path and broadcasts nothing.
				if( chosen == null || chosen.isEmpty() ) return;
				setPath( chosen );
			}
			notifier.broadcast( this, getPath() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}

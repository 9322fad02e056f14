/*
 * Builds a read-only viewer: a combo of model names with an Open button above a monospaced text
 * area and a status line, then fills the combo through listModelFiles. The paths list holds the
 * file of each combo item, so a combo selection is turned into a path by its index and passed to
 * load. The updating flag mutes the combo's events while it is being rebuilt. Errors in the
 * constructor and in events go to ExceptionMonitor, while load reports its own failures in the
 * status line.
 */
package com.BrasaLin.Windows.ASCII;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel;

//------------------------------------------------------------------------------
// A text (ASCII) file shown as it is, read-only: the files of the open
// project's delay-time models are offered, any other file may be opened.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class AsciiViewer extends JPanel implements ApplicationFrame2, ActionListener
{
	protected final JComboBox<String> fileCombo = new JComboBox<String>();
	protected final JButton openButton = new JButton( "Open..." );
	protected final JTextArea textArea = new JTextArea();
	protected final JLabel statusLabel = new JLabel( " " );
	/**
	 * Item i of the combo is the file paths.get(i); listModelFiles fills both together, so their
	 * indices stay matched.
	 */
	protected final ArrayList<String> paths = new ArrayList<String>();
	/**
	 * True while listModelFiles rebuilds the combo; removeAllItems and addItem can fire action
	 * events, which actionPerformed ignores while this is set.
	 */
	protected boolean updating = false;

	public AsciiViewer()
	{
		super( new BorderLayout() );
		try
		{
			textArea.setEditable( false );
			textArea.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
			JPanel top = new JPanel( new BorderLayout() );
			top.add( fileCombo, BorderLayout.CENTER );
			top.add( openButton, BorderLayout.EAST );
			fileCombo.addActionListener( this );
			openButton.addActionListener( this );
			add( top, BorderLayout.NORTH );
			add( new JScrollPane( textArea ), BorderLayout.CENTER );
			add( statusLabel, BorderLayout.SOUTH );
			listModelFiles();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "ASCII view"; }

	public String getText(){ return textArea.getText(); }

	// the model files of the open project; the first is shown
	protected void listModelFiles()
	{
		updating = true;
		fileCombo.removeAllItems();
		paths.clear();
		if( RefractionSession.getInstance().isOpen() )
		{
			for( String name : DelayModel.listModelNames() )
			{
				paths.add( DelayModel.path( name ) );
				fileCombo.addItem( name );
			}
		}
		updating = false;
		// The first file is loaded here because the selection events fired during the fill were
		// ignored.
		if( !paths.isEmpty() ) load( paths.get( 0 ) );
	}

	/** shows the file; false when it cannot be read */
	public boolean load( String path )
	{
		try
		{
			File file = new File( path );
			// ISO-8859-1 maps every byte to a character, so any file can be decoded without a
			// malformed-input error.
			List<String> lines = Files.readAllLines( file.toPath(), StandardCharsets.ISO_8859_1 );
			// readAllLines drops each line terminator, so joining with "\n" shows CR-LF and LF
			// files alike.
			textArea.setText( String.join( "\n", lines ) );
			textArea.setCaretPosition( 0 );
			statusLabel.setText( file.getPath() + ": " + lines.size() + " lines" );
			return true;
		}
		catch( Exception e )
		{
			// The text is emptied so the file shown earlier does not stay under the error in the
			// status line.
			textArea.setText( "" );
			statusLabel.setText( path + ": " + e.getMessage() );
			return false;
		}
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			// The selected index is -1 when the combo is empty, and this check keeps paths.get
			// from being called with it.
			if( e.getSource() == fileCombo && !updating && fileCombo.getSelectedIndex() >= 0 ) load( paths.get( fileCombo.getSelectedIndex() ) );
			else if( e.getSource() == openButton )
			{
				JFileChooser chooser = new JFileChooser( RefractionSession.getInstance().getProjectPath() );
				if( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) load( chooser.getSelectedFile().getPath() );
			}
		}
		catch( Exception x )
		{
			ExceptionMonitor.add( x );
		}
	}
}

/*
 * Shows the open project's history file as read-only monospaced text. refresh first saves the
 * session's history and then reads the file back. It runs on creation, on the Refresh button, and
 * on each ColumnsModified message.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;

//------------------------------------------------------------------------------
// The log of the open project: its history file (the runs, imports and edits
// of the delay-time windows write their lines there), read again on Refresh
// and when the station tables change.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class LogWindow extends JPanel implements ApplicationFrame2, ActionListener, Messenger.Listener
{
	protected final JTextArea textArea = new JTextArea();
	protected final JButton refreshButton = new JButton( "Refresh" );

	public LogWindow()
	{
		super( new BorderLayout() );
		try
		{
			textArea.setEditable( false );
			textArea.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
			JPanel buttons = new JPanel();
			buttons.add( refreshButton );
			refreshButton.addActionListener( this );
			add( new JScrollPane( textArea ), BorderLayout.CENTER );
			add( buttons, BorderLayout.SOUTH );
			Messenger.singleton().addListener( this );
			refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public String getTitle(){ return "Delay-time log"; }

	// the history as it is in the project file, with the lines not saved yet
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			// Without an open project or a history object, the text is cleared rather than left
			// showing an earlier project's log.
			if( !session.isOpen() || session.getHistory() == null )
			{
				textArea.setText( "" );
				return;
			}
			// Saves before reading so lines still held in memory reach the file; without this step
			// the newest entries would be missing.
			session.getHistory().save();
			File file = new File( session.getHistory().filePath() );
			// A missing file shows as empty text; the bytes are decoded as UTF-8.
			textArea.setText( file.isFile() ? new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) : "" );
			// The caret goes to the end so the view scrolls to the newest lines.
			textArea.setCaretPosition( textArea.getDocument().getLength() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public String getText(){ return textArea.getText(); }

	@Override
	public void actionPerformed( ActionEvent e )
	{
		if( e.getSource() == refreshButton ) refresh();
	}

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		// Only ColumnsModified rereads the log; other messages are ignored.
		if( message == Messenger.Message.ColumnsModified ) refresh();
	}
}

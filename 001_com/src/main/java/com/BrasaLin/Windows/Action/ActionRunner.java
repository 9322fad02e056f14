package com.BrasaLin.Windows.Action;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// Runs the jobs of a queue one after the other and returns when they are
// done. With a display the jobs run on a worker thread behind a modal
// progress dialog (the job, its two messages, the part done, and a Cancel
// button that sets the running job's cancelled flag and stops the queue);
// without one they run on the calling thread and report to the console.
// A job that fails stops the queue, and its error is shown.
//------------------------------------------------------------------------------
public class ActionRunner
{
	protected final ActionManager actions;
	protected final String projectName;

	/** true when every job of the queue ran and succeeded */
	public boolean succeeded = false;
	/** the job that failed, null when none did */
	public ActionBase failedAction = null;
	/** the number of jobs that ran */
	public int completedCount = 0;

	protected volatile boolean cancelRequested = false;
	protected volatile ActionBase currentAction = null;

	protected JDialog dialog = null;
	protected JLabel actionLabel;
	protected JLabel message1Label;
	protected JLabel message2Label;
	protected JProgressBar progressBar;
	protected JButton cancelButton;

	//--------------------------------------------------------------------------
	// Runs the queue (see the class comment); the project name, when given,
	// titles the progress dialog.
	//--------------------------------------------------------------------------
	public ActionRunner( ActionManager actions )
	{
		this( actions, null );
	}

	public ActionRunner( ActionManager actions, String projectName )
	{
		this( actions, projectName, true );
	}

	//--------------------------------------------------------------------------
	// start false: nothing runs until run(monitor) or start() is called
	//--------------------------------------------------------------------------
	protected ActionRunner( ActionManager actions, String projectName, boolean start )
	{
		this.actions = actions == null ? new ActionManager() : actions;
		this.projectName = projectName;
		if( start ) start();
	}

	//--------------------------------------------------------------------------
	// A runner that runs the queue on the calling thread through the monitor
	// (no display needed); returns when the queue is done.
	//--------------------------------------------------------------------------
	public static ActionRunner runWithMonitor( ActionManager actions, IProgressMonitor monitor )
	{
		ActionRunner runner = new ActionRunner( actions, null, false );
		runner.run( monitor );
		return runner;
	}

	//--------------------------------------------------------------------------
	public void start()
	{
		if( GraphicsEnvironment.isHeadless() ) run( new ConsoleMonitor() );
		else runInDialog();
	}

	//--------------------------------------------------------------------------
	// Runs the enabled jobs in order on the calling thread. Returns whether
	// all of them succeeded; stops at the first failure or on cancel.
	//--------------------------------------------------------------------------
	public boolean run( IProgressMonitor monitor )
	{
		succeeded = false;
		failedAction = null;
		completedCount = 0;
		java.util.List<ActionBase> queue = actions.actions();
		for( int i = 0; i < queue.size(); i++ )
		{
			ActionBase action = queue.get( i );
			if( cancelRequested ) break;
			if( !action.enabled ) continue;
			currentAction = action;
			showAction( action, i, queue.size() );
			monitor.setPercentDone( 0.0 );
			boolean ok = action.run( monitor );
			currentAction = null;
			completedCount++;
			if( !ok )
			{
				if( !action.cancelled ) failedAction = action;
				break;
			}
			if( action.cancelled ) break;
		}
		succeeded = failedAction == null && !cancelRequested && completedCount == countEnabled( queue );
		if( failedAction != null ) reportError( failedAction );
		return succeeded;
	}

	protected static int countEnabled( java.util.List<ActionBase> queue )
	{
		int n = 0;
		for( ActionBase a : queue ) if( a.enabled ) n++;
		return n;
	}

	//--------------------------------------------------------------------------
	// Cancels the running job (when it may be cancelled) and the rest of
	// the queue.
	//--------------------------------------------------------------------------
	public void cancel()
	{
		cancelRequested = true;
		ActionBase action = currentAction;
		if( action != null && action.cancelable ) action.cancelled = true;
	}

	//--------------------------------------------------------------------------
	// the failed job's message: in a dialog with a display, else on the
	// error stream
	//--------------------------------------------------------------------------
	protected void reportError( ActionBase action )
	{
		String text = action.errorMessage == null || action.errorMessage.isEmpty() ? action.label() : action.label() + ": " + action.errorMessage;
		System.err.println( text );
		if( GraphicsEnvironment.isHeadless() || dialog == null ) return;
		try
		{
			SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( null, text, action.label(), JOptionPane.ERROR_MESSAGE ) );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected void showAction( ActionBase action, int index, int count )
	{
		String text = action.label() + "  (" + ( index + 1 ) + "/" + count + ")";
		if( dialog == null )
		{
			System.out.println( text );
			return;
		}
		boolean cancelable = action.cancelable;
		SwingUtilities.invokeLater( () ->
		{
			actionLabel.setText( text );
			message1Label.setText( " " );
			message2Label.setText( " " );
			progressBar.setValue( 0 );
			progressBar.setIndeterminate( !action.reportsProgress );
			cancelButton.setEnabled( cancelable );
		} );
	}

	//--------------------------------------------------------------------------
	// the modal progress dialog; the queue starts once it is open and the
	// dialog closes when the queue is done
	//--------------------------------------------------------------------------
	protected void runInDialog()
	{
		try
		{
			Frame owner = null;
			for( Frame f : Frame.getFrames() ) if( f.isActive() ) owner = f;
			dialog = new JDialog( owner, projectName == null ? "" : projectName, true );
			dialog.setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
			actionLabel = new JLabel( " " );
			message1Label = new JLabel( " " );
			message2Label = new JLabel( " " );
			progressBar = new JProgressBar( 0, 100 );
			progressBar.setStringPainted( true );
			cancelButton = new JButton( "Cancel" );
			cancelButton.addActionListener( e -> { cancel(); cancelButton.setEnabled( false ); } );

			JPanel text = new JPanel( new GridLayout( 0, 1, 4, 4 ) );
			text.add( actionLabel );
			text.add( message1Label );
			text.add( message2Label );
			text.add( progressBar );
			JPanel buttons = new JPanel();
			buttons.add( cancelButton );
			JPanel content = new JPanel( new BorderLayout( 8, 8 ) );
			content.setBorder( BorderFactory.createEmptyBorder( 12, 12, 12, 12 ) );
			content.add( text, BorderLayout.CENTER );
			content.add( buttons, BorderLayout.SOUTH );
			content.setPreferredSize( new Dimension( 480, 190 ) );
			dialog.setContentPane( content );
			dialog.pack();
			dialog.setLocationRelativeTo( owner );

			final IProgressMonitor monitor = new DialogMonitor();
			dialog.addWindowListener( new WindowAdapter()
			{
				@Override
				public void windowOpened( WindowEvent e )
				{
					Thread worker = new Thread( () ->
					{
						try{ run( monitor ); }
						catch( Exception ex ){ ExceptionMonitor.add( ex ); }
						finally{ SwingUtilities.invokeLater( () -> dialog.dispose() ); }
					}, "ActionRunner" );
					worker.start();
				}
			} );
			dialog.setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// the dialog's monitor: updates its labels and bar on the Swing thread
	//--------------------------------------------------------------------------
	protected class DialogMonitor implements IProgressMonitor
	{
		@Override
		public void setMessage_Level1( String message )
		{
			SwingUtilities.invokeLater( () -> message1Label.setText( message == null || message.isEmpty() ? " " : message ) );
		}

		@Override
		public void setMessage_Level2( String message )
		{
			SwingUtilities.invokeLater( () -> message2Label.setText( message == null || message.isEmpty() ? " " : message ) );
		}

		@Override
		public void setPercentDone( double percent )
		{
			int value = (int) Math.round( Math.max( 0.0, Math.min( 100.0, percent ) ) );
			SwingUtilities.invokeLater( () -> progressBar.setValue( value ) );
		}
	}

	//--------------------------------------------------------------------------
	// without a display: the first-level messages go to the console
	//--------------------------------------------------------------------------
	public static class ConsoleMonitor implements IProgressMonitor
	{
		protected String last = null;

		@Override
		public void setMessage_Level1( String message )
		{
			if( message == null || message.isEmpty() || message.equals( last ) ) return;
			last = message;
			System.out.println( message );
		}

		@Override
		public void setMessage_Level2( String message )
		{
		}

		@Override
		public void setPercentDone( double percent )
		{
		}
	}
}

package com.BrasaLin.Windows.Action;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// A panel of the main window that lists a queue of jobs (with the state of
// each after a run) and runs it with an ActionRunner. It is built by class
// name; initialize() hands it its queue (null: the queue filled last).
//------------------------------------------------------------------------------
public class ActionPanel extends JPanel
{
	/** what the queued jobs work on */
	public enum Mode
	{
		/** the open refraction project */
		Refraction
	}

	public Mode mode = Mode.Refraction;

	protected ActionManager actions = null;
	protected final DefaultListModel<String> listModel = new DefaultListModel<String>();
	protected final JList<String> list = new JList<String>( listModel );
	protected final JLabel heading = new JLabel( " " );
	protected final JButton runButton = new JButton( "Run" );

	//--------------------------------------------------------------------------
	public ActionPanel()
	{
		super( new BorderLayout( 6, 6 ) );
		setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );
		add( heading, BorderLayout.NORTH );
		add( new JScrollPane( list ), BorderLayout.CENTER );
		JPanel buttons = new JPanel();
		buttons.add( runButton );
		add( buttons, BorderLayout.SOUTH );
		runButton.addActionListener( e -> runQueue() );
	}

	//--------------------------------------------------------------------------
	// Shows the queue: the one given, or (null) the queue filled last.
	//--------------------------------------------------------------------------
	public void initialize( Object source )
	{
		try
		{
			actions = source instanceof ActionManager ? (ActionManager) source : ActionManager.current();
			refresh();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public ActionManager getActions()
	{
		return actions;
	}

	//--------------------------------------------------------------------------
	// the list of jobs: label, and the state of an earlier run
	//--------------------------------------------------------------------------
	public void refresh()
	{
		listModel.clear();
		String project = mode == Mode.Refraction ? RefractionSession.getInstance().getProjectName() : null;
		heading.setText( project == null ? " " : project );
		if( actions == null )
		{
			runButton.setEnabled( false );
			return;
		}
		for( ActionBase a : actions.actions() ) listModel.addElement( describe( a ) );
		runButton.setEnabled( actions.size() > 0 );
	}

	protected static String describe( ActionBase a )
	{
		String state = a.failed ? "  -  " + ( a.errorMessage == null || a.errorMessage.isEmpty() ? "failed" : a.errorMessage )
				: a.cancelled ? "  -  cancelled" : "";
		return ( a.enabled ? "" : "(off) " ) + a.label() + state;
	}

	//--------------------------------------------------------------------------
	protected void runQueue()
	{
		try
		{
			if( actions == null ) return;
			runButton.setEnabled( false );
			new ActionRunner( actions, heading.getText().trim().isEmpty() ? null : heading.getText() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		finally
		{
			refresh();
		}
	}
}

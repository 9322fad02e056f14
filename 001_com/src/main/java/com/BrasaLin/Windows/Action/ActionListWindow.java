/*
 * Opens a frame as soon as it is built, titled by the first queued job's label (empty for a null
 * or empty queue), with an ActionPanel of that queue as its content.
 */
package com.BrasaLin.Windows.Action;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import com.BrasaLin.Action.ActionManager;

//------------------------------------------------------------------------------
// A window of its own that shows a queue of jobs and runs it.
//------------------------------------------------------------------------------
public class ActionListWindow extends JFrame
{
	protected final ActionPanel panel = new ActionPanel();

	public ActionListWindow( ActionManager actions )
	{
		super( actions == null || actions.size() == 0 ? "" : actions.get( 0 ).label() );
		setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
		// With a null queue, initialize shows the queue filled last instead.
		panel.initialize( actions );
		setContentPane( panel );
		setSize( 420, 300 );
		setLocationByPlatform( true );
		setVisible( true );
	}

	public ActionPanel getPanel()
	{
		return panel;
	}
}

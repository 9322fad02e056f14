package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The picking dialog (copying and checking picks from one column into
 * another, PickingDialog) as a panel of the main window: the panel shows
 * the content of a dialog of its own, whose column lists follow the trace
 * table.
 */
@SuppressWarnings("serial")
public class PickDialogComponent extends JPanel implements ApplicationFrame2, Messenger.Listener
{
	protected PickingDialog dialog;

	public PickDialogComponent()
	{
		super( new BorderLayout() );
		try
		{
			dialog = new PickingDialog();
			add( dialog.getContentPane(), BorderLayout.CENTER );
			dialog.setContentPane( new JPanel() );
			dialog.reloadColumns();
			Messenger.singleton().addListener( this );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public PickingDialog getDialog(){ return dialog; }

	@Override
	public String getTitle(){ return "Picking"; }

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		if( message == Messenger.Message.PickColumnAdded || message == Messenger.Message.TraceTableReloaded ) dialog.reloadColumns();
	}
}

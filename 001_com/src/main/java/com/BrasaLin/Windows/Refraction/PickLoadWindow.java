package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.ExpandTableDialog;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Chooses the pick column the pick views load into their gathers and store
 * their picks to (kept in the project parameters); Load tells the views to
 * load it. modal: the window waits for the choice. It shows itself.
 */
@SuppressWarnings("serial")
public class PickLoadWindow extends JDialog implements ActionListener
{
	/** the project parameter of the pick column the views edit */
	public static final String ACTIVE_COLUMN_KEY = "Picking.ActiveColumn";

	protected JComboBox<String> columnCombo = new JComboBox<String>();
	protected JButton loadButton;
	protected JButton closeButton;

	public PickLoadWindow( boolean modal )
	{
		try
		{
			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget body = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			GridLayoutWidget grid = body.createGridLayoutWidget( 3, 0 );
			grid.addSimple( 0, new JLabel( "Pick column" ), columnCombo );
			body.addStretch( 10 );
			for( String column : ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() ) ) columnCombo.addItem( column );
			String active = activeColumn();
			if( active != null ) columnCombo.setSelectedItem( active );

			LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			loadButton = buttons.createButton( "Load", this, 0 );
			closeButton = buttons.createButton( "Close", this, 0 );
			buttons.addStretch( 10 );

			getContentPane().add( body, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setModalityType( modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS );
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			setTitle( "Load picks" );
			pack();
			setLocationRelativeTo( null );
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// The pick column the views edit: the one chosen when the trace table
	// still has it, else its first pick column; null when it has none.
	//--------------------------------------------------------------------------
	public static String activeColumn()
	{
		RefractionSession session = RefractionSession.getInstance();
		ArrayList<String> columns = ExpandTableDialog.pickColumns( session.getTraceTable() );
		String chosen = session.getParameters().string_get( ACTIVE_COLUMN_KEY, "" );
		for( String column : columns ) if( column.equalsIgnoreCase( chosen ) ) return column;
		return columns.isEmpty() ? null : columns.get( 0 );
	}

	// makes the column the one the views edit and tells them to load it
	public static void setActiveColumn( String column )
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			session.getParameters().string_put( ACTIVE_COLUMN_KEY, column );
			session.persist();
			Messenger.broadcast( Messenger.Message.PicksChanged, null, column );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == loadButton && columnCombo.getSelectedItem() != null )
			{
				setActiveColumn( (String) columnCombo.getSelectedItem() );
				dispose();
			}
			else if( event.getSource() == closeButton ) dispose();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}

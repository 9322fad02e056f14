package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Adds a pick column to the trace table of the open project (the table is
 * expanded for it): the user names it; its traces start without a pick
 * (PickScanner.NULL_PICK). accepted tells whether a column was added. The
 * pick columns of the trace table are its Float columns.
 */
@SuppressWarnings("serial")
public class ExpandTableDialog extends JDialog implements ActionListener
{
	public boolean accepted = false;

	protected JTextField nameField = new JTextField( "", 20 );
	protected JButton okButton;
	protected JButton cancelButton;

	public ExpandTableDialog()
	{
		try
		{
			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget body = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			GridLayoutWidget grid = body.createGridLayoutWidget( 3, 0 );
			grid.addSimple( 0, new JLabel( "Pick column" ), nameField );
			body.addStretch( 10 );

			LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			okButton = buttons.createButton( "Add", this, 0 );
			cancelButton = buttons.createButton( "Cancel", this, 0 );
			buttons.addStretch( 10 );
			nameField.addActionListener( this );

			getContentPane().add( body, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			setTitle( "Add pick column" );
			pack();
			setLocationRelativeTo( null );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the dialog with a free name proposed; accepted when the user added a column
	public void showDialog()
	{
		try
		{
			accepted = false;
			ITraceTable table = RefractionSession.getInstance().getTraceTable();
			if( table == null ) return;
			nameField.setText( freeName( table ) );
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// Appends the Float column name to the trace table with no picks in it;
	// false (nothing done) when the name is empty or taken.
	//--------------------------------------------------------------------------
	public boolean addColumn( String name ) throws Exception
	{
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		if( table == null || name == null || name.trim().isEmpty() || table.column_exists( name.trim() ) ) return false;
		int column = table.column_append( name.trim(), DataType.Float );
		for( long row = 0; row < table.rowCount(); row++ ) table.putFloat( row, column, com.BrasaLin.Data.TraceTable.PickScanner.NULL_PICK );
		table.saveCurrentSection();
		return true;
	}

	/** the pick columns of the trace table: its Float columns, in their order */
	public static ArrayList<String> pickColumns( ITraceTable table )
	{
		ArrayList<String> names = new ArrayList<String>();
		if( table == null ) return names;
		for( int c = 0; c < table.column_count(); c++ ) if( table.column_type( c ) == DataType.Float ) names.add( table.column_name( c ) );
		return names;
	}

	// PICK<n> with the first n that names no column
	protected static String freeName( ITraceTable table )
	{
		int n = 1;
		while( table.column_exists( "PICK" + n ) ) n++;
		return "PICK" + n;
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == okButton || event.getSource() == nameField )
			{
				if( !addColumn( nameField.getText() ) )
				{
					JOptionPane.showMessageDialog( this, "Give a name that no column of the trace table has.", getTitle(), JOptionPane.ERROR_MESSAGE );
					return;
				}
				accepted = true;
				setVisible( false );
			}
			else if( event.getSource() == cancelButton ) setVisible( false );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}

/*
 * Supplies the navigator panel of a pick view: a key-column combo filled from the session's trace
 * table, a value field between < and > buttons, and a Show button. All of them share one listener
 * that calls navigate. navigate reads the value, steps it for < or >, writes it back and loads the
 * gather for that column and value.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A pick view whose gathers are the traces with one value in a trace-table
 * column (the key column): the user chooses the column and the value,
 * Previous and Next step the value.
 */
@SuppressWarnings("serial")
public class PickColumnComponent extends PickViewComponent
{
	protected JComboBox<String> keyCombo;
	protected JTextField valueField;
	protected JButton previousButton;
	protected JButton nextButton;
	protected JButton showButton;

	public PickColumnComponent()
	{
		super( PickPlaneEnum.Shot );
		title = "Column picks";
	}

	@Override
	protected JComponent createNavigator()
	{
		keyCombo = new JComboBox<String>();
		valueField = new JTextField( "1", 6 );
		LinearLayoutWidget navigator = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
		navigator.addComponent( new JLabel( "Key column" ), 0 );
		navigator.addComponent( keyCombo, 0 );
		LinearLayoutWidget row = navigator.createHorizontal( 2, null, 0 );
		// One listener for the three buttons and for Enter in the value field; navigate tells them
		// apart by source.
		ActionListener listener = new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e ){ navigate( e.getSource() ); }
		};
		previousButton = row.createButton( "<", listener, 0 );
		row.addComponent( valueField, 10 );
		nextButton = row.createButton( ">", listener, 0 );
		showButton = navigator.createButton( "Show", listener, 0 );
		valueField.addActionListener( listener );
		navigator.addStretch( 10 );
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		// Every column of the table is offered, not only the pick columns; with no table the combo
		// stays empty.
		if( table != null ) for( String column : table.columns() ) keyCombo.addItem( column );
		return navigator;
	}

	// steps the value (Previous, Next) and shows the gather of the value
	protected void navigate( Object source )
	{
		try
		{
			int value = Tools_Widget.extractInteger( valueField, 1, Integer.MIN_VALUE, Integer.MAX_VALUE );
			// Show and Enter leave the value as typed; with > a value of 5 becomes 6, which is
			// written back before the gather loads.
			if( source == previousButton ) value--;
			if( source == nextButton ) value++;
			valueField.setText( Integer.toString( value ) );
			showGather( (String) keyCombo.getSelectedItem(), value );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void showGather( String column, int value )
	{
		// With no key column chosen nothing loads; otherwise the label joins the column name and
		// the value with a space.
		if( column != null ) loadByColumn( column, value, column + " " + value );
	}
}

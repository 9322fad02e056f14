/*
 * Modal dialog that sets the picks of one trace-table column to NULL_PICK for the traces chosen by
 * a shot id range, a receiver id range or the polygon. showDialog refills the column list and
 * blocks until the dialog is hidden. The Remove button reads the id fields, calls remove, and
 * closes the dialog unless remove returns -1. remove uses the session's shot and receiver tables
 * and their id indexes to find each trace's stations. A single instance is created lazily, reused,
 * and hidden on close.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Removes the picks of a pick column from some traces: those of the shots
 * or of the receivers whose ids lie in a range, or those whose midpoint
 * lies inside the project polygon. Stations are matched as the picking
 * actions do: the station tables' first column is the id the trace table
 * carries in a column of that name, their second and third columns x and y.
 * changed tells whether the last showing removed picks.
 */
@SuppressWarnings("serial")
public class PickRemoveDialog extends JDialog implements ActionListener
{
	/**
	 * Shots and Receivers test the trace's station id against from..to; Polygon tests the midpoint
	 * between its shot and its receiver.
	 */
	public enum Selection { Shots, Receivers, Polygon }

	protected static PickRemoveDialog instance = null;

	/**
	 * Set only when at least one pick was removed; a run that removes none still closes the
	 * dialog, with changed false.
	 */
	public boolean changed = false;

	protected JComboBox<String> columnCombo = new JComboBox<String>();
	protected JComboBox<Selection> selectionCombo = new JComboBox<Selection>( Selection.values() );
	/**
	 * Both fields start at 1; they are disabled and ignored for Polygon.
	 */
	protected JTextField fromField = new JTextField( "1", 8 );
	protected JTextField toField = new JTextField( "1", 8 );
	protected JButton okButton;
	protected JButton cancelButton;

	public static PickRemoveDialog getInstance()
	{
		if( instance == null ) instance = new PickRemoveDialog();
		return instance;
	}

	protected PickRemoveDialog()
	{
		try
		{
			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget body = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			GridLayoutWidget grid = body.createGridLayoutWidget( 3, 0 );
			grid.addSimple( 0, new JLabel( "Pick column" ), columnCombo );
			grid.addSimple( 1, new JLabel( "Traces of" ), selectionCombo );
			grid.addSimple( 2, new JLabel( "From id" ), fromField );
			grid.addSimple( 3, new JLabel( "To id" ), toField );
			body.addStretch( 10 );
			// The dialog listens to its own selection combo so that actionPerformed can enable or
			// disable the id fields.
			selectionCombo.addActionListener( this );

			LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			okButton = buttons.createButton( "Remove", this, 0 );
			cancelButton = buttons.createButton( "Cancel", this, 0 );
			buttons.addStretch( 10 );

			getContentPane().add( body, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			setTitle( "Remove picks" );
			pack();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void showDialog( Component parent )
	{
		try
		{
			changed = false;
			columnCombo.removeAllItems();
			for( String column : ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() ) ) columnCombo.addItem( column );
			setLocationRelativeTo( parent );
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// Removes the picks of the column from the selected traces (ids from..to
	// for shots and receivers); the number of picks removed, -1 when the
	// column or the station ids are missing.
	//--------------------------------------------------------------------------
	public long remove( String columnName, Selection selection, int from, int to )
	{
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable table = session.getTraceTable();
		Table_Abstract shots = session.shotTable();
		Table_Abstract receivers = session.receiverTable();
		// Both station tables need at least one column, because the first column's name is looked
		// up as the id column of the trace table; otherwise -1.
		if( table == null || columnName == null || shots.column_count() == 0 || receivers.column_count() == 0 ) return -1;
		int column = table.column_indexOfColumn( columnName );
		int shotColumn = table.column_indexOfColumn( shots.column_name( 0 ) );
		int receiverColumn = table.column_indexOfColumn( receivers.column_name( 0 ) );
		if( column < 0 || shotColumn < 0 || receiverColumn < 0 ) return -1;
		PaintableGate polygon = session.getPolygon();
		// Polygon needs a defined polygon and x, y in the second and third station columns, so
		// fewer than three columns gives -1 before any scan.
		if( selection == Selection.Polygon && ( !polygon.isDefined() || shots.column_count() < 3 || receivers.column_count() < 3 ) ) return -1;
		HashMap_Integer shotRows = session.shotIndex();
		HashMap_Integer receiverRows = session.receiverIndex();

		long removed = 0;
		for( long row = 0; row < table.rowCount(); row++ )
		{
			// Only rows holding a pick (above 0) are examined, so removed counts actual picks, not
			// rows.
			if( !( table.getFloat( row, column ) > 0.0f ) ) continue;
			int shot = table.getInt( row, shotColumn );
			int receiver = table.getInt( row, receiverColumn );
			boolean selected;
			// Ranges are inclusive: from 5 to 8 selects ids 5, 6, 7 and 8, and a from greater than
			// to selects nothing.
			if( selection == Selection.Shots ) selected = shot >= from && shot <= to;
			else if( selection == Selection.Receivers ) selected = receiver >= from && receiver <= to;
			else
			{
				// A trace whose shot or receiver id is not in the station indexes cannot be
				// placed, so it keeps its pick.
				if( !shotRows.containsKey( shot ) || !receiverRows.containsKey( receiver ) ) continue;
				int s = shotRows.get( shot ), r = receiverRows.get( receiver );
				// The midpoint of the two stations is tested: a shot at (100, 0) and a receiver at
				// (300, 40) give (200, 20).
				selected = polygon.contains( 0.5 * ( shots.getDouble( s, 1 ) + receivers.getDouble( r, 1 ) ), 0.5 * ( shots.getDouble( s, 2 ) + receivers.getDouble( r, 2 ) ) );
			}
			if( !selected ) continue;
			table.putFloat( row, column, PickScanner.NULL_PICK );
			removed++;
		}
		// Called once after the scan, as in the other pick edits of this package.
		table.saveCurrentSection();
		return removed;
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == selectionCombo )
			{
				// Only the id selections use the range fields.
				boolean ids = selectionCombo.getSelectedItem() != Selection.Polygon;
				fromField.setEnabled( ids );
				toField.setEnabled( ids );
			}
			else if( event.getSource() == okButton )
			{
				int from = Tools_Widget.extractInteger( fromField, 1, Integer.MIN_VALUE, Integer.MAX_VALUE );
				int to = Tools_Widget.extractInteger( toField, from, Integer.MIN_VALUE, Integer.MAX_VALUE );
				long removed = remove( (String) columnCombo.getSelectedItem(), (Selection) selectionCombo.getSelectedItem(), from, to );
				// -1 keeps the dialog open with an error; 0 closes it like any other count.
				if( removed < 0 )
				{
					JOptionPane.showMessageDialog( this, "The column, the station ids or the polygon are missing.", getTitle(), JOptionPane.ERROR_MESSAGE );
					return;
				}
				changed = removed > 0;
				setVisible( false );
			}
			else if( event.getSource() == cancelButton ) setVisible( false );
		}
		catch( Exception e )
		{
			// An exception is only logged; the dialog stays open as it was.
			ExceptionMonitor.add( e );
		}
	}
}

/*
 * Modal dialog that merges several pick columns of the session's trace table into one target
 * column. showDialog fills both lists from the current pick columns and blocks until the dialog is
 * hidden. The Group button calls group, which writes every row of the target, and sets changed
 * only when group succeeds. A single instance is made lazily, reused, and hidden rather than
 * disposed on close.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Groups pick columns into one: for each trace the target column gets the
 * first pick of the chosen columns (in their order), their mean or their
 * minimum; a trace that has no pick (a value at or below 0) in any of them
 * is left without a pick. changed tells whether the last showing grouped.
 */
@SuppressWarnings("serial")
public class PickGroupDialog extends JDialog implements ActionListener
{
	/**
	 * How the positive picks of a row are combined: First takes the earliest selected column in
	 * list order, Mean takes their average, Minimum the smallest.
	 */
	public enum Mode { First, Mean, Minimum }

	protected static PickGroupDialog instance = null;

	/**
	 * Reset by each showDialog and set by a successful group, so callers read it after showDialog
	 * returns.
	 */
	public boolean changed = false;

	protected JList<String> sourceList = new JList<String>();
	protected JComboBox<String> targetCombo = new JComboBox<String>();
	protected JComboBox<Mode> modeCombo = new JComboBox<Mode>( Mode.values() );
	protected JButton okButton;
	protected JButton cancelButton;

	public static PickGroupDialog getInstance()
	{
		if( instance == null ) instance = new PickGroupDialog();
		return instance;
	}

	protected PickGroupDialog()
	{
		try
		{
			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget body = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			// Several columns can be chosen; getSelectedValuesList returns them in list order, and
			// that order decides Mode.First.
			sourceList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
			sourceList.setVisibleRowCount( 8 );
			body.addComponent( new JLabel( "Columns to group" ), 0 );
			body.addComponent( new JScrollPane( sourceList ), 10 );
			GridLayoutWidget grid = body.createGridLayoutWidget( 3, 0 );
			grid.addSimple( 0, new JLabel( "Pick" ), modeCombo );
			grid.addSimple( 1, new JLabel( "Into column" ), targetCombo );

			LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			okButton = buttons.createButton( "Group", this, 0 );
			cancelButton = buttons.createButton( "Cancel", this, 0 );
			buttons.addStretch( 10 );

			getContentPane().add( body, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			// Hiding keeps the single instance and its widgets for the next showDialog.
			setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
			setTitle( "Group picks" );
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
			List<String> columns = ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() );
			sourceList.setListData( columns.toArray( new String[0] ) );
			targetCombo.removeAllItems();
			for( String column : columns ) targetCombo.addItem( column );
			setLocationRelativeTo( parent );
			// For an application-modal dialog this call blocks until Group or Cancel hides it.
			setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// Writes the group of the source columns into the target column; the
	// number of traces given a pick (-1 when a column is missing).
	//--------------------------------------------------------------------------
	public long group( List<String> sources, String target, Mode mode )
	{
		ITraceTable table = RefractionSession.getInstance().getTraceTable();
		if( table == null || sources == null || sources.isEmpty() || target == null ) return -1;
		int[] columns = new int[sources.size()];
		// Each source name is looked up in turn; the first unknown one makes the whole call return
		// -1 with nothing written.
		for( int i = 0; i < columns.length; i++ ) if( ( columns[i] = table.column_indexOfColumn( sources.get( i ) ) ) < 0 ) return -1;
		int out = table.column_indexOfColumn( target );
		if( out < 0 ) return -1;
		long picked = 0;
		for( long row = 0; row < table.rowCount(); row++ )
		{
			// first stays NaN and minimum stays Double.MAX_VALUE only when no source has a pick,
			// and then neither is used.
			double sum = 0.0, minimum = Double.MAX_VALUE, first = Double.NaN;
			int count = 0;
			for( int column : columns )
			{
				float value = table.getFloat( row, column );
				// A value at or below 0, or NaN, is no pick and takes no part.
				if( !( value > 0.0f ) ) continue;
				if( count == 0 ) first = value;
				sum += value;
				minimum = Math.min( minimum, value );
				count++;
			}
			float result = PickScanner.NULL_PICK;
			// Example: sources holding 12, 0 and 10 give First 12 (the 0 is skipped), Mean 11 and
			// Minimum 10.
			if( count > 0 ) result = (float) ( mode == Mode.Mean ? sum / count : mode == Mode.Minimum ? minimum : first );
			if( count > 0 ) picked++;
			// The target is written on every row, so a trace with no pick in any source loses any
			// pick the target had. The target may also be one of the sources, because each row is
			// read before it is written.
			table.putFloat( row, out, result );
		}
		table.saveCurrentSection();
		// 0 is a valid result (no trace had a pick) and, unlike -1, closes the dialog as a
		// success.
		return picked;
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == okButton )
			{
				// With no columns chosen or no target, group gives -1, which keeps the dialog open
				// with an error.
				if( group( sourceList.getSelectedValuesList(), (String) targetCombo.getSelectedItem(), (Mode) modeCombo.getSelectedItem() ) < 0 )
				{
					JOptionPane.showMessageDialog( this, "Choose the columns to group and the column to write.", getTitle(), JOptionPane.ERROR_MESSAGE );
					return;
				}
				changed = true;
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

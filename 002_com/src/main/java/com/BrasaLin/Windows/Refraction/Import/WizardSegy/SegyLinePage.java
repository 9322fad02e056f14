/*
 * Edits the FFID span of the import and a table of per-file ranges, which the user adds and
 * removes with buttons. load copies the state into the fields and the table, showing file indexes
 * from 1. read first commits any cell still being edited, then parses and checks every row. It
 * replaces state.firstLine, state.lastLine and state.ranges together only when apply is true and
 * every row passes, so a bad row leaves the state untouched.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

//------------------------------------------------------------------------------
// The shots (FFIDs) taken: the first and the last FFID (all shots when the
// last is not above the first), and ranges of single files: from a trace of
// the file on, the traces whose FFIDs lie in a range (a file with ranges
// gives only the traces of its ranges). Files count from 1 here.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class SegyLinePage extends SegyFormPage
{
	/**
	 * read parses the cells by position in this order, so reordering the columns means changing
	 * read as well.
	 */
	protected static final String[] COLUMNS = { "File", "First trace", "First FFID", "Last FFID" };

	protected final SegyWizardState state;
	protected final JTextField firstField;
	protected final JTextField lastField;
	protected final DefaultTableModel rangeModel = new DefaultTableModel( COLUMNS, 0 );
	protected final JTable rangeTable = new JTable( rangeModel );

	public SegyLinePage( SegyWizardState state )
	{
		super( "" );
		this.state = state;
		firstField = addField( "First FFID", text( state.firstLine ) );
		lastField = addField( "Last FFID", text( state.lastLine ) );
		JButton addButton = new JButton( "Add range" );
		JButton removeButton = new JButton( "Remove range" );
		// A new row starts at file 1, trace 0, and copies the current first and last FFID texts
		// unchecked; read validates them later.
		addButton.addActionListener( e -> rangeModel.addRow( new Object[]{ "1", "0", firstField.getText(), lastField.getText() } ) );
		removeButton.addActionListener( e -> {
			// getSelectedRow gives -1 when no row is selected, and nothing is removed then.
			int row = rangeTable.getSelectedRow();
			if( row >= 0 ) rangeModel.removeRow( row );
		} );
		JPanel ranges = new JPanel( new BorderLayout( 4, 4 ) );
		ranges.add( new JScrollPane( rangeTable ), BorderLayout.CENTER );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( addButton );
		buttons.add( removeButton );
		ranges.add( buttons, BorderLayout.SOUTH );
		add( ranges, BorderLayout.CENTER );
	}

	@Override
	protected void load()
	{
		firstField.setText( text( state.firstLine ) );
		lastField.setText( text( state.lastLine ) );
		// Old rows are cleared first, so a repeated load does not append the same ranges twice.
		rangeModel.setRowCount( 0 );
		for( SegyWizardState.SegyImportRange r : state.ranges )
			rangeModel.addRow( new Object[]{ Integer.toString( r.fileIndex + 1 ), Long.toString( r.startTrace ), Double.toString( r.startLine ), Double.toString( r.endLine ) } );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		// An edit still open in a cell is not yet in the model; committing it here makes read
		// parse the value the user just typed.
		if( rangeTable.isEditing() ) rangeTable.getCellEditor().stopCellEditing();
		float first = (float) number( firstField, "First FFID" );
		float last = (float) number( lastField, "Last FFID" );
		// Rows go into a new list and the state keeps its old ranges until every row has passed.
		ArrayList<SegyWizardState.SegyImportRange> ranges = new ArrayList<SegyWizardState.SegyImportRange>();
		for( int row = 0; row < rangeModel.getRowCount(); row++ )
		{
			SegyWizardState.SegyImportRange r = new SegyWizardState.SegyImportRange();
			try
			{
				// Files are shown from 1 and stored from 0: "2" becomes index 1.
				r.fileIndex = Integer.parseInt( cell( row, 0 ) ) - 1;
				r.startTrace = Long.parseLong( cell( row, 1 ) );
				r.startLine = Double.parseDouble( cell( row, 2 ) );
				r.endLine = Double.parseDouble( cell( row, 3 ) );
			}
			catch( NumberFormatException e ){ throw new Exception( "Range " + ( row + 1 ) + ": not a number" ); }
			// At least one file is allowed, so file 1 passes even before any file is chosen; with
			// 3 files, "4" gives index 3 and is rejected.
			int files = Math.max( 1, state.fileNames.size() );
			if( r.fileIndex < 0 || r.fileIndex >= files ) throw new Exception( "Range " + ( row + 1 ) + ": no file " + ( r.fileIndex + 1 ) );
			// startLine equal to endLine passes as a range of a single FFID; endLine below
			// startLine, or a negative first trace, fails.
			if( r.startTrace < 0 || r.endLine < r.startLine ) throw new Exception( "Range " + ( row + 1 ) + ": the range is empty" );
			ranges.add( r );
		}
		// With apply false the page only validates, as when checking input without keeping it.
		if( !apply ) return;
		state.firstLine = first;
		state.lastLine = last;
		state.ranges = ranges;
	}

	/**
	 * A cell never edited may hold null; it becomes "" so parsing fails with the row's message,
	 * and trimming lets " 5 " parse.
	 */
	protected String cell( int row, int column )
	{
		Object value = rangeModel.getValueAt( row, column );
		return value == null ? "" : value.toString().trim();
	}
}

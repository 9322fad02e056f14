/*
 * A form page over the Echos wizard state: load copies five numbers and the offset-limit list into
 * the fields and table, and read parses them back. SegyFormPage calls read(false) to decide
 * whether the page may be left, showing any thrown message, and read(true) to store the values.
 * Both passes check all fields and every table row before anything is written, so one bad row
 * leaves the state as it was. Offsets and steps may be zero but not negative, the amplitude factor
 * must be above zero, and each row's upper bounds may equal but not fall below its lower ones.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFormPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardState;

//------------------------------------------------------------------------------
// The receivers read from the Echos survey: the offsets kept (all when the
// largest is not above the smallest), offset limits over ranges of records
// (a trace of a record in a range is kept when its offset lies within the
// range's limits), and the factor on every sample and the largest absolute
// sample kept (0: none).
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class EchosReceiverPage extends SegyFormPage
{
	/**
	 * The column order is the one read and cell use: columns 0 and 1 hold the record range, and 2
	 * to 4 hold the offset limits.
	 */
	protected static final String[] COLUMNS = { "First record", "Last record", "Smallest offset", "Largest offset", "Offset step" };

	protected final EchosWizardState state;
	protected final JTextField minField;
	protected final JTextField maxField;
	protected final JTextField stepField;
	protected final JTextField scaleField;
	protected final JTextField limitField;
	/**
	 * The table starts with no rows, and every row added here holds strings.
	 */
	protected final DefaultTableModel rangeModel = new DefaultTableModel( COLUMNS, 0 );
	protected final JTable rangeTable = new JTable( rangeModel );

	public EchosReceiverPage( EchosWizardState state )
	{
		super( "" );
		this.state = state;
		// The initial text comes from String.valueOf on the state's doubles, so it reads as, for
		// example, "0.0".
		minField = addField( "Smallest offset", state.offsetMin );
		maxField = addField( "Largest offset", state.offsetMax );
		stepField = addField( "Offset step", state.offsetStep );
		scaleField = addField( "Amplitude factor", state.ampScale );
		limitField = addField( "Largest amplitude (0: none)", state.ampLimit );
		JButton addButton = new JButton( "Add limits" );
		JButton removeButton = new JButton( "Remove limits" );
		// A new row covers records 0 to 0 and copies the offset fields' current text without
		// checking it; read checks it later.
		addButton.addActionListener( e -> rangeModel.addRow( new Object[]{ "0", "0", minField.getText(), maxField.getText(), stepField.getText() } ) );
		removeButton.addActionListener( e -> {
			int row = rangeTable.getSelectedRow();
			// getSelectedRow gives -1 when no row is selected, and then nothing is removed.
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
		minField.setText( Double.toString( state.offsetMin ) );
		maxField.setText( Double.toString( state.offsetMax ) );
		stepField.setText( Double.toString( state.offsetStep ) );
		scaleField.setText( Double.toString( state.ampScale ) );
		limitField.setText( Double.toString( state.ampLimit ) );
		// Rows are cleared before the refill, so entering the page again does not repeat the
		// state's ranges.
		rangeModel.setRowCount( 0 );
		for( SegyWizardState.SegyImportRange r : state.ranges )
			rangeModel.addRow( new Object[]{ Double.toString( r.startLine ), Double.toString( r.endLine ), Double.toString( r.lowLimit ),
					Double.toString( r.highLimit ), Double.toString( r.stepLimit ) } );
	}

	@Override
	protected void read( boolean apply ) throws Exception
	{
		// Ends an edit still open in a cell so its typed text reaches the model; otherwise read
		// would see the cell's previous value.
		if( rangeTable.isEditing() ) rangeTable.getCellEditor().stopCellEditing();
		double min = number( minField, "Smallest offset" );
		double max = number( maxField, "Largest offset" );
		double step = number( stepField, "Offset step" );
		double scale = number( scaleField, "Amplitude factor" );
		double limit = number( limitField, "Largest amplitude" );
		// Zero passes each of these checks; only negative values are refused.
		if( min < 0.0 || max < 0.0 || step < 0.0 ) throw new Exception( "Offsets cannot be negative" );
		// A limit of 0 is accepted and means no limit, but a factor of 0 is refused.
		if( scale <= 0.0 || limit < 0.0 ) throw new Exception( "The amplitude factor is above 0 and the largest amplitude not negative" );
		ArrayList<SegyWizardState.SegyImportRange> ranges = new ArrayList<SegyWizardState.SegyImportRange>();
		for( int row = 0; row < rangeModel.getRowCount(); row++ )
		{
			SegyWizardState.SegyImportRange r = new SegyWizardState.SegyImportRange();
			try
			{
				r.startLine = Double.parseDouble( cell( row, 0 ) );
				r.endLine = Double.parseDouble( cell( row, 1 ) );
				r.lowLimit = Double.parseDouble( cell( row, 2 ) );
				r.highLimit = Double.parseDouble( cell( row, 3 ) );
				r.stepLimit = Double.parseDouble( cell( row, 4 ) );
			}
			catch( NumberFormatException e ){ throw new Exception( "Limits " + ( row + 1 ) + ": not a number" ); }
			// Equal bounds pass, so records 3 to 3 with offsets 10 to 10 is one valid range.
			if( r.endLine < r.startLine || r.highLimit < r.lowLimit ) throw new Exception( "Limits " + ( row + 1 ) + ": the range is empty" );
			ranges.add( r );
		}
		// When only validating, the state is left unchanged.
		if( !apply ) return;
		state.offsetMin = min;
		state.offsetMax = max;
		state.offsetStep = step;
		state.ampScale = scale;
		state.ampLimit = limit;
		// The whole list is replaced, so rows removed in the table disappear from the state.
		state.ranges = ranges;
	}

	protected String cell( int row, int column )
	{
		// A null cell becomes "", which then fails the number parse in read.
		Object value = rangeModel.getValueAt( row, column );
		return value == null ? "" : value.toString().trim();
	}
}

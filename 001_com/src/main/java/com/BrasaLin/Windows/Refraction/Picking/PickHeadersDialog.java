package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Imports picks from a text file whose lines give the header values of a
 * trace and its pick: the keys of the mode, then the time (ms), as numbers
 * apart by blanks or commas (other lines are skipped). A trace whose keys
 * match a line (to 0.01) gets its time in the pick column chosen (made
 * when it is new). The keys are trace-table columns; with station tables
 * the shot keys are columns of the shot table and the receiver keys columns
 * of the receiver table, read at the trace's stations (their ids are the
 * tables' first columns, carried by the trace table in columns of those
 * names). overwrite: traces that have a pick get the file's too; else they
 * keep theirs.
 */
@SuppressWarnings("serial")
public class PickHeadersDialog extends JDialog implements ActionListener
{
	/** the keys of a line: source and receiver coordinates, field file id and channel or receiver point, line and point, combined stations */
	public enum Mode
	{
		Coords, FFID, FFIDPointNumber, LinePoint, CombinedLinePoint
	}

	protected enum Side { Shot, Receiver, Trace }

	protected final boolean stationTables;
	protected final Mode mode;
	protected final boolean overwrite;
	protected final String[] keyLabels;
	protected final Side[] keySides;

	public long matchedCount = 0;
	public long lineCount = 0;

	protected JTextField fileField = new JTextField( "", 30 );
	protected JButton browseButton;
	protected JComboBox<String> targetCombo = new JComboBox<String>();
	protected ArrayList<JComboBox<String>> keyCombos = new ArrayList<JComboBox<String>>();
	protected JButton okButton;
	protected JButton cancelButton;

	public PickHeadersDialog( boolean stationTables, Mode mode, boolean overwrite )
	{
		this.stationTables = stationTables;
		this.mode = mode;
		this.overwrite = overwrite;
		switch( mode )
		{
		case Coords:
			keyLabels = new String[]{ "Source x", "Source y", "Receiver x", "Receiver y" };
			keySides = new Side[]{ Side.Shot, Side.Shot, Side.Receiver, Side.Receiver };
			break;
		case FFID:
			keyLabels = new String[]{ "Field file id", "Channel" };
			keySides = new Side[]{ Side.Shot, Side.Trace };
			break;
		case FFIDPointNumber:
			keyLabels = new String[]{ "Field file id", "Receiver point" };
			keySides = new Side[]{ Side.Shot, Side.Receiver };
			break;
		case LinePoint:
			keyLabels = new String[]{ "Source line", "Source point", "Receiver line", "Receiver point" };
			keySides = new Side[]{ Side.Shot, Side.Shot, Side.Receiver, Side.Receiver };
			break;
		default:
			keyLabels = new String[]{ "Source station", "Receiver station" };
			keySides = new Side[]{ Side.Shot, Side.Receiver };
			break;
		}
	}

	// the table a key is read from
	protected Table_Abstract keyTable( int key )
	{
		RefractionSession session = RefractionSession.getInstance();
		if( !stationTables || keySides[key] == Side.Trace ) return null;
		return keySides[key] == Side.Shot ? session.shotTable() : session.receiverTable();
	}

	//--------------------------------------------------------------------------
	// shows the dialog; its OK imports the file
	//--------------------------------------------------------------------------
	public void run()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable traces = session.getTraceTable();
			if( traces == null ) return;

			getContentPane().setLayout( new BorderLayout() );
			LinearLayoutWidget body = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			LinearLayoutWidget fileRow = body.createHorizontal( 3, null, 0 );
			fileRow.addComponent( new JLabel( "File" ), 0 );
			fileRow.addComponent( fileField, 10 );
			browseButton = fileRow.createButton( "...", this, 0 );

			GridLayoutWidget grid = body.createGridLayoutWidget( 3, 0 );
			targetCombo.setEditable( true );
			for( String column : ExpandTableDialog.pickColumns( traces ) ) targetCombo.addItem( column );
			grid.addSimple( 0, new JLabel( "Pick column" ), targetCombo );
			for( int k = 0; k < keyLabels.length; k++ )
			{
				JComboBox<String> combo = new JComboBox<String>();
				Table_Abstract table = keyTable( k );
				if( table == null ) for( String column : traces.columns() ) combo.addItem( column );
				else for( int c = 0; c < table.column_count(); c++ ) combo.addItem( table.column_name( c ) );
				keyCombos.add( combo );
				grid.addSimple( k + 1, new JLabel( keyLabels[k] ), combo );
			}
			body.addStretch( 10 );

			LinearLayoutWidget buttons = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
			okButton = buttons.createButton( "Import", this, 0 );
			cancelButton = buttons.createButton( "Cancel", this, 0 );
			buttons.addStretch( 10 );

			getContentPane().add( body, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			setTitle( "Import picks by " + mode );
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
	// Imports the file into the pick column target with the key columns
	// (one per key of the mode); the number of traces given a pick.
	//--------------------------------------------------------------------------
	public long importFile( String path, String target, String[] keyColumns ) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable traces = session.getTraceTable();
		if( traces == null || target == null || target.trim().isEmpty() || keyColumns.length != keyLabels.length ) throw new Exception( "no trace table, pick column or keys" );
		int n = keyLabels.length;

		// the picks of the file by their keys
		HashMap<String, Float> picks = new HashMap<String, Float>();
		lineCount = 0;
		try( BufferedReader reader = new BufferedReader( new FileReader( path ) ) )
		{
			String line;
			while( ( line = reader.readLine() ) != null )
			{
				String[] tokens = line.trim().split( "[\\s,;]+" );
				if( tokens.length < n + 1 ) continue;
				double[] values = new double[n + 1];
				try{ for( int i = 0; i <= n; i++ ) values[i] = Double.parseDouble( tokens[i] ); }
				catch( NumberFormatException e ){ continue; }
				picks.put( key( values, n ), (float) values[n] );
				lineCount++;
			}
		}

		// where each key is read
		Table_Abstract[] tables = new Table_Abstract[n];
		int[] columns = new int[n];
		for( int k = 0; k < n; k++ )
		{
			tables[k] = keyTable( k );
			columns[k] = tables[k] == null ? traces.column_indexOfColumn( keyColumns[k] ) : tables[k].column_indexOfColumn( keyColumns[k] );
			if( columns[k] < 0 ) throw new Exception( "no column " + keyColumns[k] );
		}
		Table_Abstract shots = session.shotTable();
		Table_Abstract receivers = session.receiverTable();
		int shotId = shots.column_count() > 0 ? traces.column_indexOfColumn( shots.column_name( 0 ) ) : -1;
		int receiverId = receivers.column_count() > 0 ? traces.column_indexOfColumn( receivers.column_name( 0 ) ) : -1;
		if( stationTables && ( shotId < 0 || receiverId < 0 ) ) throw new Exception( "no station ids in the trace table" );
		HashMap_Integer shotRows = session.shotIndex();
		HashMap_Integer receiverRows = session.receiverIndex();

		int pickColumn = traces.column_append( target.trim(), DataType.Float );
		matchedCount = 0;
		double[] values = new double[n];
		for( long row = 0; row < traces.rowCount(); row++ )
		{
			boolean found = true;
			for( int k = 0; k < n && found; k++ )
			{
				if( tables[k] == null )
				{
					values[k] = traces.getDouble( row, columns[k] );
					continue;
				}
				boolean shot = keySides[k] == Side.Shot;
				int id = traces.getInt( row, shot ? shotId : receiverId );
				HashMap_Integer index = shot ? shotRows : receiverRows;
				if( !index.containsKey( id ) ) found = false;
				else values[k] = tables[k].getDouble( index.get( id ), columns[k] );
			}
			if( !found ) continue;
			Float time = picks.get( key( values, n ) );
			if( time == null ) continue;
			if( !overwrite && traces.getFloat( row, pickColumn ) > 0.0f ) continue;
			traces.putFloat( row, pickColumn, time );
			matchedCount++;
		}
		traces.saveCurrentSection();
		return matchedCount;
	}

	// the first n values to 0.01
	protected static String key( double[] values, int n )
	{
		StringBuilder text = new StringBuilder();
		for( int i = 0; i < n; i++ ) text.append( Math.round( values[i] * 100.0 ) ).append( ' ' );
		return text.toString();
	}

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			if( event.getSource() == browseButton )
			{
				String path = Tools_Chooser.getFileName();
				if( path != null ) fileField.setText( path );
			}
			else if( event.getSource() == okButton )
			{
				String[] keys = new String[keyCombos.size()];
				for( int k = 0; k < keys.length; k++ ) keys[k] = (String) keyCombos.get( k ).getSelectedItem();
				long matched = importFile( fileField.getText(), (String) targetCombo.getSelectedItem(), keys );
				Messenger.broadcast( Messenger.Message.PicksChanged, this, null );
				JOptionPane.showMessageDialog( this, matched + " traces picked from " + lineCount + " lines.", getTitle(), JOptionPane.INFORMATION_MESSAGE );
				dispose();
			}
			else if( event.getSource() == cancelButton ) dispose();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			JOptionPane.showMessageDialog( this, e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE );
		}
	}
}

package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.BrasaLin.Windows.Refraction.PickLoadWindow;
import com.BrasaLin.Windows.Refraction.PickSettingsWindow;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * A pick view: a navigator on the left chooses a gather (here the map of
 * shots, receivers or bins of the pick plane the picking menu set in
 * SharedApplicationData.v, a plane name), which is read with its samples,
 * processed by the interactive sequence, sorted (ShotReceiverPickPanel),
 * grouped (IntegerGroupingPanel), its traces to pick marked
 * (PickingWidget2) and shown on the right with the picks of the pick
 * columns. A press (or drag) of the left mouse button picks the nearest
 * marked trace at the time under the mouse in the pick column edited; with
 * Shift it removes that trace's pick. Save stores the gather's picks in the
 * trace table. The gather's traces carry their trace-table rows.
 */
@SuppressWarnings("serial")
public class PickViewComponent extends JSplitPane implements ApplicationFrame2, PickingWidget3.PickListener, Messenger.Listener, GenericObjectListener.Listener, ActionListener
{
	protected final PickPlaneEnum plane;
	protected PickingWidget3 map;
	protected final ShotReceiverPickPanel sortPanel = new ShotReceiverPickPanel();
	protected final IntegerGroupingPanel groupingPanel = new IntegerGroupingPanel();
	protected final PickingWidget2 selectionPanel = new PickingWidget2( null );
	protected final EnsembleOptionsWidget options = new EnsembleOptionsWidget( null );
	protected final EnsembleGraph graph = new EnsembleGraph( 1 );
	protected final TracePicker picker = new TracePicker();
	protected final JComboBox<String> columnCombo = new JComboBox<String>();
	protected final JLabel statusLabel = new JLabel( " " );
	protected JButton saveButton;
	protected JButton clearButton;
	protected JButton reloadButton;
	protected Ensemble ensemble = new Ensemble();
	protected String title = "Picks";
	protected boolean modified = false;
	protected boolean updating = false;
	/** the pick column whose picks the gather's edits belong to */
	protected String shownColumn = null;
	/** how the gather shown was read, so that it can be read again */
	protected Runnable lastLoad = null;

	public PickViewComponent()
	{
		this( planeOf( SharedApplicationData.singleton().v ) );
	}

	protected PickViewComponent( PickPlaneEnum plane )
	{
		super( JSplitPane.HORIZONTAL_SPLIT );
		this.plane = plane;
		try
		{
			title = plane.name() + " picks";
			LinearLayoutWidget left = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab( "Gathers", createNavigator() );
			tabs.addTab( "Sort", sortPanel );
			tabs.addTab( "Groups", groupingPanel );
			tabs.addTab( "Traces", selectionPanel );
			tabs.addTab( "Display", options );
			left.addComponent( tabs, 10 );

			LinearLayoutWidget columnRow = left.createHorizontal( 3, null, 0 );
			columnRow.addComponent( new JLabel( "Pick column" ), 0 );
			columnRow.addComponent( columnCombo, 10 );
			LinearLayoutWidget buttonRow = left.createHorizontal( 3, null, 0 );
			saveButton = buttonRow.createButton( "Save picks", this, 0 );
			clearButton = buttonRow.createButton( "Clear", this, 0 );
			reloadButton = buttonRow.createButton( "Reload", this, 0 );
			left.addComponent( statusLabel, 0 );

			sortPanel.setPickPlane( plane );
			groupingPanel.setPickPlane( plane );
			selectionPanel.setPickPlane( plane );
			sortPanel.getBroadcaster().addListener( this );
			groupingPanel.getBroadcaster().addListener( this );
			selectionPanel.getListener().addListener( this );
			columnCombo.addActionListener( this );

			graph.setOptionsWidget( options );
			ChartTrack track = graph.getTrack( 0 );
			if( track != null ) track.addUserEventHandler( picker );

			setLeftComponent( left );
			setRightComponent( graph );
			setResizeWeight( 0.0 );
			reloadColumns();
			Messenger.singleton().addListener( this );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the plane the name stands for (Shot when it names none)
	public static PickPlaneEnum planeOf( String name )
	{
		for( PickPlaneEnum p : PickPlaneEnum.values() ) if( p.name().equalsIgnoreCase( name ) ) return p;
		return PickPlaneEnum.Shot;
	}

	// the map of the stations (or bins) of the plane; its clicks choose the gather
	protected JComponent createNavigator()
	{
		map = new PickingWidget3( this );
		map.setPickPlane( plane );
		return map;
	}

	@Override
	public String getTitle(){ return title; }

	public PickPlaneEnum getPickPlane(){ return plane; }
	public Ensemble getEnsemble(){ return ensemble; }
	public EnsembleGraph getGraph(){ return graph; }

	//==========================================================================
	// the pick column edited
	//==========================================================================

	protected void reloadColumns()
	{
		updating = true;
		try
		{
			columnCombo.removeAllItems();
			for( String column : ExpandTableDialog.pickColumns( RefractionSession.getInstance().getTraceTable() ) ) columnCombo.addItem( column );
			String active = PickLoadWindow.activeColumn();
			if( active != null ) columnCombo.setSelectedItem( active );
			shownColumn = getPickColumn();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		updating = false;
	}

	public String getPickColumn(){ return (String) columnCombo.getSelectedItem(); }

	public void setPickColumn( String column ){ columnCombo.setSelectedItem( column ); }

	// the gather's header entry of the pick column (added when the gather lacks it); -1 when there is no such column
	protected int pickEntry()
	{
		String column = getPickColumn();
		TraceTable_Huge_Wrapper traces = RefractionSession.getInstance().traceData();
		if( column == null || traces == null ) return -1;
		TraceTable_Huge table = traces.traceTable();
		int c = table.column_indexOfColumn( column );
		if( c < 0 ) return -1;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		for( int e = 0; e < d.entryCount(); e++ ) if( d.entryName( e ).equals( table.column_name( c ) ) ) return e;
		int entry = d.addEntry( table.column_category( c ), table.column_name( c ), DataType.Float );
		for( int t = 0; t < ensemble.traceCount(); t++ ) ensemble.trace( t ).header().putDouble( entry, PickScanner.NULL_PICK );
		return entry;
	}

	//==========================================================================
	// gathers
	//==========================================================================

	// the gather of the shot at the row of the shot table
	public void loadShot( int row )
	{
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract shots = session.shotTable();
		if( row < 0 || row >= shots.row_count() || shots.column_count() == 0 ) return;
		int id = shots.getInt( row, 0 );
		load( () -> session.ensemble_Shot( ensemble, id, true ), "shot " + id );
	}

	// the gather of the receiver at the row of the receiver table
	public void loadReceiver( int row )
	{
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract receivers = session.receiverTable();
		if( row < 0 || row >= receivers.row_count() || receivers.column_count() == 0 ) return;
		loadByColumn( receivers.column_name( 0 ), receivers.getInt( row, 0 ), "receiver " + receivers.getInt( row, 0 ) );
	}

	// the traces whose value in the trace-table column is value
	public void loadByColumn( String column, int value, String description )
	{
		RefractionSession session = RefractionSession.getInstance();
		load( () -> {
			ensemble.clearTraces( false );
			if( session.traceData() == null ) return;
			session.traceData().populateEnsemble( ensemble, column, value, value );
			session.loadTraceData( ensemble );
		}, description );
	}

	// the gather read by reader, then prepared and shown
	protected void load( Runnable reader, String description )
	{
		try
		{
			if( modified ) savePicks();
			lastLoad = () -> load( reader, description );
			reader.run();
			prepare( description );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// The gather read: its geometry, the interactive processing, the sort,
	// the groups, the traces to pick and the picks; then shown.
	//--------------------------------------------------------------------------
	protected void prepare( String description )
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			session.loadEnsembleTraces( ensemble, false, true );
			session.processEnsemble( ensemble );
			sortPanel.applyHeaders( ensemble.dictionary() );
			if( sortPanel.isDefaultSelected() ) sortPanel.applySort( ensemble );
			groupingPanel.setEnsemble( ensemble );
			selectionPanel.onDictionaryChanged( ensemble.dictionary() );
			selectionPanel.markTraces( ensemble );
			pickEntry();
			PickSettingsWindow.applyTo( ensemble, getPickColumn() );
			modified = false;
			graph.setEnsemble( 0, ensemble );
			graph.rescale();
			if( map != null ) map.setEnsemble( ensemble );
			statusLabel.setText( description + ": " + ensemble.traceCount() + " traces" );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// the gather shown read again
	public void reload()
	{
		if( lastLoad != null ) lastLoad.run();
	}

	//==========================================================================
	// picks
	//==========================================================================

	// the pick of trace t (a time in ms; at or below 0: no pick); false when the trace is not one to pick
	public boolean pick( int t, float time )
	{
		if( t < 0 || t >= ensemble.traceCount() || !ensemble.trace( t ).paintInfo.selected ) return false;
		int entry = pickEntry();
		if( entry < 0 ) return false;
		ensemble.trace( t ).header().putDouble( entry, time > 0.0f ? time : PickScanner.NULL_PICK );
		modified = true;
		graph.updateView();
		return true;
	}

	public void clearPicks()
	{
		for( int t = 0; t < ensemble.traceCount(); t++ ) pick( t, PickScanner.NULL_PICK );
	}

	//--------------------------------------------------------------------------
	// Stores the gather's picks in the pick column of the trace table (at
	// the traces' rows) and tells the windows; the number of traces stored.
	//--------------------------------------------------------------------------
	public int savePicks()
	{
		int stored = 0;
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable table = session.getTraceTable();
			int entry = pickEntry();
			int rowEntry = ensemble.dictionary().getEntryIndex( ITraceTable.ROW_CATEGORY, ITraceTable.ROW_ENTRY );
			int column = table == null || getPickColumn() == null ? -1 : table.column_indexOfColumn( getPickColumn() );
			if( entry < 0 || rowEntry < 0 || column < 0 ) return 0;
			for( int t = 0; t < ensemble.traceCount(); t++ )
			{
				EnsembleTrace trace = ensemble.trace( t );
				long row = trace.header().getLong( rowEntry );
				if( row < 0 || row >= table.rowCount() ) continue;
				table.putFloat( row, column, (float) trace.header().getDouble( entry ) );
				stored++;
			}
			table.saveCurrentSection();
			modified = false;
			statusLabel.setText( stored + " picks stored in " + getPickColumn() );
			Messenger.broadcast( Messenger.Message.PicksChanged, this, getPickColumn() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return stored;
	}

	// the trace drawn nearest to x (the trace positions of the graph's gather)
	protected int nearestTrace( double x )
	{
		int n = ensemble.traceCount();
		if( n == 0 ) return -1;
		return Math.max( 0, Math.min( n - 1, (int) Math.round( x ) - 1 ) );
	}

	//--------------------------------------------------------------------------
	// picks on the gather with the mouse
	//--------------------------------------------------------------------------
	protected class TracePicker extends ChartEventHandler
	{
		@Override
		public void mousePressed( MouseEvent e, ChartTrack track )
		{
			if( e.getButton() == MouseEvent.BUTTON1 ) pickAt( e, track );
		}

		@Override
		public void mouseDragged( MouseEvent e, ChartTrack track )
		{
			if( ( e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK ) != 0 ) pickAt( e, track );
		}

		protected void pickAt( MouseEvent e, ChartTrack track )
		{
			locate( e, track );
			pick( nearestTrace( worldX ), e.isShiftDown() ? PickScanner.NULL_PICK : (float) worldY );
			notifyListeners();
		}
	}

	//==========================================================================
	// events
	//==========================================================================

	@Override
	public void onShotSelected( int shotIndex ){ loadShot( shotIndex ); }

	@Override
	public void onReceiverSelected( int receiverIndex ){ loadReceiver( receiverIndex ); }

	@Override
	public void onShotTraceSelected( int shotIndex, int traceIndex )
	{
		loadShot( shotIndex );
		if( map != null ) map.setHighlight( shotIndex, traceIndex );
	}

	@Override
	public void onEnsembleSelected( Ensemble selected )
	{
		if( selected == null ) return;
		load( () -> selected.copyToOtherEnsemble( ensemble ), "gather" );
	}

	// the traces of a bin of the 2-D bin grid: the traces whose midpoint lies in it
	@Override
	public void onBin2DSelected( int binNumber )
	{
		RefractionSession session = RefractionSession.getInstance();
		if( !session.hasBin2DGrid() ) return;
		load( () -> loadMidpoints( ( x, y ) -> session.getBin2DGrid().findBin( x, y ) == binNumber ), "bin " + binNumber );
	}

	// the traces of a bin of the 3-D bin grid: the traces whose midpoint lies in it
	@Override
	public void onBin3DSelected( int lineNum, int statNum )
	{
		RefractionSession session = RefractionSession.getInstance();
		if( !session.hasBin3DGrid() ) return;
		com.SoldeBex.Math.Grid3D_Conversion grid = session.getBin3DGrid().clone();
		load( () -> loadMidpoints( ( x, y ) -> {
			grid.setWorldLocation( x, y );
			return grid.P == lineNum && grid.Q == statNum;
		} ), "bin " + lineNum + "/" + statNum );
	}

	protected interface MidpointTest
	{
		boolean accepts( double x, double y );
	}

	//--------------------------------------------------------------------------
	// The traces whose midpoint passes the test, with their samples; the
	// stations are those of the trace's shot and receiver ids (the station
	// tables' first columns, carried by the trace table), x and y their
	// second and third columns.
	//--------------------------------------------------------------------------
	protected void loadMidpoints( MidpointTest test )
	{
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable table = session.getTraceTable();
		Table_Abstract shots = session.shotTable();
		Table_Abstract receivers = session.receiverTable();
		ensemble.clearTraces( false );
		if( table == null || shots.column_count() < 3 || receivers.column_count() < 3 ) return;
		int shotColumn = table.column_indexOfColumn( shots.column_name( 0 ) );
		int receiverColumn = table.column_indexOfColumn( receivers.column_name( 0 ) );
		if( shotColumn < 0 || receiverColumn < 0 ) return;
		long[] rows = new long[64];
		int count = 0;
		for( long row = 0; row < table.rowCount(); row++ )
		{
			int shot = table.getInt( row, shotColumn ), receiver = table.getInt( row, receiverColumn );
			if( !session.shotIndex().containsKey( shot ) || !session.receiverIndex().containsKey( receiver ) ) continue;
			int s = session.shotIndex().get( shot ), r = session.receiverIndex().get( receiver );
			double x = 0.5 * ( shots.getDouble( s, 1 ) + receivers.getDouble( r, 1 ) );
			double y = 0.5 * ( shots.getDouble( s, 2 ) + receivers.getDouble( r, 2 ) );
			if( !test.accepts( x, y ) ) continue;
			if( count == rows.length ) rows = java.util.Arrays.copyOf( rows, 2 * count );
			rows[count++] = row;
		}
		session.ensemble_Indices( ensemble, rows, count, true );
	}

	@Override
	public void onShotPointPicked( double x, double y ){ statusLabel.setText( "shot at " + Math.round( x ) + ", " + Math.round( y ) ); }

	@Override
	public void onShotPointAccepted( double x, double y ){ onShotPointPicked( x, y ); }

	@Override
	public void onReceiverPointPicked( double x, double y ){ statusLabel.setText( "receiver at " + Math.round( x ) + ", " + Math.round( y ) ); }

	@Override
	public void onReceiverPointAccepted( double x, double y ){ onReceiverPointPicked( x, y ); }

	@Override
	public void handleMessenger( Messenger.Message message, Object sender, Object data )
	{
		try
		{
			if( sender == this ) return;
			if( message == Messenger.Message.ShotSelected && plane == PickPlaneEnum.Shot && data instanceof Integer ) loadShot( (Integer) data );
			else if( message == Messenger.Message.ReceiverSelected && plane == PickPlaneEnum.Receiver && data instanceof Integer ) loadReceiver( (Integer) data );
			else if( message == Messenger.Message.Bin2DSelected && plane == PickPlaneEnum.Bin && data instanceof Integer ) onBin2DSelected( (Integer) data );
			else if( message == Messenger.Message.Bin3DSelected && plane == PickPlaneEnum.Bin && data instanceof int[] ) onBin3DSelected( ( (int[]) data )[0], ( (int[]) data )[1] );
			else if( message == Messenger.Message.PickColumnAdded || message == Messenger.Message.TraceTableReloaded || message == Messenger.Message.PicksChanged )
			{
				modified = false;
				reloadColumns();
				reload();
			}
			else if( message == Messenger.Message.ReloadAllGathers ) reload();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	// a change of the sort, groups or traces to pick: the gather prepared again
	@Override
	public void handleGenericObjectListener( Object source, Object data )
	{
		try
		{
			if( source == picker ) return;
			if( modified ) savePicks();
			reload();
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
			if( event.getSource() == saveButton ) savePicks();
			else if( event.getSource() == clearButton ) clearPicks();
			else if( event.getSource() == reloadButton ) reload();
			else if( event.getSource() == columnCombo && !updating )
			{
				String next = getPickColumn();
				if( modified && shownColumn != null && !shownColumn.equals( next ) )
				{
					updating = true;
					columnCombo.setSelectedItem( shownColumn );
					updating = false;
					savePicks();
					updating = true;
					columnCombo.setSelectedItem( next );
					updating = false;
				}
				shownColumn = getPickColumn();
				PickSettingsWindow.applyTo( ensemble, getPickColumn() );
				pickEntry();
				graph.updateView();
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}

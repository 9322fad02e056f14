package com.BrasaLin.Windows.Refraction.DelayTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;
import com.BrasaLin.Refraction.DelayTime.SegmentedFit;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

//------------------------------------------------------------------------------
// A window of the delay-time corrections of the stations of one side (shots
// or receivers) for one refractor, from the picks of the last delay-time run
// (of the trace table when there was none this session). Every station with
// picks on the refractor is a trace of the ensemble: its id is the trace's A,
// its header holds the
// station's correction (the median residual of its picks: observed time less
// shot delay, receiver delay and offset / refractor velocity, from the delay
// times and velocities in the station tables), its current delay time (the
// datum the correction is added to) and its pick count; its samples are the
// density of the residuals over the time window (length ms around 0). The
// window shows the traces (wiggles) or the picks (the residuals, with the
// correction marked). Apply hands the ensemble to the subclass, which writes
// the new delays into the station table; the table is saved and the changes
// recorded in the project's history.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public abstract class TraceWindowBase extends JPanel implements DelayTimeView, ActionListener
{
	/** the header entries of the station traces */
	public static final String HEADER_CATEGORY = "DELAY_TIME";
	public static final String CORRECTION_ENTRY = "CORRECTION";
	public static final String DATUM_ENTRY = "DATUM";
	public static final String COUNT_ENTRY = "PICK_COUNT";
	/** the sample interval of the residual density traces (ms) and the width of a residual in them */
	public static final float SAMPLE_INTERVAL = 2.0f;
	public static final double RESIDUAL_WIDTH = 2.0;

	protected static final String TOKEN = TraceWindowBase.class.getName();

	//--------------------------------------------------------------------------
	// the changes an apply made: table, column, station id, value
	//--------------------------------------------------------------------------
	public static class ChangeRecorder
	{
		public static class Change
		{
			public final String table, column;
			public final int id;
			public final double value;

			Change( String table, String column, int id, double value )
			{
				this.table = table;
				this.column = column;
				this.id = id;
				this.value = value;
			}
		}

		protected final ArrayList<Change> changes = new ArrayList<Change>();

		public void record( String table, String column, int id, double value ){ changes.add( new Change( table, column, id, value ) ); }
		public ArrayList<Change> changes(){ return changes; }
		public int count(){ return changes.size(); }
		public void clear(){ changes.clear(); }
	}

	/** the station traces the subclass applies */
	protected Ensemble ensemble = new Ensemble();
	/** the refractor whose delay times (DT<n>) are corrected */
	protected int delayTimeId = 1;
	/** the part of the correction applied, percent */
	protected JTextField multiplierField = new JTextField( "50", 5 );
	/** the time window of the traces, ms */
	protected final int windowLength;
	protected DelayTimeEvent event = DelayTimeEvent.Picks;
	/** the ensemble holds the shot stations (else the receiver stations) */
	protected boolean shotSide = false;
	/** the residuals of each station of the ensemble, by id */
	protected final HashMap<Integer, double[]> residuals = new HashMap<Integer, double[]>();

	protected final ChangeRecorder recorder = new ChangeRecorder();
	protected final ChartTrack track = new ChartTrack();
	protected final JComboBox<String> sideCombo = new JComboBox<String>( new String[] { "Receivers", "Shots" } );
	protected final JComboBox<String> layerCombo = new JComboBox<String>();
	protected final JButton refreshButton = new JButton( "Refresh" );
	protected final JButton applyButton = new JButton( "Apply" );
	protected final JLabel statusLabel = new JLabel( " " );
	protected boolean updating = false;

	/** non-null: the window's jobs may run */
	public static String controlToken(){ return TOKEN; }

	public ChangeRecorder changeRecorder(){ return recorder; }

	/** writes datum + multiplier * correction of every station trace into DT<delayTimeId> of the table */
	public abstract void applyShotDelays();
	public abstract void applyReceiverDelays();

	public TraceWindowBase( int windowLength )
	{
		super( new BorderLayout() );
		this.windowLength = Math.max( 10, windowLength );
		try
		{
			JPanel controls = new JPanel();
			controls.add( new JLabel( "Stations" ) );
			controls.add( sideCombo );
			controls.add( new JLabel( "Refractor" ) );
			controls.add( layerCombo );
			controls.add( new JLabel( "Multiplier %" ) );
			controls.add( multiplierField );
			controls.add( refreshButton );
			controls.add( applyButton );
			sideCombo.addActionListener( this );
			layerCombo.addActionListener( this );
			refreshButton.addActionListener( this );
			applyButton.addActionListener( this );
			track.setXTitle( "station" );
			track.setYTitle( "residual ms" );
			track.addPaintable( new StationPaintable(), 0 );
			add( controls, BorderLayout.NORTH );
			add( track, BorderLayout.CENTER );
			add( statusLabel, BorderLayout.SOUTH );
			reload();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// shows the window on the traces or the picks; modal: the call returns
	// when it is closed
	//--------------------------------------------------------------------------
	public void open( DelayTimeEvent event, boolean modal )
	{
		try
		{
			this.event = event == null ? DelayTimeEvent.Picks : event;
			track.updateView();
			String title = this instanceof ApplicationFrame2 ? ( (ApplicationFrame2) this ).getTitle() : null;
			JDialog dialog = new JDialog( (Dialog) null, title == null || title.isEmpty() ? "Delay times: " + this.event : title,
					modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS );
			dialog.getContentPane().add( this, BorderLayout.CENTER );
			dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			dialog.setSize( 900, 600 );
			dialog.setLocationRelativeTo( null );
			dialog.setVisible( true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public DelayTimeEvent getEvent(){ return event; }

	//--------------------------------------------------------------------------
	// the station traces of the chosen side and refractor
	//--------------------------------------------------------------------------
	public void reload()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ensemble.clearTraces( true );
			residuals.clear();
			int layers = refractorCount( session.receiverTable() );
			updating = true;
			if( layerCombo.getItemCount() != layers )
			{
				layerCombo.removeAllItems();
				for( int n = 1; n <= layers; n++ ) layerCombo.addItem( Integer.toString( n ) );
				if( delayTimeId <= layers ) layerCombo.setSelectedIndex( delayTimeId - 1 );
			}
			updating = false;
			if( session.isOpen() && layers > 0 )
			{
				DelayTimeSolver picks = DelayTimeManager.getInstance().lastSolve();
				collectResiduals( session, picks != null ? picks : DelayTimeManager.getInstance().collect( session ) );
				fillEnsemble( shotSide ? session.shotTable() : session.receiverTable(), shotSide ? session.getShotIndexMap() : session.getReceiverIndexMap() );
			}
			statusLabel.setText( ensemble.traceCount() + ( shotSide ? " shot" : " receiver" ) + " stations with picks on refractor " + delayTimeId );
		}
		catch( Exception e )
		{
			updating = false;
			statusLabel.setText( String.valueOf( e.getMessage() ) );
			ExceptionMonitor.add( e );
		}
		track.updateView();
	}

	// the refractors of the solution in the table: DT1, DT2 ...
	protected static int refractorCount( Table_Abstract table )
	{
		int n = 0;
		while( table.column_indexOfColumn( Pecos.getColNameDT( n + 1 ) ) >= 0 ) n++;
		return n;
	}

	//--------------------------------------------------------------------------
	// the residuals of the picks on the refractor, by station of the side:
	// the picks of the refractor's offset window (the solution's zones), less
	// the delay times of both stations and offset / mean refractor velocity
	//--------------------------------------------------------------------------
	protected void collectResiduals( RefractionSession session, DelayTimeSolver picks )
	{
		int n = delayTimeId;
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		HashMap_Integer shotRows = session.getShotIndexMap(), receiverRows = session.getReceiverIndexMap();
		int shotDelay = shots.column_indexOfColumn( Pecos.getColNameDT( n ) ), shotVelocity = shots.column_indexOfColumn( Pecos.getColNameVel( n ) );
		int recDelay = receivers.column_indexOfColumn( Pecos.getColNameDT( n ) ), recVelocity = receivers.column_indexOfColumn( Pecos.getColNameVel( n ) );
		if( shotDelay < 0 || recDelay < 0 ) return;
		DelayTimeData zones = DelayTimeManager.getInstance().getCurrent();
		TreeMap<Integer, ArrayList<Double>> lists = new TreeMap<Integer, ArrayList<Double>>();
		for( DelayTimeSolver.Pick p : picks.picks() )
		{
			if( zones.getZone( p.midX, p.midY, p.offset ) - 1 != n ) continue;
			if( !shotRows.containsKey( p.shot.id ) || !receiverRows.containsKey( p.receiver.id ) ) continue;
			int sr = shotRows.get( p.shot.id ), rr = receiverRows.get( p.receiver.id );
			double ds = shots.getDouble( sr, shotDelay ), dr = receivers.getDouble( rr, recDelay );
			if( ds == DelayTimeSolver.NO_VALUE || dr == DelayTimeSolver.NO_VALUE ) continue;
			double vs = shotVelocity >= 0 ? shots.getDouble( sr, shotVelocity ) : 0.0;
			double vr = recVelocity >= 0 ? receivers.getDouble( rr, recVelocity ) : 0.0;
			double v = vs > 0.0 && vr > 0.0 ? 0.5 * ( vs + vr ) : Math.max( vs, vr );
			if( !( v > 0.0 ) ) continue;
			double residual = p.time - ds - dr - 1000.0 * p.offset / v;
			int id = shotSide ? p.shot.id : p.receiver.id;
			lists.computeIfAbsent( id, k -> new ArrayList<Double>() ).add( residual );
		}
		for( Map.Entry<Integer, ArrayList<Double>> e : lists.entrySet() )
		{
			double[] r = new double[e.getValue().size()];
			for( int i = 0; i < r.length; i++ ) r[i] = e.getValue().get( i );
			residuals.put( e.getKey(), r );
		}
	}

	//--------------------------------------------------------------------------
	// one trace per station with residuals, in id order
	//--------------------------------------------------------------------------
	protected void fillEnsemble( Table_Abstract table, HashMap_Integer rows )
	{
		int datumColumn = table.column_indexOfColumn( Pecos.getColNameDT( delayTimeId ) );
		int correction = ensemble.dictionary().addEntry( HEADER_CATEGORY, CORRECTION_ENTRY, DataType.Double );
		int datum = ensemble.dictionary().addEntry( HEADER_CATEGORY, DATUM_ENTRY, DataType.Double );
		int count = ensemble.dictionary().addEntry( HEADER_CATEGORY, COUNT_ENTRY, DataType.Int );
		int samples = windowLength / (int) SAMPLE_INTERVAL + 1;
		float first = -0.5f * windowLength;
		for( int id : new TreeMap<Integer, double[]>( residuals ).keySet() )
		{
			if( !rows.containsKey( id ) ) continue;
			double[] r = residuals.get( id );
			EnsembleTrace trace = ensemble.addTrace();
			trace.A = id;
			trace.header().putDouble( correction, SegmentedFit.median( r ) );
			trace.header().putDouble( datum, datumColumn >= 0 ? table.getDouble( rows.get( id ), datumColumn ) : 0.0 );
			trace.header().putInt( count, r.length );
			float[] density = new float[samples];
			for( double value : r )
			{
				for( int s = 0; s < samples; s++ )
				{
					double d = ( first + s * SAMPLE_INTERVAL - value ) / RESIDUAL_WIDTH;
					if( Math.abs( d ) < 5.0 ) density[s] += (float) Math.exp( -0.5 * d * d );
				}
			}
			trace.data().insertArray( density, samples );
			trace.data().setSampleInterval( SAMPLE_INTERVAL );
			trace.data().setFirstSampleCoord( first );
		}
	}

	//--------------------------------------------------------------------------
	// writes the corrections of the side shown, saves the table, records it
	//--------------------------------------------------------------------------
	public void apply()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if( !session.isOpen() ) return;
			recorder.clear();
			if( shotSide ) applyShotDelays();
			else applyReceiverDelays();
			if( recorder.count() < 1 ) return;
			Table_Abstract table = shotSide ? session.shotTable() : session.receiverTable();
			table.saveToPath( session.getProjectPath() + ProjectCreator.metadataSubdirectory() );
			if( session.getHistory() != null )
			{
				session.getHistory().addWithTime( "delay-time corrections of " + recorder.count() + ( shotSide ? " shot" : " receiver" ) + " stations into "
						+ Pecos.getColNameDT( delayTimeId ) + ", multiplier " + multiplierField.getText().trim() + " %" );
				session.getHistory().save();
			}
			Messenger.broadcast( Messenger.Message.ColumnsModified, this, table );
			reload();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			if( updating ) return;
			if( e.getSource() == sideCombo )
			{
				shotSide = sideCombo.getSelectedIndex() == 1;
				reload();
			}
			else if( e.getSource() == layerCombo && layerCombo.getSelectedIndex() >= 0 )
			{
				delayTimeId = layerCombo.getSelectedIndex() + 1;
				reload();
			}
			else if( e.getSource() == refreshButton ) reload();
			else if( e.getSource() == applyButton ) apply();
		}
		catch( Exception x )
		{
			ExceptionMonitor.add( x );
		}
	}

	//--------------------------------------------------------------------------
	// the stations along x (their order), residual time along y: the density
	// traces as wiggles, or the residual of every pick with the correction
	//--------------------------------------------------------------------------
	protected class StationPaintable implements Paintable
	{
		@Override
		public void paint( Graphics2D g, ChartTrack t, int mode )
		{
			int correction = ensemble.dictionary().getEntryIndex( HEADER_CATEGORY, CORRECTION_ENTRY );
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				if( event == DelayTimeEvent.Traces )
				{
					float[] a = trace.data().array();
					int n = trace.data().length();
					float max = trace.data().absoluteMax();
					if( !( max > 0.0f ) ) continue;
					g.setColor( Color.BLACK );
					int px = t.toPixelX( i ), py = 0;
					for( int s = 0; s < n; s++ )
					{
						double time = trace.data().getFirstSampleCoord() + s * trace.data().getSampleInterval();
						int x = t.toPixelX( i + 0.8 * a[s] / max ), y = t.toPixelY( time );
						if( s > 0 ) g.drawLine( px, py, x, y );
						px = x;
						py = y;
					}
				}
				else
				{
					double[] r = residuals.get( trace.A );
					g.setColor( Color.BLUE );
					if( r != null ) for( double v : r ) g.fillOval( t.toPixelX( i ) - 2, t.toPixelY( v ) - 2, 4, 4 );
				}
				if( correction >= 0 )
				{
					g.setColor( Color.RED );
					int y = t.toPixelY( trace.header().getDouble( correction ) );
					g.drawLine( t.toPixelX( i - 0.3 ), y, t.toPixelX( i + 0.3 ), y );
				}
			}
		}

		@Override
		public Rectangle2D worldBounds( int mode )
		{
			if( ensemble.traceCount() < 1 ) return null;
			double extent = 0.0;
			for( double[] r : residuals.values() ) for( double v : r ) extent = Math.max( extent, Math.abs( v ) );
			extent = Math.min( 0.5 * windowLength, Math.max( 10.0, extent ) );
			return new Rectangle2D.Double( -1.0, -extent, ensemble.traceCount() + 1.0, 2.0 * extent );
		}
	}
}

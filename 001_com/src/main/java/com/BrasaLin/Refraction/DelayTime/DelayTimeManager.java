package com.BrasaLin.Refraction.DelayTime;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;

//------------------------------------------------------------------------------
// The delay-time solution of the open project and the run that makes it.
// refresh() reads the picks of the project's trace table (the session's
// pick number picks the pick column: the n-th Float column of the trace
// table), solves them with DelayTimeSolver under the session's delay mode,
// and writes per station and layer Vel, DT, Elev, DtAnisAz, DtAnisMag, Error
// and Count (Pecos names) into the shot and receiver tables, which are saved.
// The solution folder of the project (DelayTime/Solution) gets the zones
// file, the station results as tables and the picks with their rejection
// flags as a trace table, which the velocity grid builder reads through
// DelayTimeData's static fields.
//------------------------------------------------------------------------------
public class DelayTimeManager
{
	public static final String MODEL_FOLDER = "DelayTime";
	public static final String SOLUTION_FOLDER = "Solution";
	public static final String ZONES_FILE = "zones.txt";
	public static final String PICKS_TABLE = "picks";
	public static final String SHOT_RESULTS = "shots";
	public static final String RECEIVER_RESULTS = "receivers";

	protected static DelayTimeManager instance = null;

	/** the model's layers (surface layer + refractors) and rejection passes of a run */
	public int layerCount = 2;
	public int passes = 2;
	/** the pick rejection of a run (FilterMenu): the factor of the robust spread, and whether refractors may be anisotropic */
	public double rejectFactor = 3.0;
	public boolean anisotropy = true;
	/**
	 * the station tables' elevation and uphole time columns; null = none
	 * (elevations are then 0, so the Elev columns hold minus the depths)
	 */
	public String elevationColumn = null;
	public String upholeColumn = null;

	protected DelayTimeData current = new DelayTimeData();
	protected String currentProject = null;
	protected boolean zonesChosen = false;
	protected DelayTimeSolver lastSolve = null;

	public static synchronized DelayTimeManager getInstance()
	{
		if( instance == null ) instance = new DelayTimeManager();
		return instance;
	}

	protected DelayTimeManager()
	{
	}

	//--------------------------------------------------------------------------
	// the solution folder of the open project (made when missing), ending
	// with a separator
	//--------------------------------------------------------------------------
	public static String solutionFolder()
	{
		RefractionSession session = RefractionSession.getInstance();
		String models = session.directory( MODEL_FOLDER );
		File folder = new File( models, SOLUTION_FOLDER );
		folder.mkdirs();
		return folder.getPath() + File.separator;
	}

	//--------------------------------------------------------------------------
	// the zones of the open project's solution, read when the project changed
	//--------------------------------------------------------------------------
	public synchronized DelayTimeData getCurrent()
	{
		RefractionSession session = RefractionSession.getInstance();
		String project = session.getProjectPath();
		if( project == null )
		{
			if( currentProject != null ) current = new DelayTimeData();
			currentProject = null;
			return current;
		}
		if( !project.equals( currentProject ) )
		{
			currentProject = project;
			zonesChosen = false;
			current = new DelayTimeData();
			File zones = new File( new File( new File( project, MODEL_FOLDER ), SOLUTION_FOLDER ), ZONES_FILE );
			if( zones.isFile() ) current.load( zones.getPath() );
		}
		return current;
	}

	public DelayTimeData getDelayTimeData(){ return getCurrent(); }
	public DelayTimeData getLayerSet(){ return getCurrent(); }

	// zones chosen elsewhere (an imported solution): the next run keeps their branches
	public synchronized void setDelayTimeData( DelayTimeData data )
	{
		getCurrent();
		current = data == null ? new DelayTimeData() : data;
		zonesChosen = data != null && data.getCount() > 0;
	}

	public DelayTimeSolver lastSolve(){ return lastSolve; }

	//--------------------------------------------------------------------------
	// the flat-layer model of the solution: the layer velocities of its
	// first zone, and the thicknesses that the mean station delays of the
	// last run give
	//--------------------------------------------------------------------------
	public DelayTimeModel getDelayTimeModel()
	{
		DelayTimeModel model = new DelayTimeModel();
		DelayTimeData data = getCurrent();
		if( data.getCount() < 1 ) return model;
		double[] v = data.zone( 0 ).velocities;
		int layers = Math.min( v.length, model.velocities.length );
		if( layers < 2 ) return model;
		model.layerCount = layers - 1;
		for( int i = 0; i < layers; i++ ) model.velocities[i] = v[i];
		DelayTimeSolver solve = lastSolve;
		if( solve == null ) return model;
		double[] delays = new double[layers];
		for( int n = 1; n < layers; n++ )
		{
			double sum = 0.0;
			int count = 0;
			for( DelayTimeSolver.Station st : solve.receivers() )
			{
				if( st.delay.length <= n || st.delay[n] == DelayTimeSolver.NO_VALUE ) continue;
				sum += st.delay[n];
				count++;
			}
			delays[n] = count > 0 ? sum / count : DelayTimeSolver.NO_VALUE;
		}
		double[] h = DelayTimeSolver.thicknesses( java.util.Arrays.copyOf( v, layers ), delays );
		for( int i = 0; i < h.length; i++ ) model.thicknesses[i] = Double.isNaN( h[i] ) ? 0.0 : h[i];
		return model;
	}

	//--------------------------------------------------------------------------
	// solves the picks of the open project and stores the solution
	//--------------------------------------------------------------------------
	public void refresh()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if( !session.isOpen() ) return;
			DelayTimeSolver solver = collect( session );
			solver.layerCount = layerCount;
			solver.passes = passes;
			solver.rejectFactor = rejectFactor;
			solver.anisotropy = anisotropy;
			solver.mode = session.getDelayMode();
			DelayTimeData zones = getCurrent();
			if( zonesChosen && zones.getLayerCount() == layerCount - 1 ) solver.zones = zones;
			if( !solver.solve() )
			{
				RefractionSession.reportMissing( solver.message );
				return;
			}
			apply( session, solver );
			Messenger.broadcast( Messenger.Message.ColumnsModified, this, current );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// the picks of the project's trace table, with their stations
	//--------------------------------------------------------------------------
	public DelayTimeSolver collect( RefractionSession session ) throws Exception
	{
		TraceTable_Huge traces = session.getDataset().traceTable();
		Table_Abstract shotTable = session.shotTable();
		Table_Abstract receiverTable = session.receiverTable();
		int sx = traces.column_indexOfColumn( EnsembleHeaderDictionary.SOURCE_X );
		int sy = traces.column_indexOfColumn( EnsembleHeaderDictionary.SOURCE_Y );
		int rx = traces.column_indexOfColumn( EnsembleHeaderDictionary.RECEIVER_X );
		int ry = traces.column_indexOfColumn( EnsembleHeaderDictionary.RECEIVER_Y );
		int shotId = shotTable.column_count() > 0 ? traces.column_indexOfColumn( shotTable.column_name( 0 ) ) : -1;
		int receiverId = receiverTable.column_count() > 0 ? traces.column_indexOfColumn( receiverTable.column_name( 0 ) ) : -1;
		int pick = pickColumn( traces, session.getPickNumber() );
		try
		{
		if( sx < 0 || sy < 0 || rx < 0 || ry < 0 ) throw new Exception( "the trace table has no source and receiver coordinates" );
		if( shotId < 0 || receiverId < 0 ) throw new Exception( "the trace table has no shot and receiver ids" );
		if( pick < 0 ) throw new Exception( "the trace table has no pick column " + session.getPickNumber() );

		HashMap_Integer shotRows = session.getShotIndexMap();
		HashMap_Integer receiverRows = session.getReceiverIndexMap();
		int shotZ = elevationColumn == null ? -1 : shotTable.column_indexOfColumn( elevationColumn );
		int receiverZ = elevationColumn == null ? -1 : receiverTable.column_indexOfColumn( elevationColumn );
		int uphole = upholeColumn == null ? -1 : shotTable.column_indexOfColumn( upholeColumn );

		DelayTimeSolver solver = new DelayTimeSolver();
		for( long row = 0; row < traces.rowCount(); row++ )
		{
			double time = traces.getDouble( row, pick );
			if( !( time > 0.0 ) ) continue;
			int s = traces.getInt( row, shotId ), r = traces.getInt( row, receiverId );
			if( solver.shot( s ) == null )
			{
				int tableRow = shotRows.containsKey( s ) ? shotRows.get( s ) : -1;
				double z = shotZ >= 0 && tableRow >= 0 ? shotTable.getDouble( tableRow, shotZ ) : 0.0;
				double u = uphole >= 0 && tableRow >= 0 ? shotTable.getDouble( tableRow, uphole ) : Double.NaN;
				solver.addShot( s, traces.getDouble( row, sx ), traces.getDouble( row, sy ), z, u );
			}
			if( solver.receiver( r ) == null )
			{
				int tableRow = receiverRows.containsKey( r ) ? receiverRows.get( r ) : -1;
				double z = receiverZ >= 0 && tableRow >= 0 ? receiverTable.getDouble( tableRow, receiverZ ) : 0.0;
				solver.addReceiver( r, traces.getDouble( row, rx ), traces.getDouble( row, ry ), z );
			}
			solver.addPick( s, r, time );
		}
		return solver;
		}
		finally
		{
			traces.close();
		}
	}

	// the n-th (1-based) Float column of the trace table: the pick columns
	protected static int pickColumn( TraceTable_Huge traces, int pickNumber )
	{
		int n = 0;
		for( int c = 0; c < traces.column_count(); c++ )
		{
			if( traces.column_type( c ) != DataType.Float ) continue;
			if( ++n == pickNumber ) return c;
		}
		return -1;
	}

	//--------------------------------------------------------------------------
	// the solution into the station tables and the solution folder
	//--------------------------------------------------------------------------
	public void apply( RefractionSession session, DelayTimeSolver solver ) throws Exception
	{
		int layers = solver.velocities.length;
		writeStations( session.shotTable(), session.getShotIndexMap(), solver.shots(), layers );
		writeStations( session.receiverTable(), session.getReceiverIndexMap(), solver.receivers(), layers );
		String metadata = session.getProjectPath() + ProjectCreator.metadataSubdirectory();
		session.shotTable().saveToPath( metadata );
		session.receiverTable().saveToPath( metadata );

		String folder = solutionFolder();
		DelayTimeData data = solver.createData();
		data.save( folder + ZONES_FILE );
		writeResults( folder, SHOT_RESULTS, solver.shots(), layers );
		writeResults( folder, RECEIVER_RESULTS, solver.receivers(), layers );
		writePicks( session, folder, solver );

		synchronized( this )
		{
			current = data;
			zonesChosen = false;
			lastSolve = solver;
		}
		if( session.getHistory() != null )
		{
			StringBuilder line = new StringBuilder( "delay-time solution:" );
			for( int n = 0; n < layers; n++ ) line.append( " v" ).append( n ).append( '=' ).append( Math.round( solver.velocities[n] ) );
			session.getHistory().addWithTime( line.toString() );
			session.getHistory().save();
		}
	}

	// the results of the stations into the rows of their table (the id is column 0)
	protected static void writeStations( Table_Abstract table, HashMap_Integer rows, ArrayList<DelayTimeSolver.Station> stations, int layers )
	{
		int[][] columns = resultColumns( table, layers );
		for( DelayTimeSolver.Station st : stations )
		{
			if( !rows.containsKey( st.id ) ) continue;
			putResults( table, rows.get( st.id ), columns, st, layers );
		}
	}

	// columns Vel0, then per refractor Vel, DT, Elev, DtAnisAz, DtAnisMag, Error, Count
	protected static int[][] resultColumns( Table_Abstract table, int layers )
	{
		int[][] c = new int[layers][7];
		c[0][0] = table.column_append( Pecos.getColNameVel( 0 ), DataType.Double );
		for( int n = 1; n < layers; n++ )
		{
			c[n][0] = table.column_append( Pecos.getColNameVel( n ), DataType.Double );
			c[n][1] = table.column_append( Pecos.getColNameDT( n ), DataType.Double );
			c[n][2] = table.column_append( Pecos.getColNameElev( n ), DataType.Double );
			c[n][3] = table.column_append( Pecos.getColNameDtAnisAz( n ), DataType.Double );
			c[n][4] = table.column_append( Pecos.getColNameDtAnisMag( n ), DataType.Double );
			c[n][5] = table.column_append( Pecos.getColNameError( n ), DataType.Double );
			c[n][6] = table.column_append( Pecos.getColNameCount( n ), DataType.Double );
		}
		return c;
	}

	protected static void putResults( Table_Abstract table, int row, int[][] c, DelayTimeSolver.Station st, int layers )
	{
		table.putDouble( row, c[0][0], st.velocity[0] );
		for( int n = 1; n < layers; n++ )
		{
			table.putDouble( row, c[n][0], st.velocity[n] );
			table.putDouble( row, c[n][1], st.delay[n] );
			table.putDouble( row, c[n][2], st.elevation[n] );
			table.putDouble( row, c[n][3], st.anisotropyAzimuth[n] );
			table.putDouble( row, c[n][4], st.anisotropyMagnitude[n] );
			table.putDouble( row, c[n][5], st.error[n] );
			table.putDouble( row, c[n][6], st.count[n] );
		}
	}

	// a table of the stations (id, x, y, z and the results) in the solution folder
	protected static void writeResults( String folder, String name, ArrayList<DelayTimeSolver.Station> stations, int layers ) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName( name );
		int id = table.column_append( "id", DataType.Int );
		int x = table.column_append( "x", DataType.Double );
		int y = table.column_append( "y", DataType.Double );
		int z = table.column_append( "z", DataType.Double );
		int[][] columns = resultColumns( table, layers );
		for( DelayTimeSolver.Station st : stations )
		{
			int row = table.row_increment();
			table.putInt( row, id, st.id );
			table.putDouble( row, x, st.x );
			table.putDouble( row, y, st.y );
			table.putDouble( row, z, st.z );
			putResults( table, row, columns, st, layers );
		}
		table.saveToPath( folder );
	}

	//--------------------------------------------------------------------------
	// the picks as a trace table (line, time, offset, dead = rejected, bin
	// inline and crossline of the midpoint, shot, receiver, branch) and the
	// static fields of DelayTimeData that point at it; a line is a shot line
	// of the bin grid (the inline of the shot), numbered from 1
	//--------------------------------------------------------------------------
	protected static void writePicks( RefractionSession session, String folder, DelayTimeSolver solver ) throws Exception
	{
		Grid3D_Conversion grid = session.getGridConversion();
		ArrayList<DelayTimeSolver.Pick> picks = solver.picks();
		TreeSet<Integer> lines = new TreeSet<Integer>();
		for( DelayTimeSolver.Station st : solver.shots() )
		{
			grid.setWorldLocation( st.x, st.y );
			lines.add( grid.P );
		}
		ArrayList<Integer> lineList = new ArrayList<Integer>( lines );

		Table_Memory table = new Table_Memory();
		table.setName( PICKS_TABLE );
		int line = table.column_append( "line", DataType.Int );
		int time = table.column_append( "time", DataType.Float );
		int offset = table.column_append( "offset", DataType.Float );
		int dead = table.column_append( "dead", DataType.Int );
		int inline = table.column_append( Tools_Ensemble.INLINE, DataType.Int );
		int crossline = table.column_append( Tools_Ensemble.CROSSLINE, DataType.Int );
		int shot = table.column_append( "shot", DataType.Int );
		int receiver = table.column_append( "receiver", DataType.Int );
		int branch = table.column_append( "branch", DataType.Int );
		for( DelayTimeSolver.Pick p : picks )
		{
			int row = table.row_increment();
			grid.setWorldLocation( p.shot.x, p.shot.y );
			table.putInt( row, line, 1 + lineList.indexOf( grid.P ) );
			table.putFloat( row, time, (float) p.time );
			table.putFloat( row, offset, (float) p.offset );
			table.putInt( row, dead, p.rejected ? 1 : 0 );
			grid.setWorldLocation( p.midX, p.midY );
			table.putInt( row, inline, grid.P );
			table.putInt( row, crossline, grid.Q );
			table.putInt( row, shot, p.shot.id );
			table.putInt( row, receiver, p.receiver.id );
			table.putInt( row, branch, p.branch );
		}
		TraceTable_Huge traceTable = new TraceTable_Huge( folder, PICKS_TABLE, table, 4 );
		traceTable.appendTable( table );
		traceTable.finishedAppending( null );

		DelayTimeData.picks = traceTable;
		DelayTimeData.lineCount = lineList.size();
		DelayTimeData.lineColumn = line;
		DelayTimeData.timeColumn = time;
		DelayTimeData.offsetColumn = offset;
		DelayTimeData.deadColumn = dead;
		DelayTimeData.inlineColumn = inline;
		DelayTimeData.crosslineColumn = crossline;
		DelayTimeData.workGrid = new PlotData( grid );
	}
}

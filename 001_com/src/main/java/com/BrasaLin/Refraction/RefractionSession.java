package com.BrasaLin.Refraction;

import java.io.File;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.BinIndexer;
import com.BrasaLin.Math.LatticeGrid;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

//------------------------------------------------------------------------------
// The open refraction statics project: its folder under the statics projects
// folder, its shot, receiver and trace tables, parameters, history, database
// and bin grid. One session exists at all times; a project is opened in it.
// The project's parts are where ProjectCreator writes them.
//------------------------------------------------------------------------------
public class RefractionSession extends RefractionContext implements Project, Session3
{
	/** the session's own files in a project folder */
	public static final String HISTORY_FILE = "history.txt";
	public static final String DATABASE_FILE = "database";

	protected static RefractionSession instance = null;
	protected static final RefractionSession[] sessions = new RefractionSession[1];
	protected static final String[] cachedTaskData = new String[0];
	protected static String lastError = "";
	protected static String marker = "";
	protected static String statusText = "";

	protected String projectName = null;
	protected String projectPath = null;
	protected ParameterTree parameters = new ParameterTree();
	protected History history = null;
	protected Table_Abstract shotTable = new Table_Memory();
	protected Table_Abstract receiverTable = new Table_Memory();
	protected HashMap_Integer shotIndex = new HashMap_Integer();
	protected HashMap_Integer receiverIndex = new HashMap_Integer();
	protected TraceTable_Huge_Wrapper traceTableWrapper = null;
	protected DatabaseConnection database = null;
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();
	protected BinIndexer binIndexer = null;
	protected boolean modified = false;
	protected boolean needsRefresh = false;
	protected boolean unitsFeet = false;
	protected boolean applyPolarity = false;

	//--------------------------------------------------------------------------
	// the session (always there; isOpen() tells whether a project is open)
	//--------------------------------------------------------------------------
	public static synchronized RefractionSession getInstance()
	{
		if( instance == null )
		{
			instance = new RefractionSession();
			sessions[0] = instance;
		}
		return instance;
	}

	public static RefractionSession instance(){ return getInstance(); }
	public static RefractionSession current(){ return getInstance(); }
	public static RefractionSession getCurrent(){ return getInstance(); }
	public static RefractionSession getSession(){ return getInstance(); }
	public static RefractionSession currentSession(){ return getInstance(); }
	public static RefractionSession activeSession(){ return getInstance(); }
	public static RefractionSession getActiveSession(){ return getInstance(); }
	public static RefractionSession getActive(){ return getInstance(); }
	public static RefractionSession active(){ return getInstance(); }
	public static RefractionSession singleton(){ return getInstance(); }
	public static RefractionSession shared(){ return getInstance(); }
	public static RefractionSession peekInstance(){ return getInstance(); }

	/** the sessions of this program (the one session) */
	public static RefractionSession[] getInstances(){ getInstance(); return sessions; }
	public static RefractionSession[] flags(){ return getInstances(); }
	public static RefractionSession[] getContext(){ return getInstances(); }
	public static RefractionSession[] getSharedState(){ return getInstances(); }
	public static String[] getCachedTaskData(){ return cachedTaskData; }

	//--------------------------------------------------------------------------
	// status and messages of the running program
	//--------------------------------------------------------------------------
	public static String getLastError(){ return lastError; }
	public static void setStatusText( String text ){ statusText = text == null ? "" : text; System.out.println( statusText ); }
	public static void setMessage( String text ){ setStatusText( text ); }
	public static void report( String text ){ setStatusText( text ); }
	public static void log( String text ){ setStatusText( text ); }
	public static void debug( String text ){ setStatusText( text ); }
	public static void trace( String text ){ setStatusText( text ); }
	public static void reportCancelled( String text ){ setStatusText( text ); }
	public static void reportMissing( String text ){ lastError = text == null ? "" : text; setStatusText( lastError ); }
	public static String getStatusText(){ return statusText; }

	/** a name that marks the current step of a run */
	public static void setKey( String value ){ marker = value == null ? "" : value; }
	public static void setCurrentMarker( String value ){ setKey( value ); }
	public static void setCurrent( String value ){ setKey( value ); }
	public static void reset( String value ){ setKey( value ); }
	public static String getCurrentMarker(){ return marker; }

	//--------------------------------------------------------------------------
	// the folder of the open project (ends with a separator); null when none
	//--------------------------------------------------------------------------
	public static String getProjectFolder(){ return getInstance().projectPath; }

	//--------------------------------------------------------------------------
	protected RefractionSession()
	{
	}

	//--------------------------------------------------------------------------
	// Opens a project: a folder path, or the name of a folder under the
	// statics projects folder. The project open before is closed.
	//--------------------------------------------------------------------------
	public void open( String nameOrPath ) throws Exception
	{
		File folder = new File( nameOrPath );
		if( !folder.isDirectory() ) folder = new File( SharedApplicationData.staticsProjectPath(), nameOrPath );
		if( !folder.isDirectory() ) throw new Exception( "no project folder: " + folder );
		closeProject();
		projectName = folder.getName();
		projectPath = folder.getPath() + File.separator;

		String parameterPath = projectPath + ProjectCreator.parameterFileName();
		parameters = new ParameterTree();
		if( new File( parameterPath ).isFile() ) parameters.read( parameterPath );
		history = new History( projectPath + HISTORY_FILE );

		String gridPath = projectPath + ProjectCreator.gridFileName();
		gridConversion = new Grid3D_Conversion();
		if( new File( gridPath ).isFile() ) gridConversion.load( gridPath );

		refreshTables();
		String tracePath = Tools_FileSystem.confirmSubDirectoryExists( projectPath, ProjectCreator.traceTableSubdirectory() );
		traceTableWrapper = new TraceTable_Huge_Wrapper( tracePath );
		modified = false;
	}

	public void selectProject( String nameOrPath ) throws Exception { open( nameOrPath ); }

	//--------------------------------------------------------------------------
	// reads the shot and receiver tables and indexes them by id
	//--------------------------------------------------------------------------
	public void refreshTables() throws Exception
	{
		String metaPath = projectPath + ProjectCreator.metadataSubdirectory();
		Table_Abstract shots = Table_Memory.readTable( metaPath, ProjectCreator.shotTableName() );
		Table_Abstract receivers = Table_Memory.readTable( metaPath, ProjectCreator.receiverTableName() );
		shotTable = shots != null ? shots : new Table_Memory();
		receiverTable = receivers != null ? receivers : new Table_Memory();
		shotIndex = shotTable.createMapID();
		receiverIndex = receiverTable.createMapID();
	}

	//--------------------------------------------------------------------------
	public void closeProject()
	{
		try
		{
			if( history != null ) history.save();
			if( database != null ) database.close();
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		database = null;
		traceTableWrapper = null;
		history = null;
		projectName = null;
		projectPath = null;
		shotTable = new Table_Memory();
		receiverTable = new Table_Memory();
		shotIndex = new HashMap_Integer();
		receiverIndex = new HashMap_Integer();
		binIndexer = null;
	}

	//--------------------------------------------------------------------------
	// the project
	//--------------------------------------------------------------------------
	public boolean isOpen(){ return projectPath != null; }
	public boolean isActive(){ return isOpen(); }
	public String projectName(){ return projectName; }
	public String getProjectName(){ return projectName; }
	public String getCurrentProjectName(){ return projectName; }
	public String projectPath(){ return projectPath; }
	public String getProjectPath(){ return projectPath; }
	public String getProjectDirectory(){ return projectPath; }
	public String getProjectsDirectory(){ return SharedApplicationData.staticsProjectPath(); }

	// a sub-folder of the project, made when missing
	public String directory( String name ){ return Tools_FileSystem.confirmSubDirectoryExists( projectPath, name ); }

	public ParameterTree parameters(){ return parameters; }
	public ParameterTree getParameters(){ return parameters; }
	public ParameterTree projectParameters(){ return parameters; }
	public ParameterTree settings(){ return parameters; }
	public boolean hasParameter( String key )
	{
		return parameters.double_exists( key ) || parameters.int_exists( key ) || parameters.bool_exists( key )
			|| parameters.string_exists( key ) || parameters.long_exists( key );
	}

	// saves the parameters and the history
	public void persist() throws Exception
	{
		if( !isOpen() ) return;
		parameters.save( projectPath + ProjectCreator.parameterFileName() );
		if( history != null ) history.save();
		modified = false;
	}

	public History getHistory(){ return history; }
	public RefractionSession getProject(){ return this; }
	public RefractionSession project(){ return this; }
	public RefractionSession getDocument(){ return this; }

	public void setModified( boolean value ){ modified = value; }
	public boolean isModified(){ return modified; }
	public void setNeedsRefresh( boolean value ){ needsRefresh = value; }
	public boolean units_feet(){ return unitsFeet; }

	//--------------------------------------------------------------------------
	// tables
	//--------------------------------------------------------------------------
	public Table_Abstract shotTable(){ return shotTable; }
	public Table_Abstract getShotTable(){ return shotTable; }
	public Table_Abstract receiverTable(){ return receiverTable; }
	public Table_Abstract getRecTable(){ return receiverTable; }
	public Table_Abstract getReceiverTable(){ return receiverTable; }
	public HashMap_Integer shotIndex(){ return shotIndex; }
	public HashMap_Integer getShotIndex(){ return shotIndex; }
	public HashMap_Integer getShotIndexMap(){ return shotIndex; }
	public HashMap_Integer receiverIndex(){ return receiverIndex; }
	public HashMap_Integer getReceiverIndex(){ return receiverIndex; }
	public HashMap_Integer getReceiverIndexMap(){ return receiverIndex; }

	public TraceTable_Huge_Wrapper traceData(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper traceTableWrapper(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper getTraceTableWrapper(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper getTraceData(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper getDataset(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper getDataSet(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper getSeismicData(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper getCurrentProject(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper traceSession(){ return traceTableWrapper; }

	// writes a table into the project folder under a name
	public TableWriter getTableWriter(){ return new TableWriter(); }

	public class TableWriter
	{
		public void write( Table_Abstract table, String name ) throws Exception
		{
			table.setName( name );
			table.saveToPath( projectPath + ProjectCreator.metadataSubdirectory() );
		}
	}

	//--------------------------------------------------------------------------
	// the project's database, opened when first asked for
	//--------------------------------------------------------------------------
	public DatabaseConnection getDatabase()
	{
		try
		{
			if( database == null && isOpen() ) database = JdbcHelper.openDefaultDatabase( false, projectPath + DATABASE_FILE );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		return database;
	}

	public DatabaseConnection database(){ return getDatabase(); }
	public DatabaseConnection getDatabaseConnection(){ return getDatabase(); }
	public DatabaseConnection getActiveDatabase(){ return getDatabase(); }
	public DatabaseConnection getDefaultConnection(){ return getDatabase(); }
	public DatabaseConnection getConnection(){ return getDatabase(); }

	//--------------------------------------------------------------------------
	// the bin grid
	//--------------------------------------------------------------------------
	public Grid3D_Conversion gridConversion(){ return gridConversion; }
	public Grid3D_Conversion getGridConversion(){ return gridConversion; }
	public Grid3D_Conversion getGrid3D(){ return gridConversion; }
	public Grid3D_Conversion grid3D(){ return gridConversion; }
	public Grid3D_Conversion getWorkingGeometry(){ return gridConversion; }
	public Grid3D_Conversion gridLocator(){ return gridConversion; }

	public BinIndexer getBinIndexer(){ return binIndexer; }
	public BinIndexer binIndexer(){ return binIndexer; }
	public BinIndexer getIndexer(){ return binIndexer; }
	public void setIndexer( BinIndexer indexer ){ binIndexer = indexer; }
	public void setGrid( LatticeGrid grid ){ binIndexer = grid; }
	public boolean isIndexed(){ return binIndexer != null; }
	public boolean hasGridDefinition(){ return isOpen() && new File( projectPath + ProjectCreator.gridFileName() ).isFile(); }

	// traces take the polarity of their station's scalars when asked
	public boolean isApplyPolarity(){ return applyPolarity; }

	//--------------------------------------------------------------------------
	public static void refresh()
	{
		try{ if( getInstance().isOpen() ) getInstance().refreshTables(); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	public static boolean isEstimateFX(){ return false; }

	//--------------------------------------------------------------------------
	// the other names of the session
	//--------------------------------------------------------------------------
	@Override
	public boolean allowsPicking(){ return isOpen(); }

	// --- actions (step 4): jobs run on the project, a project opened on its own, shot gathers
	protected boolean readOnly = false;
	protected String compressedTraceProject = null;   // the project whose compressed trace file was looked for
	protected String compressedTracePath = null;      // that file; null when the project has none

	//--------------------------------------------------------------------------
	// A session of its own on a project (not the program's session), e.g. to
	// export the project; readOnly: save() leaves its files as they are.
	//--------------------------------------------------------------------------
	public RefractionSession( String nameOrPath, boolean readOnly ) throws Exception
	{
		this.readOnly = readOnly;
		open( nameOrPath );
	}

	public void save() throws Exception { if( !readOnly ) persist(); }
	public History history(){ return history; }

	//--------------------------------------------------------------------------
	// Runs one job with an ActionRunner (behind a progress dialog when there
	// is a display); true when it succeeded.
	//--------------------------------------------------------------------------
	public boolean run( com.BrasaLin.Action.ActionBase action )
	{
		if( action == null ) return false;
		com.BrasaLin.Action.ActionManager queue = new com.BrasaLin.Action.ActionManager();
		queue.add( action );
		return new com.BrasaLin.Windows.Action.ActionRunner( queue ).succeeded;
	}

	public boolean execute( com.BrasaLin.Action.ActionBase action ){ return run( action ); }
	public boolean exportTable( com.BrasaLin.Action.ActionBase action ){ return run( action ); }
	public boolean runAction( com.BrasaLin.Action.ActionBase action ){ return run( action ); }

	//--------------------------------------------------------------------------
	// Lets go of the trace table and the database, so that their files can be
	// replaced; reloadTraces (or getTraceTable) opens the trace table again.
	//--------------------------------------------------------------------------
	public void reset()
	{
		try
		{
			if( traceTableWrapper != null ) traceTableWrapper.traceTable().close();
			if( database != null ) database.close();
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		traceTableWrapper = null;
		database = null;
		compressedTraceProject = null;
	}

	//--------------------------------------------------------------------------
	// reads the shot and receiver tables and opens the trace table again
	//--------------------------------------------------------------------------
	public void reloadTraces()
	{
		try
		{
			if( !isOpen() ) return;
			refreshTables();
			String tracePath = Tools_FileSystem.confirmSubDirectoryExists( projectPath, ProjectCreator.traceTableSubdirectory() );
			traceTableWrapper = new TraceTable_Huge_Wrapper( tracePath );
			compressedTraceProject = null;
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// the project's trace table, opened again when it was let go
	public com.SoldeBex.Data.TraceTable.Huge.ITraceTable getTraceTable()
	{
		if( traceTableWrapper == null && isOpen() ) reloadTraces();
		return traceTableWrapper == null ? null : traceTableWrapper.traceTable();
	}

	//--------------------------------------------------------------------------
	// The traces of a shot: the trace-table rows whose shot id (the shot
	// table's first column) is the shot, with their headers; withData also
	// reads their samples. The ensemble's traces are replaced.
	//--------------------------------------------------------------------------
	public void ensemble_Shot( com.SoldeBex.Ensemble.Ensemble ensemble, int shot, boolean withData )
	{
		try
		{
			ensemble.clearTraces( false );
			if( traceTableWrapper == null || shotTable.column_count() == 0 ) return;
			traceTableWrapper.populateEnsemble( ensemble, shotTable.column_name( 0 ), shot, shot );
			if( withData ) loadTraceData( ensemble );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	// Reads the samples of traces that carry their trace-table row: the
	// project's compressed trace file holds them in row order. Nothing is
	// read when the project has no such file.
	//--------------------------------------------------------------------------
	public void loadTraceData( com.SoldeBex.Ensemble.Ensemble ensemble )
	{
		String path = compressedTraceFile();
		if( path == null ) return;
		com.SoldeBex.Seismic.CompressedSeismicFile file = new com.SoldeBex.Seismic.CompressedSeismicFile();
		file.setFileName( path );
		int rowEntry = ensemble.dictionary().getEntryIndex( com.SoldeBex.Data.TraceTable.Huge.ITraceTable.ROW_CATEGORY,
				com.SoldeBex.Data.TraceTable.Huge.ITraceTable.ROW_ENTRY );
		file.readTraces( ensemble, rowEntry );
	}

	//--------------------------------------------------------------------------
	// the compressed trace file in the project folder or one of its
	// sub-folders (found by its header), looked for once per project
	//--------------------------------------------------------------------------
	protected String compressedTraceFile()
	{
		if( !isOpen() ) return null;
		if( projectPath.equals( compressedTraceProject ) ) return compressedTracePath;
		compressedTraceProject = projectPath;
		compressedTracePath = null;
		java.util.ArrayList<String> candidates = Tools_FileSystem.files( projectPath, true, false );
		for( String folder : Tools_FileSystem.subdirectories( projectPath, true ) ) candidates.addAll( Tools_FileSystem.files( folder, true, false ) );
		for( String candidate : candidates )
		{
			com.SoldeBex.Seismic.CompressedSeismicFile file = new com.SoldeBex.Seismic.CompressedSeismicFile();
			file.setFileName( candidate );
			if( file.isFileOK() )
			{
				compressedTracePath = candidate;
				break;
			}
		}
		return compressedTracePath;
	}
}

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
		try
		{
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
			buildGrid();
			modified = false;
		}
		catch( Exception e )
		{
			// a folder that is no project leaves the session closed
			history = null;
			closeProject();
			throw e;
		}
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
			if( traceTableWrapper != null ) traceTableWrapper.traceTable().close();
			for( DatabaseConnection connection : projectDatabases.values() ) if( connection != null ) connection.close();
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		projectDatabases.clear();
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
		echoData = null;
	}

	// the surveys the Echos wizards record for the open project (made when first needed)
	protected com.BrasaLin.Windows.Echos.SeisProjectData echoData = null;
	public com.BrasaLin.Windows.Echos.SeisProjectData echoData()
	{
		if( echoData == null ) echoData = new com.BrasaLin.Windows.Echos.SeisProjectData();
		return echoData;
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
	// the bin grid along the line, as the SEG-Y import builds it after an import
	public void buildGrid()
	{
		computeGridParameters();
		LatticeGrid grid = new LatticeGrid();
		grid.setOrigin( gridOrigin.x, gridOrigin.y );
		grid.setAngle( gridRotation );
		grid.setSpacing( gridSpacingX );
		setGrid( grid );
	}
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

	// --- actions: jobs run on the project, a project opened on its own, shot gathers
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

	// --- window kit: the settings of the interactive views (Windows.Shared.SettingsDialog)
	protected boolean viewsEnabled = true;
	protected boolean valuesLocked = false;
	protected double minimumValue = 0.0;
	protected double maximumValue = 10000.0;
	protected boolean angleEnabled = false;
	protected double minimumAngle = 0.0;
	protected double maximumAngle = 0.25 * Math.PI;
	protected com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence sequenceWorker = null;

	// the processing sequence the interactive views run on their gathers
	public com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence getSequenceWorker()
	{
		if( sequenceWorker == null ) sequenceWorker = new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence( com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Interactive );
		return sequenceWorker;
	}

	// the views process their gathers; values kept within [min, max] when locked; azimuths (radians) within [min, max] when the angle range is on
	public boolean isEnabled(){ return viewsEnabled; }
	public void setEnabled( boolean value ){ viewsEnabled = value; }
	public boolean isLocked(){ return valuesLocked; }
	public void setLocked( boolean value ){ valuesLocked = value; }
	public double getMinValue(){ return minimumValue; }
	public void setMinValue( double value ){ minimumValue = value; }
	public double getMaxValue(){ return maximumValue; }
	public void setMaxValue( double value ){ maximumValue = value; }
	public boolean isAngleEnabled(){ return angleEnabled; }
	public void setAngleEnabled( boolean value ){ angleEnabled = value; }
	public double getMinAngle(){ return minimumAngle; }
	public void setMinAngle( double radians ){ minimumAngle = radians; }
	public double getMaxAngle(){ return maximumAngle; }
	public void setMaxAngle( double radians ){ maximumAngle = radians; }

	// the views read their gathers again with the settings
	public void update(){ com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ReloadAllGathers, this, null ); }

	// --- refraction models: delay-time settings and solution, GLI control points, interactive picks, FWI
	public static final String DELAY_MODE_KEY = "DelayTime.DelayMode";
	public static final String REFERENCE_TYPE_KEY = "DelayTime.ReferenceType";
	public static final String REFERENCE_VALUE_KEY = "DelayTime.ReferenceValue";
	public static final String PICK_NUMBER_KEY = "DelayTime.PickNumber";
	public static final String GLI_COUNT_KEY = "GLI.RefractorCount";
	public static final String FWI_FOLDER = "FWI";

	protected String refractionModelsProject = null;   // the project the models below belong to
	protected com.BrasaLin.Refraction.GLI.GliPointLayer gliPoints = null;
	protected java.util.ArrayList<com.BrasaLin.Refraction.GLI.GliHelper> gliModels = new java.util.ArrayList<com.BrasaLin.Refraction.GLI.GliHelper>();
	protected com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel pickModel = null;
	protected com.BrasaLin.Refraction.HybridGLI.HybridGLIModel hybridModel = null;
	protected com.BrasaLin.Refraction.FWI.FwiModel fwiModel = null;

	// the models start anew when another project is open
	protected void checkRefractionModels()
	{
		String project = projectPath == null ? "" : projectPath;
		if( project.equals( refractionModelsProject ) ) return;
		refractionModelsProject = project;
		gliPoints = new com.BrasaLin.Refraction.GLI.GliPointLayer();
		gliModels.clear();
		pickModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel();
		hybridModel = new com.BrasaLin.Refraction.HybridGLI.HybridGLIModel( projectPath );
		fwiModel = null;
	}

	// stores the project parameters after a setting changed
	protected void storeSetting()
	{
		try{ persist(); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// the delay-time solution and its run
	public static com.BrasaLin.Refraction.DelayTime.DelayTimeManager getModel(){ return com.BrasaLin.Refraction.DelayTime.DelayTimeManager.getInstance(); }
	public com.BrasaLin.Refraction.DelayTime.DelayTimeManager getDelayTimes(){ return getModel(); }
	public com.BrasaLin.Refraction.DelayTime.DelayTimeManager getDelayTimeSettings(){ return getModel(); }
	public static com.BrasaLin.Refraction.DelayTime.DelayTimeModel getDelayTimeModel(){ return getModel().getDelayTimeModel(); }

	public com.BrasaLin.Refraction.DelayTime.DelayModeSet.DelayMode getDelayMode()
	{
		return com.BrasaLin.Refraction.DelayTime.DelayModeSet.fromIndex( parameters.int_get( DELAY_MODE_KEY, 0 ) );
	}

	public void setDelayMode( com.BrasaLin.Refraction.DelayTime.DelayModeSet.DelayMode mode )
	{
		parameters.int_put( DELAY_MODE_KEY, com.BrasaLin.Refraction.DelayTime.DelayModeSet.indexOf( mode ) );
		storeSetting();
	}

	public com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.ReferenceType getReferenceType()
	{
		return com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.fromIndex( parameters.int_get( REFERENCE_TYPE_KEY, 0 ) );
	}

	public void setReferenceType( com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.ReferenceType type )
	{
		parameters.int_put( REFERENCE_TYPE_KEY, com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.indexOf( type ) );
		storeSetting();
	}

	public double getReferenceValue(){ return parameters.double_get( REFERENCE_VALUE_KEY, 5000.0 ); }

	public void setReferenceValue( double value )
	{
		parameters.double_put( REFERENCE_VALUE_KEY, value );
		storeSetting();
	}

	// the pick column (1..11) the delay-time run reads
	public int getPickNumber(){ return Math.max( 1, Math.min( 11, parameters.int_get( PICK_NUMBER_KEY, 1 ) ) ); }

	public void setPickNumber( int number )
	{
		parameters.int_put( PICK_NUMBER_KEY, Math.max( 1, Math.min( 11, number ) ) );
		storeSetting();
	}

	// GLI: the control points, the refractor count of their fits, the fits, the named models
	public com.BrasaLin.Refraction.GLI.GliPointLayer gliPointLayer(){ checkRefractionModels(); return gliPoints; }
	public int getCount(){ return Math.max( 1, Math.min( 10, parameters.int_get( GLI_COUNT_KEY, 1 ) ) ); }

	public void setCount( int count )
	{
		parameters.int_put( GLI_COUNT_KEY, Math.max( 1, Math.min( 10, count ) ) );
		storeSetting();
	}

	public java.util.ArrayList<com.BrasaLin.Refraction.GLI.GliHelper.Fit> getResults(){ return gliPointLayer().results(); }

	// a named GLI model: the fits of the control points, written to the project's GLI folder
	public void add( com.BrasaLin.Refraction.GLI.GliHelper helper )
	{
		try
		{
			checkRefractionModels();
			helper.store( gliPoints, directory( com.BrasaLin.Refraction.GLI.GliHelper.FOLDER ) );
			gliModels.add( helper );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	public java.util.ArrayList<com.BrasaLin.Refraction.GLI.GliHelper> gliModels(){ checkRefractionModels(); return gliModels; }
	public com.BrasaLin.Refraction.HybridGLI.HybridGLIModel getHybridGLI(){ checkRefractionModels(); return hybridModel; }

	// the picks of the interactive tomography
	public com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel getPickModel(){ checkRefractionModels(); return pickModel; }

	// FWI: the folder of the results, the result shown, and the tomography grid of its velocities
	public String fwiDirectory(){ return directory( FWI_FOLDER ); }
	public com.BrasaLin.Refraction.FWI.FwiModel fwiModel(){ checkRefractionModels(); return fwiModel; }
	public void setFwiModel( com.BrasaLin.Refraction.FWI.FwiModel model ){ checkRefractionModels(); fwiModel = model; }
	public com.BrasaLin.Refraction.Tomography.TomographyGrid tomographyGrid(){ return fwiModel() == null ? null : fwiModel.tomographyGrid(); }
	public com.BrasaLin.Refraction.Tomography.TomographyGrid getTomographyGrid(){ return tomographyGrid(); }

	// --- actions: the offset ranges RangePickAction sorts the traces into
	protected double rangeMinimum = 5000.0;
	protected double rangeMaximum = 30000.0;
	protected double rangeIncrement = 1000.0;

	public void setRanges( double minimum, double maximum, double increment )
	{
		rangeMinimum = minimum;
		rangeMaximum = maximum;
		rangeIncrement = increment;
	}

	public double getRangeMinimum(){ return rangeMinimum; }
	public double getRangeMaximum(){ return rangeMaximum; }
	public double getRangeIncrement(){ return rangeIncrement; }

	// --- ensemble workers: the session as the processing sequences see it
	/** the category of the header entries processor() computes */
	public static final String MODEL_CATEGORY = "MODELS";
	/** the project sub-folder of the stacked sections */
	public static final String STACK_DIRECTORY = "Stack";
	/** the project parameters of the picking modes */
	public static final String ADVANCED_KEY = "AdvancedPicking";
	public static final String PARTIAL_KEY = "PartialPicking";

	protected final MoveoutTrend moveoutTrend = new MoveoutTrend();
	protected final EnsembleProcessor processor = new EnsembleProcessor();

	//--------------------------------------------------------------------------
	// The moveout trend of the project: a time (ms) per offset, linear between
	// its points and constant beyond the first and last. apply moves each
	// trace's first sample time by the trend at its offset (back by it with
	// remove), so that an event that follows the trend lines up at 0.
	//--------------------------------------------------------------------------
	public static class MoveoutTrend
	{
		protected double[] offsets = new double[0];
		protected double[] times = new double[0];

		// the points, in increasing offset; tells the program the trend changed
		public void setPoints( double[] offsets, double[] times )
		{
			int n = Math.min( offsets.length, times.length );
			Integer[] order = new Integer[n];
			for( int i = 0; i < n; i++ ) order[i] = i;
			java.util.Arrays.sort( order, ( a, b ) -> Double.compare( offsets[a], offsets[b] ) );
			this.offsets = new double[n];
			this.times = new double[n];
			for( int i = 0; i < n; i++ )
			{
				this.offsets[i] = offsets[order[i]];
				this.times[i] = times[order[i]];
			}
			com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.MoveoutTrendModified, this, null );
		}

		public boolean isDefined(){ return offsets.length > 0; }

		public double timeAt( double offset )
		{
			int n = offsets.length;
			if( n == 0 ) return 0.0;
			if( offset <= offsets[0] ) return times[0];
			if( offset >= offsets[n - 1] ) return times[n - 1];
			int i = 1;
			while( offsets[i] < offset ) i++;
			double f = ( offset - offsets[i - 1] ) / ( offsets[i] - offsets[i - 1] );
			return times[i - 1] + f * ( times[i] - times[i - 1] );
		}

		// false when the trend is empty or the ensemble has no offsets
		public boolean apply( com.SoldeBex.Ensemble.Ensemble ensemble, boolean remove )
		{
			if( !isDefined() ) return false;
			com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
			int entry = d.getEntryIndex( com.SoldeBex.Ensemble.EnsembleHeaderDictionary.GEOMETRY, com.SoldeBex.Ensemble.EnsembleHeaderDictionary.OFFSET );
			if( entry < 0 && com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset( ensemble ) )
				entry = d.getEntryIndex( com.SoldeBex.Ensemble.EnsembleHeaderDictionary.GEOMETRY, com.SoldeBex.Ensemble.EnsembleHeaderDictionary.OFFSET );
			if( entry < 0 ) return false;
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace( i );
				double shift = timeAt( Math.abs( trace.header().getDouble( entry ) ) );
				trace.data().addShiftToFirstSampleCoord( (float) ( remove ? -shift : shift ) );
			}
			return true;
		}
	}

	public MoveoutTrend getMoveoutTrend(){ return moveoutTrend; }

	//--------------------------------------------------------------------------
	// Computes a model's values for the traces of an ensemble: the header
	// (MODEL_CATEGORY, name) of each trace gets the sum of the shot table's and
	// the receiver table's column name at the trace's shot and receiver (the
	// ids in the trace headers named like the tables' first columns); a table
	// without that column adds 0. broadcast tells the program that the
	// columns were used.
	//--------------------------------------------------------------------------
	public class EnsembleProcessor
	{
		public void process( com.SoldeBex.Ensemble.Ensemble ensemble, String name, boolean broadcast )
		{
			try
			{
				int shotEntry = entryNamed( ensemble, shotTable.column_count() > 0 ? shotTable.column_name( 0 ) : null );
				int receiverEntry = entryNamed( ensemble, receiverTable.column_count() > 0 ? receiverTable.column_name( 0 ) : null );
				int shotColumn = shotTable.column_indexOfColumn( name );
				int receiverColumn = receiverTable.column_indexOfColumn( name );
				int out = ensemble.dictionary().addEntry( MODEL_CATEGORY, name, com.SoldeBex.Data.DataType.Double );
				for( int i = 0; i < ensemble.traceCount(); i++ )
				{
					com.SoldeBex.Data.Column_Abstract header = ensemble.trace( i ).header();
					double value = valueAt( shotTable, shotIndex, shotEntry, shotColumn, header )
						+ valueAt( receiverTable, receiverIndex, receiverEntry, receiverColumn, header );
					header.putDouble( out, value );
				}
				if( broadcast ) com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, name );
			}
			catch( Exception e ){ ExceptionMonitor.add( e ); }
		}

		public void compute( com.SoldeBex.Ensemble.Ensemble ensemble, String name, boolean broadcast ){ process( ensemble, name, broadcast ); }

		protected int entryNamed( com.SoldeBex.Ensemble.Ensemble ensemble, String name )
		{
			if( name == null ) return -1;
			com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
			for( int e = 0; e < d.entryCount(); e++ ) if( d.entryName( e ).equalsIgnoreCase( name ) ) return e;
			return -1;
		}

		protected double valueAt( Table_Abstract table, HashMap_Integer index, int idEntry, int column, com.SoldeBex.Data.Column_Abstract header )
		{
			if( idEntry < 0 || column < 0 || !index.containsKey( header.getInt( idEntry ) ) ) return 0.0;
			return table.getDouble( index.get( header.getInt( idEntry ) ), column );
		}
	}

	public EnsembleProcessor processor(){ return processor; }
	public EnsembleProcessor engines(){ return processor; }

	//--------------------------------------------------------------------------
	// the project's tables as the workers reach them
	//--------------------------------------------------------------------------
	public com.SoldeBex.Data.TraceTable.Huge.ITraceTable traceTable(){ return getTraceTable(); }
	public RefractionSession tables(){ return this; }
	public RefractionSession getColumnSource(){ return this; }
	public TraceTable_Huge_Wrapper getTraceSource(){ return traceTableWrapper; }
	public TraceTable_Huge_Wrapper sharedEnsemble(){ return traceTableWrapper; }

	// the columns of the shot table or the receiver table that the type names, else of both (each name once)
	public java.util.ArrayList<String> getColumns( String type )
	{
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		boolean receiversOnly = ProjectCreator.receiverTableName().equalsIgnoreCase( type );
		boolean shotsOnly = !receiversOnly && ProjectCreator.shotTableName().equalsIgnoreCase( type );
		if( !receiversOnly ) for( int c = 0; c < shotTable.column_count(); c++ ) if( !names.contains( shotTable.column_name( c ) ) ) names.add( shotTable.column_name( c ) );
		if( !shotsOnly ) for( int c = 0; c < receiverTable.column_count(); c++ ) if( !names.contains( receiverTable.column_name( c ) ) ) names.add( receiverTable.column_name( c ) );
		return names;
	}

	//--------------------------------------------------------------------------
	// the picking modes, kept in the project parameters
	//--------------------------------------------------------------------------
	public boolean isAdvanced(){ return parameters.bool_get( ADVANCED_KEY, false ); }
	public void setAdvanced( boolean value ){ parameters.bool_put( ADVANCED_KEY, value ); }
	public boolean isPartial(){ return parameters.bool_get( PARTIAL_KEY, false ); }
	public void setPartial( boolean value ){ parameters.bool_put( PARTIAL_KEY, value ); }

	// the shot and receiver tables read again when the project is open
	public void initialize()
	{
		try{ if( isOpen() ) refreshTables(); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	public void prepare(){ initialize(); }

	// a 3-D project: it has a bin grid
	public boolean isGridMode(){ return hasGridDefinition(); }

	// the stacked sections of the project; null when none is open
	public com.BrasaLin.Stack.StackModel stackModel()
	{
		if( !isOpen() ) return null;
		return new com.BrasaLin.Stack.StackModel( new com.BrasaLin.Stack.StackProject( directory( STACK_DIRECTORY ) ) );
	}

	// --- actions: the line of a 2-D project, for its LatticeGrid (SegyImportAction)
	/** the start of the line: the station furthest back along it, on the line */
	public java.awt.geom.Point2D.Double gridOrigin = new java.awt.geom.Point2D.Double();
	/** the direction of the line from the x axis, radians */
	public double gridRotation = 0.0;
	/** the bin spacing along the line: the bin grid's inline bin size */
	public double gridSpacingX = 0.0;

	//--------------------------------------------------------------------------
	// The line through the shots and receivers (their principal axis; x and
	// y are the station tables' second and third columns, as TableParser
	// lays them out) and the bin spacing along it.
	//--------------------------------------------------------------------------
	public void computeGridParameters()
	{
		double n = 0, sx = 0, sy = 0;
		for( Table_Abstract t : new Table_Abstract[]{ shotTable, receiverTable } )
		{
			if( t.column_count() < 3 ) continue;
			for( int r = 0; r < t.row_count(); r++ ){ n++; sx += t.getDouble( r, 1 ); sy += t.getDouble( r, 2 ); }
		}
		gridSpacingX = gridConversion.inlineBinSize();
		if( n == 0 ) return;
		double mx = sx / n, my = sy / n, sxx = 0, syy = 0, sxy = 0;
		for( Table_Abstract t : new Table_Abstract[]{ shotTable, receiverTable } )
		{
			if( t.column_count() < 3 ) continue;
			for( int r = 0; r < t.row_count(); r++ )
			{
				double dx = t.getDouble( r, 1 ) - mx, dy = t.getDouble( r, 2 ) - my;
				sxx += dx * dx; syy += dy * dy; sxy += dx * dy;
			}
		}
		gridRotation = 0.5 * Math.atan2( 2.0 * sxy, sxx - syy );
		double cos = Math.cos( gridRotation ), sin = Math.sin( gridRotation ), first = Double.MAX_VALUE;
		for( Table_Abstract t : new Table_Abstract[]{ shotTable, receiverTable } )
		{
			if( t.column_count() < 3 ) continue;
			for( int r = 0; r < t.row_count(); r++ ) first = Math.min( first, ( t.getDouble( r, 1 ) - mx ) * cos + ( t.getDouble( r, 2 ) - my ) * sin );
		}
		gridOrigin = new java.awt.geom.Point2D.Double( mx + first * cos, my + first * sin );
	}

	//--------------------------------------------------------------------------
	// reads the station tables again after they changed and tells the
	// windows that the shot and receiver geometry changed
	//--------------------------------------------------------------------------
	public void updateGeometry()
	{
		try
		{
			if( !isOpen() ) return;
			refreshTables();
			com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ShotGeometryChanged, this, null );
			com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ReceiverGeometryChanged, this, null );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// --- ensemble workers: the map gate the user drew last; null when there is none
	protected com.BrasaLin.Windows.Java2D.Paintables.PaintableGate activeGate = null;

	public com.BrasaLin.Windows.Java2D.Paintables.PaintableGate activeGate(){ return activeGate; }
	public void setActiveGate( com.BrasaLin.Windows.Java2D.Paintables.PaintableGate gate ){ activeGate = gate; }

	// --- picking: the project polygon, the bin grids, the sparse CMP gathers, the gathers of the pick views, pick import, trace files
	/** the project file of the polygon the user draws on the pick maps */
	public static final String POLYGON_FILE = "polygon.txt";
	/** the project sub-folder of the files TraceFileWriter writes per trace group */
	public static final String TRACE_FILE_FOLDER = "TraceFiles";

	protected com.BrasaLin.Windows.Java2D.Paintables.PaintableGate projectPolygon = new com.BrasaLin.Windows.Java2D.Paintables.PaintableGate();
	protected String polygonProject = null;
	protected com.SoldeBex.Data.Seismic.SparseCmpGatherManager sparseGathers = null;
	protected String sparseGathersProject = null;

	//--------------------------------------------------------------------------
	// The polygon of the project (read from its file when another project is
	// open): the gate the trace scanners test stations and midpoints with,
	// and the selection the exports keep to.
	//--------------------------------------------------------------------------
	public com.BrasaLin.Windows.Java2D.Paintables.PaintableGate getPolygon()
	{
		String project = projectPath == null ? "" : projectPath;
		if( !project.equals( polygonProject ) )
		{
			polygonProject = project;
			projectPolygon = new com.BrasaLin.Windows.Java2D.Paintables.PaintableGate();
			if( isOpen() ) projectPolygon.load( projectPath + POLYGON_FILE );
		}
		return projectPolygon;
	}

	public com.BrasaLin.Windows.Java2D.Paintables.PaintableGate getGate(){ return getPolygon(); }

	public void savePolygon(){ if( isOpen() ) getPolygon().save( projectPath + POLYGON_FILE ); }

	// the polygon when one is drawn, else null (nothing selected)
	public com.BrasaLin.Windows.Java2D.Paintables.PaintableGate getSelection(){ return getPolygon().isDefined() ? getPolygon() : null; }

	// the 2-D bin grid (the bin indexer) and the 3-D bin grid of the project
	public boolean hasBin2DGrid(){ return binIndexer != null; }
	public BinIndexer getBin2DGrid(){ return binIndexer; }
	public boolean hasBin3DGrid(){ return hasGridDefinition(); }
	public Grid3D_Conversion getBin3DGrid(){ return gridConversion; }

	// the extended picking menu (bin pick views) for a project with a bin grid
	public boolean isExtended(){ return hasBin2DGrid() || hasBin3DGrid(); }

	// the sparse CMP gathers kept in the project folder (none when no project is open)
	public com.SoldeBex.Data.Seismic.SparseCmpGatherManager getSparseCmpGatherManager()
	{
		String project = projectPath == null ? "" : projectPath;
		if( sparseGathers == null || !project.equals( sparseGathersProject ) )
		{
			sparseGathersProject = project;
			sparseGathers = new com.SoldeBex.Data.Seismic.SparseCmpGatherManager( projectPath );
		}
		return sparseGathers;
	}

	//--------------------------------------------------------------------------
	// Traces that carry their trace-table row (and their headers): their
	// samples when withData, their offsets and azimuths when withGeometry.
	//--------------------------------------------------------------------------
	public void loadEnsembleTraces( com.SoldeBex.Ensemble.Ensemble ensemble, boolean withData, boolean withGeometry )
	{
		try
		{
			if( withData ) loadTraceData( ensemble );
			if( withGeometry ) com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset( ensemble );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// the interactive processing sequence run on a gather of the pick views; the gather becomes its output
	public void processEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble )
	{
		try
		{
			com.SoldeBex.Ensemble.Ensemble output = getSequenceWorker().work( ensemble );
			if( output != null && output != ensemble ) output.copyToOtherEnsemble( ensemble );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	// The traces of the trace-table rows rows[0..count), with their headers
	// and rows (withData: their samples too). The ensemble's traces are
	// replaced.
	//--------------------------------------------------------------------------
	public void ensemble_Indices( com.SoldeBex.Ensemble.Ensemble ensemble, long[] rows, int count, boolean withData )
	{
		try
		{
			ensemble.clearTraces( false );
			if( traceTableWrapper == null || rows == null ) return;
			com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge table = traceTableWrapper.traceTable();
			int[] entries = table.headerEntries( ensemble.dictionary() );
			int rowEntry = ensemble.dictionary().addEntry( com.SoldeBex.Data.TraceTable.Huge.ITraceTable.ROW_CATEGORY,
					com.SoldeBex.Data.TraceTable.Huge.ITraceTable.ROW_ENTRY, com.SoldeBex.Data.DataType.Long );
			for( int i = 0; i < Math.min( count, rows.length ); i++ )
			{
				com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
				table.readRowHeaders( rows[i], trace.header(), entries );
				trace.header().putLong( rowEntry, rows[i] );
			}
			if( withData ) loadTraceData( ensemble );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	public TraceTable_Huge_Wrapper traceSource(){ return traceTableWrapper; }

	//--------------------------------------------------------------------------
	// Imports picks from a text file the user chooses into the trace table
	// (TextTraceImporter) and tells the windows the picks changed.
	//--------------------------------------------------------------------------
	public void importPicks()
	{
		try
		{
			if( !isOpen() ) return;
			String file = com.SoldeBex.Tools.Tools_Chooser.getFileName();
			if( file == null ) return;
			com.BrasaLin.Action.Import.TextTraceImporter importer = new com.BrasaLin.Action.Import.TextTraceImporter();
			importer.filePath = file;
			if( run( importer ) ) com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.PicksChanged, this, null );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// where TraceFileWriter writes the file of a trace group: basePath is the group's file path without its suffix
	public static class TraceSettings
	{
		public final int id;
		public final String basePath;

		public TraceSettings( int id, String basePath )
		{
			this.id = id;
			this.basePath = basePath;
		}
	}

	// the settings of trace group id (null when no project is open)
	public TraceSettings getTraceSettings( int id )
	{
		if( !isOpen() ) return null;
		return new TraceSettings( id, directory( TRACE_FILE_FOLDER ) + id );
	}

	// --- geometry and database windows: the project databases the column copy
	// works between (the projects of the statics projects folder that have one), their
	// station tables' columns (the shot table's as "schema", the receiver table's as
	// "data" columns), and the SQL updates of the shot and receiver tables
	protected final java.util.HashMap<String, DatabaseConnection> projectDatabases = new java.util.HashMap<String, DatabaseConnection>();

	/** the names of the projects whose database the column copy may use */
	public java.util.ArrayList<String> getTableNames()
	{
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		try
		{
			File[] folders = new File( SharedApplicationData.staticsProjectPath() ).listFiles();
			if( folders != null )
			{
				for( File folder : folders )
				{
					if( folder.isDirectory() && new File( folder, DATABASE_FILE + ".mv.db" ).isFile() ) names.add( folder.getName() );
				}
			}
			if( isOpen() && !names.contains( projectName ) ) names.add( projectName );
			java.util.Collections.sort( names );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		return names;
	}

	/** the database of a project of getTableNames (the open project's own for its name); null when it cannot be opened */
	public DatabaseConnection getConnection( String name )
	{
		if( name == null ) return null;
		if( isOpen() && name.equals( projectName ) ) return getDatabase();
		DatabaseConnection connection = projectDatabases.get( name );
		if( connection == null || !connection.isOpen() )
		{
			File folder = new File( SharedApplicationData.staticsProjectPath(), name );
			connection = JdbcHelper.openDefaultDatabase( false, folder.getPath() + File.separator + DATABASE_FILE );
			if( connection != null ) projectDatabases.put( name, connection );
		}
		return connection;
	}

	/** the columns of the project's shot table and, when both, its receiver table (sorted, each once) */
	public java.util.ArrayList<String> getColumnNames( String name, boolean both )
	{
		java.util.TreeSet<String> columns = new java.util.TreeSet<String>( getSchemaColumnNames( name ) );
		if( both ) columns.addAll( getDataColumnNames( name ) );
		return new java.util.ArrayList<String>( columns );
	}

	public java.util.ArrayList<String> getSchemaColumnNames( String name ){ return databaseColumns( name, ProjectCreator.shotTableName() ); }
	public java.util.ArrayList<String> getDataColumnNames( String name ){ return databaseColumns( name, ProjectCreator.receiverTableName() ); }

	// the columns of a table of a project database, as the database's catalogue lists them
	protected java.util.ArrayList<String> databaseColumns( String name, String table )
	{
		java.util.ArrayList<String> columns = new java.util.ArrayList<String>();
		try
		{
			DatabaseConnection connection = getConnection( name );
			if( connection == null ) return columns;
			java.sql.DatabaseMetaData catalogue = connection.getConnection().getMetaData();
			for( String tableName : new String[]{ table, table.toUpperCase() } )
			{
				try( java.sql.ResultSet rs = catalogue.getColumns( null, null, tableName, null ) )
				{
					while( rs.next() ) if( !columns.contains( rs.getString( "COLUMN_NAME" ) ) ) columns.add( rs.getString( "COLUMN_NAME" ) );
				}
			}
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		return columns;
	}

	/** an SQL statement changed the shot table (primary) or the receiver table (secondary) in the database */
	public void primaryQueryExecuted(){ queryExecuted( ProjectCreator.shotTableName() ); }
	public void secondaryQueryExecuted(){ queryExecuted( ProjectCreator.receiverTableName() ); }

	protected void queryExecuted( String table )
	{
		if( history != null ) history.addWithTime( "SQL update of the database table " + table );
		modified = true;
	}

	// --- refraction windows: rebinning, the project grid, the time model, the model viewer's gathers, the 002 names of the column dialogs
	/** the trace-table columns rebinTraces fills: the 3-D bin (inline, crossline) and the 2-D bin number of each trace's midpoint */
	public static final String BIN_INLINE_COLUMN = "BIN_INLINE";
	public static final String BIN_CROSSLINE_COLUMN = "BIN_CROSSLINE";
	public static final String BIN_NUMBER_COLUMN = "BIN_NUMBER";

	// the project has a 3-D bin grid (its grid file); rebinning then moves that grid
	public boolean hasGeometry(){ return hasGridDefinition(); }
	public boolean is3D(){ return hasGridDefinition(); }

	// the traces take their 2-D bin numbers from the bin indexer (there is one)
	public boolean needsRebin(){ return binIndexer != null; }

	//--------------------------------------------------------------------------
	// Gives every trace the bin of its midpoint (from its SOURCE_X/Y and
	// RECEIVER_X/Y columns) on the working grid: BIN_INLINE/BIN_CROSSLINE on
	// the 3-D grid (which is saved as the project's grid), BIN_NUMBER from the
	// bin indexer. Nothing is done when the traces have no coordinates.
	//--------------------------------------------------------------------------
	public void rebinTraces()
	{
		try
		{
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable traces = getTraceTable();
			if( traces == null ) return;
			int sx = traces.column_indexOfColumn( com.SoldeBex.Ensemble.EnsembleHeaderDictionary.SOURCE_X );
			int sy = traces.column_indexOfColumn( com.SoldeBex.Ensemble.EnsembleHeaderDictionary.SOURCE_Y );
			int rx = traces.column_indexOfColumn( com.SoldeBex.Ensemble.EnsembleHeaderDictionary.RECEIVER_X );
			int ry = traces.column_indexOfColumn( com.SoldeBex.Ensemble.EnsembleHeaderDictionary.RECEIVER_Y );
			if( sx < 0 || sy < 0 || rx < 0 || ry < 0 )
			{
				reportMissing( "the trace table has no source and receiver coordinates" );
				return;
			}
			boolean grid3D = hasGridDefinition();
			int inline = grid3D ? traces.column_append( BIN_INLINE_COLUMN, com.SoldeBex.Data.DataType.Int ) : -1;
			int crossline = grid3D ? traces.column_append( BIN_CROSSLINE_COLUMN, com.SoldeBex.Data.DataType.Int ) : -1;
			int number = binIndexer != null ? traces.column_append( BIN_NUMBER_COLUMN, com.SoldeBex.Data.DataType.Int ) : -1;
			for( long row = 0; row < traces.rowCount(); row++ )
			{
				double x = 0.5 * ( traces.getDouble( row, sx ) + traces.getDouble( row, rx ) );
				double y = 0.5 * ( traces.getDouble( row, sy ) + traces.getDouble( row, ry ) );
				if( grid3D )
				{
					gridConversion.setWorldLocation( x, y );
					traces.putInt( row, inline, gridConversion.P );
					traces.putInt( row, crossline, gridConversion.Q );
				}
				if( number >= 0 ) traces.putInt( row, number, binIndexer.indexOf( x, y ) );
			}
			traces.saveCurrentSection();
			if( grid3D ) gridConversion.save( projectPath + ProjectCreator.gridFileName() );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	//--------------------------------------------------------------------------
	// A grid of values on the working bin grid, covering the bins of the
	// shots and receivers (x and y their tables' second and third columns);
	// empty when there are none.
	//--------------------------------------------------------------------------
	public com.BrasaLin.Math.PlotData getPlotData()
	{
		int minP = Integer.MAX_VALUE, maxP = Integer.MIN_VALUE, minQ = Integer.MAX_VALUE, maxQ = Integer.MIN_VALUE;
		for( Table_Abstract t : new Table_Abstract[]{ shotTable, receiverTable } )
		{
			if( t.column_count() < 3 ) continue;
			for( int r = 0; r < t.row_count(); r++ )
			{
				gridConversion.setWorldLocation( t.getDouble( r, 1 ), t.getDouble( r, 2 ) );
				minP = Math.min( minP, gridConversion.P );
				maxP = Math.max( maxP, gridConversion.P );
				minQ = Math.min( minQ, gridConversion.Q );
				maxQ = Math.max( maxQ, gridConversion.Q );
			}
		}
		if( minP > maxP ) return new com.BrasaLin.Math.PlotData( gridConversion );
		return new com.BrasaLin.Math.PlotData( gridConversion, minP, minQ, maxP - minP + 1, maxQ - minQ + 1 );
	}

	public com.BrasaLin.Math.PlotData getGrid(){ return getPlotData(); }

	//--------------------------------------------------------------------------
	// Checks the picks of the trace table (its Float columns): a pick that is
	// not a number, infinite or negative becomes 0 (no pick). False when
	// there is no trace table or no pick column.
	//--------------------------------------------------------------------------
	public boolean checkPicks()
	{
		try
		{
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable traces = getTraceTable();
			if( traces == null ) return false;
			java.util.ArrayList<Integer> picks = new java.util.ArrayList<Integer>();
			for( int c = 0; c < traces.column_count(); c++ ) if( traces.column_type( c ) == com.SoldeBex.Data.DataType.Float ) picks.add( c );
			if( picks.isEmpty() ) return false;
			for( long row = 0; row < traces.rowCount(); row++ )
			{
				for( int c : picks )
				{
					double t = traces.getDouble( row, c );
					if( Double.isNaN( t ) || Double.isInfinite( t ) || t < 0.0 ) traces.putFloat( row, c, 0.0f );
				}
			}
			traces.saveCurrentSection();
			return true;
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		return false;
	}

	public com.SoldeBex.Data.Seismic.SparseCmpGatherManager gatherManager(){ return getSparseCmpGatherManager(); }

	//--------------------------------------------------------------------------
	// The traces of the bins within binSize bins of a bin (their rows from
	// the bin columns rebinTraces fills), with their headers (withData: their
	// samples). The ensemble's traces are replaced.
	//--------------------------------------------------------------------------
	public void ensemble_Bin2D( com.SoldeBex.Ensemble.Ensemble ensemble, int bin, int binSize, boolean withData )
	{
		binEnsemble( ensemble, new String[]{ BIN_NUMBER_COLUMN }, new int[]{ bin }, binSize, withData );
	}

	public void ensemble_Bin3D( com.SoldeBex.Ensemble.Ensemble ensemble, int inline, int crossline, int binSize, boolean withData )
	{
		binEnsemble( ensemble, new String[]{ BIN_INLINE_COLUMN, BIN_CROSSLINE_COLUMN }, new int[]{ inline, crossline }, binSize, withData );
	}

	protected void binEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble, String[] columns, int[] bins, int binSize, boolean withData )
	{
		try
		{
			ensemble.clearTraces( false );
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable traces = getTraceTable();
			if( traces == null ) return;
			int[] c = new int[columns.length];
			for( int i = 0; i < columns.length; i++ ) if( ( c[i] = traces.column_indexOfColumn( columns[i] ) ) < 0 ) return;
			long[] rows = new long[16];
			int count = 0;
			for( long row = 0; row < traces.rowCount(); row++ )
			{
				boolean inside = true;
				for( int i = 0; i < c.length && inside; i++ ) inside = Math.abs( traces.getInt( row, c[i] ) - bins[i] ) <= binSize;
				if( !inside ) continue;
				if( count == rows.length ) rows = java.util.Arrays.copyOf( rows, 2 * count );
				rows[count++] = row;
			}
			ensemble_Indices( ensemble, rows, count, withData );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// a CMP gather whose traces carry their rows (SparseCmpGatherManager): their headers from the trace table, their samples
	public void loadCmpEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble, boolean withHeaders, boolean withData )
	{
		try
		{
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable traces = getTraceTable();
			if( withHeaders && traces != null ) traces.fillEnsembleHeaders( ensemble );
			if( withData ) loadTraceData( ensemble );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// a gather made ready for the model viewer: its traces' offsets and azimuths
	public void prepareEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble )
	{
		try{ com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset( ensemble ); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// the settings become the project's parameters, which are saved
	public void saveSettings( ParameterTree settings )
	{
		try
		{
			if( settings != null ) parameters = settings;
			persist();
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// the refraction model kept in the project's settings (the model viewer stores it there)
	public RefractionModel getTimeModel()
	{
		RefractionModel model = new RefractionModel();
		try{ model.readSettings( parameters ); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		return model;
	}

	// the 002 names: a parameter of the project is set, the database, the polygon, an interpolator for the column repair
	public boolean isAvailable( String key ){ return hasParameter( key ); }

	public com.BrasaLin.JDBC.DatabaseAccess getDatabaseAccess()
	{
		DatabaseConnection connection = getDatabase();
		return connection instanceof com.BrasaLin.JDBC.DatabaseAccess ? (com.BrasaLin.JDBC.DatabaseAccess) connection : null;
	}

	// the project polygon (getPolygon) under the type of the second window kit; it shares the polygon's vertices
	public com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable polygon()
	{
		com.BrasaLin.Windows.Java2D.Paintables.PaintableGate gate = getPolygon();
		if( gate instanceof com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable ) return (com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable) gate;
		com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable polygon = new com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable();
		polygon.x = gate.x;
		polygon.y = gate.y;
		polygon.color = gate.color;
		polygon.fillColor = gate.fillColor;
		return polygon;
	}

	public com.BrasaLin.Math.Interpolator interpolator(){ return new com.BrasaLin.Math.Interpolator(); }

	// --- stacking view: the stack folder's sections and map layers, blocks of traces, runs, the 002 trace samples and header saving
	/** the project parameter: built sections fill stations without traces from their neighbours */
	public static final String STACK_INTERPOLATE_KEY = "Stack.Interpolate";

	protected com.BrasaLin.Stack.StackManager stackManager = null;
	protected String stackManagerProject = null;
	protected boolean busy = false;
	protected long runStart = 0L;

	// the folder of the project's stacked sections (null when no project is open)
	public com.BrasaLin.Stack.StackProject getStackProject()
	{
		return isOpen() ? new com.BrasaLin.Stack.StackProject( directory( STACK_DIRECTORY ) ) : null;
	}

	// the layers of the stacking view's map, one manager per project
	public com.BrasaLin.Stack.StackManager getStackManager()
	{
		String project = projectPath == null ? "" : projectPath;
		if( stackManager == null || !project.equals( stackManagerProject ) )
		{
			stackManagerProject = project;
			stackManager = new com.BrasaLin.Stack.StackManager( isOpen() ? directory( STACK_DIRECTORY ) : null );
		}
		return stackManager;
	}

	// a long job runs on the project
	public boolean isBusy(){ return busy; }
	public void setBusy( boolean value ){ busy = value; }

	// a run begins (the session is busy) and ends (its time is reported once)
	public void beginRun()
	{
		busy = true;
		runStart = System.currentTimeMillis();
	}

	public void endRun()
	{
		busy = false;
		if( runStart == 0L ) return;
		setStatusText( ( System.currentTimeMillis() - runStart ) + " ms" );
		runStart = 0L;
	}

	public boolean isInterpolated(){ return parameters.bool_get( STACK_INTERPOLATE_KEY, false ); }

	// a section build may scale each trace to a peak of 1: the project's traces have samples
	public boolean supportsOption(){ return compressedTraceFile() != null; }

	// the trace table open again (when it was let go) and the file of the samples found
	public void prepareTraces()
	{
		getTraceTable();
		compressedTraceFile();
	}

	public TraceTable_Huge_Wrapper getData()
	{
		if( traceTableWrapper == null && isOpen() ) reloadTraces();
		return traceTableWrapper;
	}

	// the number of samples of the project's traces (0 when it has no trace samples)
	public int getSampleCount()
	{
		String path = compressedTraceFile();
		if( path == null ) return 0;
		com.SoldeBex.Seismic.CompressedSeismicFile file = new com.SoldeBex.Seismic.CompressedSeismicFile();
		file.setFileName( path );
		return file.isFileOK() ? file.samplesPerTrace() : 0;
	}

	//--------------------------------------------------------------------------
	// The traces of the trace-table rows first .. first + count - 1 (as many
	// as there are), with their headers and rows (withData: their samples).
	//--------------------------------------------------------------------------
	public void loadTraces( com.SoldeBex.Ensemble.Ensemble ensemble, long first, int count, boolean withData )
	{
		com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = getTraceTable();
		long end = table == null ? first : Math.min( table.rowCount(), first + Math.max( 0, count ) );
		long[] rows = new long[(int) Math.max( 0, end - first )];
		for( int i = 0; i < rows.length; i++ ) rows[i] = first + i;
		ensemble_Indices( ensemble, rows, rows.length, withData );
	}

	public void loadTraces( com.SoldeBex.Ensemble.Ensemble ensemble, boolean withData, boolean withGeometry ){ loadEnsembleTraces( ensemble, withData, withGeometry ); }

	public com.SoldeBex.Data.Seismic.SparseCmpGatherManager getGatherManager(){ return getSparseCmpGatherManager(); }

	//--------------------------------------------------------------------------
	// Writes the header values of the ensemble's traces that carry their
	// trace-table row back into those rows, into the columns named like the
	// header entries; addColumns: entries without a column get a new one.
	// broadcast tells the windows that the trace columns changed.
	//--------------------------------------------------------------------------
	public void saveEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble, boolean addColumns, boolean broadcast )
	{
		try
		{
			com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
			int rowEntry = d.getEntryIndex( com.SoldeBex.Data.TraceTable.Huge.ITraceTable.ROW_CATEGORY, com.SoldeBex.Data.TraceTable.Huge.ITraceTable.ROW_ENTRY );
			com.SoldeBex.Data.TraceTable.Huge.ITraceTable table = getTraceTable();
			if( rowEntry < 0 || table == null ) return;
			int[] columns = new int[d.entryCount()];
			for( int e = 0; e < columns.length; e++ )
			{
				columns[e] = e == rowEntry ? -1 : table.column_indexOfColumn( d.entryName( e ) );
				if( columns[e] < 0 && addColumns && e != rowEntry ) columns[e] = table.column_append( d.entryName( e ), d.entryType( e ) );
			}
			for( int t = 0; t < ensemble.traceCount(); t++ )
			{
				com.SoldeBex.Data.Column_Abstract header = ensemble.trace( t ).header();
				long row = header.getLong( rowEntry );
				if( row < 0 || row >= table.rowCount() ) continue;
				for( int e = 0; e < columns.length; e++ )
				{
					if( columns[e] < 0 || d.entryType( e ) == com.SoldeBex.Data.DataType.Text ) continue;
					if( d.entryType( e ) == com.SoldeBex.Data.DataType.Long ) table.putLong( row, columns[e], header.getLong( e ) );
					else table.putDouble( row, columns[e], header.getDouble( e ) );
				}
			}
			table.saveCurrentSection();
			if( broadcast ) com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, null );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	// --- delay-time windows: the statements of VelocityEntryDialog, the tables the model wizard
	// offers, the project polygon under the model manager's names, the station rows of the 002 trace window
	protected CommandProcessor commandProcessor = null;

	public CommandProcessor getCommandProcessor(){ if( commandProcessor == null ) commandProcessor = new CommandProcessor( this ); return commandProcessor; }

	/** the tables of the database (none when it has none or cannot list them) and, when withStationTables, the station tables, each name once */
	public java.util.ArrayList<String> getTableNames( DatabaseConnection database, boolean withStationTables )
	{
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		try{ if( database != null ) names.addAll( database.getTableNames() ); }
		catch( Exception e ){ ExceptionMonitor.add( e ); }
		if( withStationTables && isOpen() )
		{
			for( Table_Abstract t : new Table_Abstract[]{ shotTable, receiverTable } ) if( !names.contains( t.name() ) ) names.add( t.name() );
		}
		return names;
	}

	public com.BrasaLin.Windows.Java2D.Paintables.PaintableGate getPolygonSet(){ return getPolygon(); }
	/** keeps the polygon as it is now in the project */
	public void refreshPolygons(){ savePolygon(); }
	public HashMap_Integer shotStationRows(){ return shotIndex; }
	public HashMap_Integer receiverStationRows(){ return receiverIndex; }
	// --- start-up: the folder the project folder stands in, where the imports make projects
	public String getDataDirectory()
	{
		if( projectPath == null ) return null;
		File parent = new File( projectPath ).getAbsoluteFile().getParentFile();
		return parent == null ? null : parent.getPath() + File.separator;
	}

	// --- GLI, tomography and FWI windows: the sparse gathers and their loading under the names of the
	// GLI dialog and the tomography panel, the named GLI models, the tomography model shown, the FWI update
	// pages, a column the FWI export appended
	public com.SoldeBex.Data.Seismic.SparseCmpGatherManager sparseGatherManager(){ return getSparseCmpGatherManager(); }
	public com.SoldeBex.Data.Seismic.SparseCmpGatherManager getSparseGathers(){ return getSparseCmpGatherManager(); }

	// a sparse CMP gather's headers from the trace table and its samples (loadCmpEnsemble), then its offsets and azimuths (prepareEnsemble)
	public void prepareGather( com.SoldeBex.Ensemble.Ensemble ensemble, boolean withHeaders, boolean withData ){ loadCmpEnsemble( ensemble, withHeaders, withData ); }
	public void prepareEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble, boolean withHeaders, boolean withData ){ loadCmpEnsemble( ensemble, withHeaders, withData ); }
	public void finishGather( com.SoldeBex.Ensemble.Ensemble ensemble ){ prepareEnsemble( ensemble ); }
	public void finishEnsemble( com.SoldeBex.Ensemble.Ensemble ensemble ){ prepareEnsemble( ensemble ); }

	// the names of the GLI models stored in the project's GLI folder (GliHelper.store), sorted
	public java.util.ArrayList<String> nameList()
	{
		java.util.ArrayList<String> names = new java.util.ArrayList<String>();
		if( !isOpen() ) return names;
		File[] files = new File( directory( com.BrasaLin.Refraction.GLI.GliHelper.FOLDER ) ).listFiles();
		if( files != null ) for( File f : files ) if( f.isFile() && f.getName().endsWith( ".txt" ) ) names.add( f.getName().substring( 0, f.getName().length() - 4 ) );
		java.util.Collections.sort( names );
		return names;
	}

	//--------------------------------------------------------------------------
	// The tomography model shown last (an Eikonal2D.EikonalModel or a VNS
	// layered model) of the open project; the model viewer shows a model:
	// it becomes the current one and the result panels are told of it.
	//--------------------------------------------------------------------------
	protected Object currentModel = null;
	protected String currentModelProject = null;
	protected final ModelViewer modelViewer = new ModelViewer();

	public Object getCurrentModel(){ return projectPath != null && projectPath.equals( currentModelProject ) ? currentModel : null; }

	public void setCurrentModel( Object model )
	{
		currentModel = model;
		currentModelProject = projectPath;
	}

	public ModelViewer getModelViewer(){ return modelViewer; }

	public class ModelViewer
	{
		public void show( Object model )
		{
			if( model == null ) return;
			setCurrentModel( model );
			com.SoldeBex.Shared.Messenger.broadcast( model instanceof com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsSolver.LayeredModel
					? com.SoldeBex.Shared.Messenger.Message.TomoVNSModelChanged : com.SoldeBex.Shared.Messenger.Message.EikonalModelChanged, this, model );
		}
	}

	//--------------------------------------------------------------------------
	// The pages of velocity update the FWI result shown holds (its update
	// file), which the FWI panel may apply to its model.
	//--------------------------------------------------------------------------
	public static class PageList extends java.util.ArrayList<String>
	{
		public int count(){ return size(); }
	}

	public static class PageViewer
	{
		public PageList pages()
		{
			PageList pages = new PageList();
			com.BrasaLin.Refraction.FWI.FwiModel model = getInstance().isOpen() ? getInstance().fwiModel() : null;
			if( model != null && new File( model.folder() + com.BrasaLin.Refraction.FWI.FwiModel.UPDATE_FILE ).isFile() ) pages.add( model.name() );
			return pages;
		}
	}

	public static PageViewer pageViewer(){ return new PageViewer(); }

	// a column was appended to the shot or receiver table: the table is saved and the windows are told
	public void columnAppended( Table_Abstract table, String name )
	{
		try
		{
			if( !isOpen() || table == null ) return;
			table.saveToPath( projectPath + ProjectCreator.metadataSubdirectory() );
			com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ColumnsModified, this, name );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}
	// --- converted-wave names: the folder of the project's data and settings
	public String getDataPath(){ return projectPath; }
}

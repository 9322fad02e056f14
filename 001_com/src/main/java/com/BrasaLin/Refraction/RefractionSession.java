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

	// --- window kit (step 5): the settings of the interactive views (Windows.Shared.SettingsDialog)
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

	// --- refraction models (steps 7 and 8): delay-time settings and solution, GLI control points, interactive picks, FWI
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

	// --- actions (step 4): the offset ranges RangePickAction sorts the traces into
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

	// --- ensemble workers (step 3): the session as the processing sequences see it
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
}

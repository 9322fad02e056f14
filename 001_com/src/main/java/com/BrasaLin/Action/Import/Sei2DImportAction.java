package com.BrasaLin.Action.Import;

import java.util.ArrayList;
import java.util.logging.Logger;

import com.BrasaLin.Action.ActionBase;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

//------------------------------------------------------------------------------
// Makes a new refraction project from 2-D SEG-Y files: the traces of each
// file (parameters FILES), read through the dictionary (the SEI2D default
// entries when none is set), go shot by shot (a run of traces with the same
// FFID) into the project that ProjectCreator makes, compressed, in the folder
// PROJECT_FOLDER (the statics projects folder when not set) under the name
// PROJECT_NAME and of the type PROJECT_TYPE.
// Of each file the traces firstTrace to lastTrace (lastTrace below 0: to
// the last) in steps of traceStep are taken; when lastLine is above
// firstLine only the FFIDs firstLine to lastLine; and where ranges were
// added for a file, only its traces from a range's first trace whose FFID
// lies in that range. Samples are multiplied by ampScale (when above 0) and
// clipped at ampLimit (when above 0). When offsetMax is above 0, the
// project gets sparse CMP gathers of the offsets 0 to offsetMax. The byte
// layout (headerOffset, byteOrder, swapBytes: the SEG-Y file header tells
// them), offset step, filter, fold and stacking settings of the import
// wizard are kept with the job; they take no part in making the project.
//------------------------------------------------------------------------------
public class Sei2DImportAction extends ActionBase
{
	/** the keys of the parameters naming the project made and its files */
	public static final String PROJECT_FOLDER = "ProjectFolder";
	public static final String PROJECT_NAME = "ProjectName";
	public static final String PROJECT_TYPE = "ProjectType";
	public static final String FILES = "Files";

	/** traces read at a time */
	protected static final int BATCH = 2000;

	public Segy_Dictionary dictionary = null;
	public int headerOffset = 0;
	public int byteOrder = 0;
	public boolean swapBytes = false;
	public float firstLine = 0.0f;
	public float lastLine = 0.0f;
	public int firstTrace = 0;
	public int lastTrace = -1;
	public int traceStep = 1;
	public boolean offsetMin = false;
	public float offsetMax = 0.0f;
	public float offsetStep = 0.0f;
	public boolean useFilter = false;
	public float fold = 0.0f;
	public float foldStep = 0.0f;
	public int stackCount = 0;
	public int stackMode = 0;
	public float ampScale = 1.0f;
	public float ampLimit = 0.0f;

	/** traces of a file from startTrace on with FFIDs startLine to endLine */
	protected static class Range
	{
		int fileIndex;
		long startTrace;
		double startLine, endLine;
	}

	protected final ArrayList<Range> ranges = new ArrayList<Range>();
	protected ProjectCreator creator = null;
	protected long tracesDone = 0;
	protected long tracesTotal = 0;

	public Sei2DImportAction()
	{
		flags = IMPORT;
		modifiesProject = true;
	}

	public void addRange( int fileIndex, long startTrace, double startLine, double endLine )
	{
		Range r = new Range();
		r.fileIndex = fileIndex;
		r.startTrace = startTrace;
		r.startLine = startLine;
		r.endLine = endLine;
		ranges.add( r );
	}

	//--------------------------------------------------------------------------
	@Override
	public boolean execute( IProgressMonitor monitor )
	{
		creator = null;
		try
		{
			String projectName = parameters.string_get( PROJECT_NAME );
			if( projectName.isEmpty() ) throw new Exception( "no project name" );
			ArrayList<String> fileNames = parameters.stringList_get( FILES );
			Segy_Dictionary d = dictionary;
			if( d == null )
			{
				d = new Segy_Dictionary();
				d.addDefaultEntries_SEI2D();
			}
			ArrayList<Segy> files = new ArrayList<Segy>();
			tracesTotal = 0;
			for( String name : fileNames )
			{
				Segy segy = new Segy();
				segy.setFileName( name );
				if( !segy.isFileOK() ) throw new Exception( "not a SEG-Y file: " + name );
				segy.setSegyDictionary( d );
				files.add( segy );
				tracesTotal += segy.traceCount();
			}
			if( tracesTotal < 1 ) throw new Exception( "no traces to import" );

			tracesDone = 0;
			for( int f = 0; f < files.size() && !cancelled; f++ ) importFile( f, files.get( f ), projectName, monitor );
			if( creator == null ) throw new Exception( "no traces selected" );
			if( cancelled )
			{
				creator.abort();
				errorMessage = "cancelled";
				return false;
			}
			creator.done();
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			if( creator != null ) creator.abort();
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}

	//--------------------------------------------------------------------------
	// reads the file in batches and hands on each completed shot
	//--------------------------------------------------------------------------
	protected void importFile( int fileIndex, Segy segy, String projectName, IProgressMonitor monitor ) throws Exception
	{
		Ensemble batch = new Ensemble();
		Ensemble shot = new Ensemble();
		int ffid = -1;
		long count = segy.traceCount();
		for( long start = 0; start < count && !cancelled; start += BATCH )
		{
			int n = (int) Math.min( BATCH, count - start );
			long[] numbers = new long[n];
			for( int i = 0; i < n; i++ ) numbers[i] = start + i;
			batch.clearTraces( false );
			segy.populateEnsemble( batch, numbers, n, true, true );
			if( ffid < 0 ) ffid = batch.dictionary().getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.FFID );
			if( shot.dictionary().entryCount() == 0 ) shot.dictionary().copyFrom( batch.dictionary() );
			for( int i = 0; i < batch.traceCount(); i++ )
			{
				long trace = start + i;
				double line = ffid < 0 ? 0.0 : batch.trace( i ).header().getDouble( ffid );
				if( !selected( fileIndex, trace, line ) ) continue;
				if( shot.traceCount() > 0 && ffid >= 0 && shot.trace( 0 ).header().getDouble( ffid ) != line )
				{
					merge( shot, segy, projectName );
					shot.clearTraces( false );
				}
				shot.addTrace().copyFrom( batch.trace( i ) );
			}
			tracesDone += n;
			monitor.setMessage_Level1( segy.fileName() );
			monitor.setPercentDone( 100.0 * tracesDone / tracesTotal );
		}
		if( shot.traceCount() > 0 && !cancelled ) merge( shot, segy, projectName );
	}

	//--------------------------------------------------------------------------
	// whether the trace of the file (its FFID: line) is imported
	//--------------------------------------------------------------------------
	protected boolean selected( int fileIndex, long trace, double line )
	{
		int step = Math.max( 1, traceStep );
		if( trace < firstTrace || ( lastTrace >= 0 && trace > lastTrace ) || ( trace - firstTrace ) % step != 0 ) return false;
		if( lastLine > firstLine && ( line < firstLine || line > lastLine ) ) return false;
		boolean ranged = false;
		for( Range r : ranges )
		{
			if( r.fileIndex != fileIndex ) continue;
			ranged = true;
			if( trace >= r.startTrace && line >= r.startLine && line <= r.endLine ) return true;
		}
		return !ranged;
	}

	//--------------------------------------------------------------------------
	// the shot into the project (made with the first shot)
	//--------------------------------------------------------------------------
	protected void merge( Ensemble shot, Segy segy, String projectName ) throws Exception
	{
		prepareShot( shot );
		if( creator == null )
		{
			String folder = parameters.string_get( PROJECT_FOLDER, SharedApplicationData.staticsProjectPath() );
			int samples = Math.max( 5, segy.samplesPerTrace() );
			creator = new ProjectCreator( Logger.getLogger( Sei2DImportAction.class.getName() ), folder, projectName,
					parameters.string_get( PROJECT_TYPE ), true, samples * segy.sampleInterval(), samples, 0.1f,
					shot.dictionary(), false, false, false, segy.sampleInterval() );
			if( !creator.valid() ) throw new Exception( String.join( " ", creator.errorReasons() ) );
			if( offsetMax > 0.0f ) creator.prepareSparseCmpOptions( 0.0, offsetMax );
		}
		creator.mergeEnsemble( shot );
	}

	//--------------------------------------------------------------------------
	// scales and clips the samples of a shot before it is merged
	//--------------------------------------------------------------------------
	protected void prepareShot( Ensemble shot )
	{
		float scale = ampScale > 0.0f ? ampScale : 1.0f;
		for( int t = 0; t < shot.traceCount(); t++ )
		{
			FloatArrayWrapper data = shot.trace( t ).data();
			for( int s = 0; s < data.length(); s++ )
			{
				float v = data.get( s ) * scale;
				if( ampLimit > 0.0f ) v = Math.max( -ampLimit, Math.min( ampLimit, v ) );
				data.put( s, v );
			}
		}
	}
}

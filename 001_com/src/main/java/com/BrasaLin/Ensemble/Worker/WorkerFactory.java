package com.BrasaLin.Ensemble.Worker;

import java.util.ArrayList;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

//------------------------------------------------------------------------------
// Every worker a sequence can hold: the add menu lists them by category, and a
// sequence file names them by uniqueID (or class name). The workers are named
// here by class, so that one that is not part of the program is left out.
//------------------------------------------------------------------------------
public class WorkerFactory
{
	/** the worker classes, in menu order */
	public static final String[] WORKER_CLASSES = {
		"com.BrasaLin.Ensemble.Worker.Import.GridEnsembleImporter",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticWorker",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker",
		"com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker",
		"com.BrasaLin.Ensemble.Worker.Synthetic.MoveoutSyntheticWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker",
		"com.BrasaLin.Ensemble.Worker.Amplitude.ScratchBuffers",
		"com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker",
		"com.BrasaLin.Ensemble.Worker.Moveout.TrendMoveoutWorker",
		"com.BrasaLin.Ensemble.Worker.TimeShift.ConstantTimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.TimeShift.HeaderTimeShiftWorker",
		"com.BrasaLin.Ensemble.Worker.ModelTimeShifts.ModelTimeShifter",
		"com.BrasaLin.Ensemble.Worker.Selectors.TraceWindowFilter",
		"com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator",
		"com.BrasaLin.Ensemble.Worker.Selectors.AzimuthFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Selectors.TraceRemovalWorker",
		"com.BrasaLin.Ensemble.Worker.QC.NoiseLevelWorker",
		"com.BrasaLin.Ensemble.Worker.QC.DcBiasWorker",
		"com.BrasaLin.Ensemble.Worker.QC.FrequencySpikeWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.FrequencySpikeFilter",
		"com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.FrequencyFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.FftNoiseFilterWorker",
		"com.BrasaLin.Ensemble.Worker.Filter.NoiseSuppressionWorker",
		"com.BrasaLin.Ensemble.Worker.Stacks.EnsembleStacker",
		"com.BrasaLin.Ensemble.Worker.Stacks.TraceStacker",
		"com.BrasaLin.Ensemble.Worker.Picker.PickerWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.PickerWorker2",
		"com.BrasaLin.Ensemble.Worker.Picker.PickerWorker3",
		"com.BrasaLin.Ensemble.Worker.Picker.PeakPickWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.PickWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.RangePickerWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.ColumnPickerWorker",
		"com.BrasaLin.Ensemble.Worker.Picker.TraceDifferenceStatsWorker",
		"com.BrasaLin.Ensemble.Worker.Geometry.GeometryEntryWorker",
		"com.BrasaLin.Ensemble.Worker.Geometry.GridSearchGeometryWorker",
		"com.BrasaLin.Ensemble.Worker.Geometry.GeometryOptimizer",
		"com.BrasaLin.Ensemble.Worker.Attribute.SpectrumAmplitudeAttribute",
		"com.BrasaLin.Ensemble.Worker.Export.SegyExportWorker",
	};

	protected static WorkerFactory instance = null;
	/** the factory's stop flags: none (null) while a sequence file is read or written */
	protected static RefractionSession[] flags = null;

	public static RefractionSession[] flags(){ return flags; }

	public static synchronized WorkerFactory getInstance()
	{
		if( instance == null ) instance = new WorkerFactory();
		return instance;
	}

	public static WorkerFactory instance(){ return getInstance(); }

	protected WorkerFactory()
	{
	}

	//--------------------------------------------------------------------------
	// the worker classes of the program (those of WORKER_CLASSES it holds)
	//--------------------------------------------------------------------------
	public ArrayList<Class<? extends EnsembleWorker_Base>> workerClasses()
	{
		ArrayList<Class<? extends EnsembleWorker_Base>> classes = new ArrayList<Class<? extends EnsembleWorker_Base>>();
		for( String name : WORKER_CLASSES )
		{
			try
			{
				classes.add( Class.forName( name ).asSubclass( EnsembleWorker_Base.class ) );
			}
			catch( ClassNotFoundException | LinkageError e )
			{
				// not part of this program
			}
		}
		return classes;
	}

	// a new worker of each class
	protected ArrayList<EnsembleWorker_Base> prototypes()
	{
		ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
		for( Class<? extends EnsembleWorker_Base> c : workerClasses() )
		{
			EnsembleWorker_Base worker = newWorker( c );
			if( worker != null ) workers.add( worker );
		}
		return workers;
	}

	protected EnsembleWorker_Base newWorker( Class<? extends EnsembleWorker_Base> c )
	{
		try
		{
			return c.getDeclaredConstructor().newInstance();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return null;
		}
	}

	//--------------------------------------------------------------------------
	// A new worker of the class whose uniqueID (or class name) is given, as a
	// sequence file names it; null when there is none. Workers that share a
	// uniqueID are told apart by class name only.
	//--------------------------------------------------------------------------
	public EnsembleWorker_Base createWorker( String name )
	{
		if( name == null ) return null;
		for( Class<? extends EnsembleWorker_Base> c : workerClasses() )
			if( c.getName().equals( name ) ) return newWorker( c );
		for( EnsembleWorker_Base worker : prototypes() )
			if( worker.uniqueID().equals( name ) ) return worker;
		return null;
	}

	//--------------------------------------------------------------------------
	// The categories of the add menu, in order: those of the enabled workers
	// (all with includeDisabled) that fit the sequence type. An interactive
	// sequence works on a window's gather, so it offers no ensemble sources.
	//--------------------------------------------------------------------------
	public ArrayList<String> getCategories( boolean includeDisabled, EnsembleWorker_Sequence.SequenceType type )
	{
		ArrayList<String> categories = new ArrayList<String>();
		for( EnsembleWorker_Base worker : prototypes() )
			if( offered( worker, includeDisabled, type ) && !categories.contains( worker.category ) ) categories.add( worker.category );
		return categories;
	}

	// a new worker of each class of the category that the menu offers (as getCategories chooses)
	public ArrayList<EnsembleWorker_Base> getWorkers( String category, boolean includeDisabled, EnsembleWorker_Sequence.SequenceType type )
	{
		ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
		for( EnsembleWorker_Base worker : prototypes() )
			if( worker.category.equals( category ) && offered( worker, includeDisabled, type ) ) workers.add( worker );
		return workers;
	}

	// a new worker of each class of the category
	public ArrayList<EnsembleWorker_Base> getWorkers( String category )
	{
		return getWorkers( category, true, EnsembleWorker_Sequence.SequenceType.Processing );
	}

	protected static boolean offered( EnsembleWorker_Base worker, boolean includeDisabled, EnsembleWorker_Sequence.SequenceType type )
	{
		if( !includeDisabled && !worker.enabled ) return false;
		return type != EnsembleWorker_Sequence.SequenceType.Interactive || !worker.isEnsembleSource();
	}
}

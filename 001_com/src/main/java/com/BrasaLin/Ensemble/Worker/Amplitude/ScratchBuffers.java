package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import javax.swing.JComponent;

//------------------------------------------------------------------------------
// Trace balance: scales each trace so that its largest magnitude is 1 (a
// silent trace stays as it is). It follows AGC in the stacking view's default
// sequence and balances the ensembles a SEG-Y import reads. It also keeps the
// amplitude workers' shared flags (present, so that AgcWorker runs through
// every trace).
//------------------------------------------------------------------------------
public class ScratchBuffers extends EnsembleWorker_Base
{
	public static final String UNIQUE_ID = "TraceBalance";

	private static int[] flags = new int[3];

	public static int[] flags(){ return flags; }
	public static void setFlags( int[] value ){ flags = value; }

	protected Ensemble ensemble = null;

	public ScratchBuffers()
	{
		workerName = "Trace balance";
		workerDescription = "scales each trace to a largest magnitude of 1";
	}

	@Override
	public String uniqueID(){ return UNIQUE_ID; }

	@Override
	protected void work( Ensemble input ) throws Exception
	{
		ensemble = input;
		for( int i = 0; i < input.traceCount(); i++ )
		{
			EnsembleTrace trace = input.trace( i );
			if( !trace.hasData() ) continue;
			FloatArrayWrapper data = trace.data();
			float max = data.absoluteMax();
			if( max <= 0.0f ) continue;
			float[] a = data.array();
			for( int s = 0; s < data.length(); s++ ) a[s] /= max;
		}
	}

	@Override
	public boolean hasEditorWidget(){ return false; }
	@Override
	public JComponent editorWidget() throws Exception { return null; }
	@Override
	public void getParametersFromWidget(){ }
	@Override
	public void reloadEditorWidgetFromParams(){ }

	@Override
	public int outputCount(){ return 1; }
	@Override
	public boolean outputValid( int index ) throws Exception { return index == 0 && ensemble != null; }
	@Override
	public String outputName( int index ) throws Exception { return ""; }
	@Override
	public Ensemble output( int index ) throws Exception { return index == 0 ? ensemble : null; }
}

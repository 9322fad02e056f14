package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.TraceLayout;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * The traces an XML trace reference of {@link EchosXml} points to: the trace file of the file
 * record with the reference's trace id, with the reference's values. Fills an ensemble with the
 * file's traces, headers and samples.
 */
public class TraceGather
{
	public final TraceLayout layout;
	public final XtParadigmTraceFile traceFile;
	public final String gather;
	public final String file;
	public final String line;
	public final long trace;
	public final int count;
	public final int index;

	public TraceGather(TraceLayout layout, XtParadigmTraceFile traceFile, String gather, String file, String line,
			long trace, int count, int index)
	{
		this.layout = layout;
		this.traceFile = traceFile;
		this.gather = gather;
		this.file = file;
		this.line = line;
		this.trace = trace;
		this.count = count;
		this.index = index;
	}

	/** the traces of the trace file as a gather (the file is opened when it is not) */
	public XtParadigmTfGather getGather() throws Exception
	{
		return new XtParadigmTfGather(traceFile);
	}

	/** adds the traces of the trace file to the ensemble, with the layout's headers and the samples */
	public boolean fillEnsemble(Ensemble ensemble) throws Exception
	{
		XtParadigmTfGather tfGather = getGather();
		int samples = tfGather.getSampleCount();
		return EchosXml.fillEnsemble(layout, tfGather, ensemble, layout != null, true,
				TraceMath.createBuffer(samples), samples, new float[samples]);
	}
}

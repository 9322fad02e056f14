package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.EchoSupport;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * The traces an XML trace reference of {@link EchosTraceXml} points to: the trace file of the file
 * record with the reference's trace id, with the reference's values. Fills an ensemble with the
 * file's traces, headers and samples.
 */
public class TraceSource
{
	public final EchoSupport support;
	public final XtParadigmTraceFile traceFile;
	public final String line;
	public final String survey;
	public final String traceFileName;
	public final long traceId;
	public final int traceCount;
	public final int channel;

	public TraceSource(EchoSupport support, XtParadigmTraceFile traceFile, String line, String survey,
			String traceFileName, long traceId, int traceCount, int channel)
	{
		this.support = support;
		this.traceFile = traceFile;
		this.line = line;
		this.survey = survey;
		this.traceFileName = traceFileName;
		this.traceId = traceId;
		this.traceCount = traceCount;
		this.channel = channel;
	}

	/** the traces of the trace file as a gather (the file is opened when it is not) */
	public XtParadigmTfGather getGather() throws Exception
	{
		return new XtParadigmTfGather(traceFile);
	}

	/** adds the traces of the trace file to the ensemble, with the support's headers and the samples */
	public boolean fillEnsemble(Ensemble ensemble) throws Exception
	{
		XtParadigmTfGather gather = getGather();
		int samples = gather.getSampleCount();
		return EchosTraceXml.fillEnsemble(support, gather, ensemble, support != null, true,
				FloatArrays.create(samples), samples, new float[samples]);
	}
}

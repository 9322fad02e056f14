package com.BrasaLin.Seismic.XtGeo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Writes gathers to an XtGeo ensemble file, the project's exchange file of
 * whole ensembles (README, "XtGeo ensemble files"). Big-endian:
 * <pre>
 * header:   int MAGIC ("XTGE"), int VERSION, int samples per trace,
 *           UTF description, UTF owner, int ensemble count
 * ensemble: int ENSEMBLE ("ENSB"), int id, int inline, int crossline
 *           (-9999: none), float sample interval (ms), int entry count,
 *           per entry UTF category and UTF name, int trace count, then per
 *           trace: byte flags (1 dead, 2 muted), float time of the first
 *           sample (ms), a double per entry, the samples as floats
 * </pre>
 * Every trace has the file's sample count: longer traces are cut, shorter
 * ones padded with zeros. The ensemble count of the header is the count
 * given to writeHeader until close() writes the number of ensembles written.
 */
public class XtGeoWriter {

	public static final int MAGIC = 0x58544745;
	public static final int VERSION = 1;
	public static final int ENSEMBLE = 0x454E5342;

	protected final String path;
	protected final int sampleCount;
	protected DataOutputStream out;
	protected long countPosition = -1;
	protected int written = 0;

	/** opens the file for writing (an existing file is replaced) */
	public XtGeoWriter(String path, int sampleCount) throws IOException {
		this.path = path;
		this.sampleCount = Math.max(0, sampleCount);
		out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
	}

	public void writeHeader(String description, String owner, int ensembleCount) throws IOException {
		out.writeInt(MAGIC);
		out.writeInt(VERSION);
		out.writeInt(sampleCount);
		out.writeUTF(description == null ? "" : description);
		out.writeUTF(owner == null ? "" : owner);
		countPosition = out.size();
		out.writeInt(ensembleCount);
	}

	public void writeEnsemble(Ensemble ensemble, int id, int inline, int crossline) throws IOException {
		if (countPosition < 0) throw new IOException("no header written to " + path);
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int entries = d.entryCount();
		float interval = ensemble.traceCount() > 0 ? ensemble.trace(0).data().getSampleInterval() : 0.0f;

		out.writeInt(ENSEMBLE);
		out.writeInt(id);
		out.writeInt(inline);
		out.writeInt(crossline);
		out.writeFloat(interval);
		out.writeInt(entries);
		for (int e = 0; e < entries; e++) {
			out.writeUTF(d.entryCategory(e));
			out.writeUTF(d.entryName(e));
		}
		out.writeInt(ensemble.traceCount());
		for (int t = 0; t < ensemble.traceCount(); t++) {
			EnsembleTrace trace = ensemble.trace(t);
			FloatArrayWrapper data = trace.data();
			out.writeByte((trace.dead ? 1 : 0) | (trace.muted ? 2 : 0));
			out.writeFloat(data.getFirstSampleCoord_WithShifts());
			for (int e = 0; e < entries; e++) out.writeDouble(trace.header().getDouble(e));
			float[] a = data.array();
			int n = Math.min(sampleCount, data.length());
			for (int s = 0; s < n; s++) out.writeFloat(a[s]);
			for (int s = n; s < sampleCount; s++) out.writeFloat(0.0f);
		}
		written++;
	}

	/** writes what is left and the number of ensembles written into the header */
	public void close() throws IOException {
		if (out == null) return;
		out.close();
		out = null;
		if (countPosition < 0) return;
		try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
			file.seek(countPosition);
			file.writeInt(written);
		}
	}
}

package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;

import javax.swing.JProgressBar;

/**
 * Three-component rotation. The first, second and third files are the Z
 * (vertical), N (north) and E (east) components, SEG-Y files of the same
 * traces in the same order, read with the header dictionary of the fourth
 * file (the standard 2-D dictionary when it names none). Each component runs
 * through the processing sequence, then every trace is rotated into the ray
 * system of the azimuth a (from north towards east) and the incidence i (from
 * the vertical), both in radians:
 * <pre>
 *   H = N cos a + E sin a
 *   L = Z cos i + H sin i      (first result)
 *   Q = Z sin i - H cos i      (second result)
 *   T = -N sin a + E cos a     (third result)
 * </pre>
 * compute rotates a slice of traces for the graph; export rotates all of them
 * into the output SEG-Y file, the L, Q and T traces of each input trace one
 * after the other, with the headers of its Z trace.
 */
public class ShearModel {

	/** a component file: a SEG-Y file read trace by trace */
	public static class ComponentFile extends Segy {

		/** opens the file; required: a file that cannot be read is reported */
		public void setFileName(String name, boolean required) {
			setFileName(name);
			if (required && !isFileOK()) ExceptionMonitor.add(new Exception("not a readable SEG-Y file: " + name));
		}
	}

	/** a rotated component */
	public static class Result {
		public final Ensemble ensemble = new Ensemble();
	}

	/** the rows of the graph: the three results, then the three inputs */
	public static final int GRAPH_ROWS = 6;
	/** traces read at a time by export */
	protected static final int BLOCK = 500;

	public EnsembleWorker_Sequence sequenceWorker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);

	public final ComponentFile firstFile = new ComponentFile();
	public final ComponentFile secondFile = new ComponentFile();
	public final ComponentFile thirdFile = new ComponentFile();
	public final Segy_Dictionary fourthFile = new Segy_Dictionary();

	public final Result firstResult = new Result();
	public final Result secondResult = new Result();
	public final Result thirdResult = new Result();

	/** the three files can be read and hold the same number of traces (set by the window) */
	public boolean filesValid = false;

	public double azimuth = 0.0;
	public double elevation = 0.0;

	public String outputPath = "";

	/** the model's control flags: none (null) */
	public static String[] controlFlags() {
		return null;
	}

	/**
	 * Rotates the traces from slice (1-based) on: window traces for each
	 * column of the graph. The results hold all of them; row r of the graph
	 * shows L, Q, T, Z, N, E (r = 0..5), column c its traces c * window to
	 * (c + 1) * window - 1.
	 */
	public void compute(EnsembleGraph graph, int slice, int window) {
		try {
			firstResult.ensemble.clearTraces(false);
			secondResult.ensemble.clearTraces(false);
			thirdResult.ensemble.clearTraces(false);
			if (!filesValid) return;

			int columns = graph == null ? 1 : Math.max(1, graph.getTrackCount() / GRAPH_ROWS);
			window = Math.max(1, window);
			long count = firstFile.traceCount();
			long first = Math.max(0, Math.min(count - 1, slice - 1L));
			int n = (int) Math.max(0, Math.min((long) columns * window, count - first));

			Ensemble[] inputs = read(first, n);
			rotate(inputs[0], inputs[1], inputs[2]);
			if (graph == null) return;

			Ensemble[] rows = { firstResult.ensemble, secondResult.ensemble, thirdResult.ensemble, inputs[0], inputs[1], inputs[2] };
			for (int r = 0; r < GRAPH_ROWS; r++)
				for (int c = 0; c < columns; c++) graph.setEnsemble(r * columns + c, part(rows[r], c * window, window));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** rotates every trace into the output file */
	public void export(JProgressBar progress) {
		Segy_Exporter exporter = new Segy_Exporter();
		try {
			if (!filesValid || outputPath == null || outputPath.isEmpty()) return;
			long count = firstFile.traceCount();
			exporter.fileName = outputPath;
			exporter.dictionary = dictionary();
			exporter.sampleInterval = firstFile.sampleInterval();
			exporter.sampleCount = firstFile.samplesPerTrace();
			exporter.prepareFile();
			if (progress != null) progress.setMaximum((int) Math.min(Integer.MAX_VALUE, count));

			for (long first = 0; first < count; first += BLOCK) {
				int n = (int) Math.min(BLOCK, count - first);
				Ensemble[] inputs = read(first, n);
				rotate(inputs[0], inputs[1], inputs[2]);

				Ensemble out = new Ensemble();
				out.dictionary().copyFrom(inputs[0].dictionary());
				for (int t = 0; t < firstResult.ensemble.traceCount(); t++) {
					for (Result result : new Result[] { firstResult, secondResult, thirdResult }) out.addTrace().copyFrom(result.ensemble.trace(t));
				}
				exporter.appendEnsemble(out);
				if (progress != null) progress.setValue((int) Math.min(Integer.MAX_VALUE, first + n));
			}
			if (progress != null) progress.setValue(0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			exporter.close();
		}
	}

	//--------------------------------------------------------------------------
	// the dictionary of the fourth file, the standard one when it names none
	protected Segy_Dictionary dictionary() {
		if (fourthFile.isFileNameValid()) return fourthFile;
		Segy_Dictionary standard = new Segy_Dictionary();
		standard.addDefaultEntries();
		return standard;
	}

	// the traces first .. first + n - 1 of Z, N and E, each after the processing sequence
	protected Ensemble[] read(long first, int n) {
		long[] numbers = new long[n];
		for (int i = 0; i < n; i++) numbers[i] = first + i;
		Segy_Dictionary dictionary = dictionary();
		Ensemble[] components = new Ensemble[3];
		ComponentFile[] files = { firstFile, secondFile, thirdFile };
		for (int c = 0; c < 3; c++) {
			Ensemble raw = new Ensemble();
			files[c].setSegyDictionary(dictionary);
			files[c].populateEnsemble(raw, numbers, n, true, true);
			Ensemble processed = sequenceWorker == null ? raw : sequenceWorker.work(raw);
			components[c] = new Ensemble();
			(processed == null ? raw : processed).copyToOtherEnsemble(components[c]);
		}
		return components;
	}

	// L, Q, T of each trace into the results (headers of the Z trace)
	protected void rotate(Ensemble z, Ensemble north, Ensemble east) {
		double sa = Math.sin(azimuth), ca = Math.cos(azimuth);
		double si = Math.sin(elevation), ci = Math.cos(elevation);
		firstResult.ensemble.clearTraces(true);
		secondResult.ensemble.clearTraces(true);
		thirdResult.ensemble.clearTraces(true);
		for (Result result : new Result[] { firstResult, secondResult, thirdResult }) result.ensemble.dictionary().copyFrom(z.dictionary());

		int traces = Math.min(z.traceCount(), Math.min(north.traceCount(), east.traceCount()));
		for (int t = 0; t < traces; t++) {
			EnsembleTrace zt = z.trace(t);
			float[] zs = zt.data().array(), ns = north.trace(t).data().array(), es = east.trace(t).data().array();
			int n = Math.min(zt.data().length(), Math.min(north.trace(t).data().length(), east.trace(t).data().length()));
			float[] l = new float[n], q = new float[n], tr = new float[n];
			for (int s = 0; s < n; s++) {
				double h = ns[s] * ca + es[s] * sa;
				l[s] = (float) (zs[s] * ci + h * si);
				q[s] = (float) (zs[s] * si - h * ci);
				tr[s] = (float) (-ns[s] * sa + es[s] * ca);
			}
			float[][] outputs = { l, q, tr };
			Result[] results = { firstResult, secondResult, thirdResult };
			for (int c = 0; c < 3; c++) {
				EnsembleTrace out = results[c].ensemble.addTrace();
				out.copyFrom(zt);
				FloatArrayWrapper data = out.data();
				data.insertArray(outputs[c], n);
				data.setSampleInterval(zt.data().getSampleInterval());
				data.setFirstSampleCoord(zt.data().getFirstSampleCoord_WithShifts());
			}
		}
	}

	// traces first .. first + count - 1 of an ensemble (as many as it has)
	protected static Ensemble part(Ensemble ensemble, int first, int count) {
		Ensemble part = new Ensemble();
		part.dictionary().copyFrom(ensemble.dictionary());
		for (int t = first; t < Math.min(ensemble.traceCount(), first + count); t++) part.addTrace().copyFrom(ensemble.trace(t));
		return part;
	}
}

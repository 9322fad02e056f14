package com.BrasaLin.Stack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * Writes an ensemble to a file and reads it back: the header dictionary, every
 * trace's header values and dead/muted flags, and its samples resampled to a
 * common sampling (sampleCount samples every sampleInterval ms from time 0,
 * zero after duration ms and outside the trace).
 *
 * File (big-endian): int MAGIC, int VERSION, float sample interval (ms), float
 * duration (ms), int sample count, int entry count, per entry UTF category, UTF
 * name, UTF type name, int trace count, per trace byte flags (1 dead, 2 muted),
 * one double per entry, the float samples.
 */
public class SeismicWriter {

	protected static final int MAGIC = 0x53575254;
	protected static final int VERSION = 1;

	public void write(String path, Ensemble ens, float sampleInterval, float duration, int sampleCount) throws IOException {
		if (!(sampleInterval > 0.0f)) throw new IOException("sample interval " + sampleInterval);
		sampleCount = Math.max(0, sampleCount);

		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
			EnsembleHeaderDictionary dictionary = ens.dictionary();
			int entries = dictionary.entryCount();

			out.writeInt(MAGIC);
			out.writeInt(VERSION);
			out.writeFloat(sampleInterval);
			out.writeFloat(duration);
			out.writeInt(sampleCount);

			out.writeInt(entries);
			for (int e = 0; e < entries; e++) {
				out.writeUTF(dictionary.entryCategory(e));
				out.writeUTF(dictionary.entryName(e));
				out.writeUTF(dictionary.entryType(e).name());
			}

			float[] samples = new float[sampleCount];
			out.writeInt(ens.traceCount());
			for (int i = 0; i < ens.traceCount(); i++) {
				EnsembleTrace trace = ens.trace(i);
				out.writeByte((trace.dead ? 1 : 0) | (trace.muted ? 2 : 0));
				for (int e = 0; e < entries; e++) out.writeDouble(trace.header().getDouble(e));

				resample(trace.data(), sampleInterval, duration, samples);
				for (int s = 0; s < sampleCount; s++) out.writeFloat(samples[s]);
			}
		}
	}

	public Ensemble read(String path) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			if (in.readInt() != MAGIC) throw new IOException("not an ensemble file: " + path);
			int version = in.readInt();
			if (version != VERSION) throw new IOException("ensemble file version " + version + ": " + path);

			float sampleInterval = in.readFloat();
			in.readFloat();
			int sampleCount = in.readInt();

			Ensemble ens = new Ensemble();
			int entries = in.readInt();
			int[] index = new int[entries];
			for (int e = 0; e < entries; e++) {
				String category = in.readUTF();
				String name = in.readUTF();
				DataType type = DataType.valueOf(in.readUTF());
				index[e] = ens.dictionary().addEntry(category, name, type);
			}

			float[] samples = new float[sampleCount];
			int traces = in.readInt();
			for (int i = 0; i < traces; i++) {
				EnsembleTrace trace = ens.addTrace();
				int flags = in.readByte();
				trace.dead = (flags & 1) != 0;
				trace.muted = (flags & 2) != 0;
				for (int e = 0; e < entries; e++) trace.header().putDouble(index[e], in.readDouble());

				for (int s = 0; s < sampleCount; s++) samples[s] = in.readFloat();
				trace.data().insertArray(samples, sampleCount);
				trace.data().setSampleInterval(sampleInterval);
				trace.data().setFirstSampleCoord(0.0f);
			}
			return ens;
		}
	}

	// linear interpolation of the trace at k * interval, 0 after duration and outside the trace
	protected void resample(FloatArrayWrapper data, float interval, float duration, float[] out) {
		java.util.Arrays.fill(out, 0.0f);
		int n = data.length();
		if (n == 0) return;

		float[] a = data.array();
		double first = data.getFirstSampleCoord_WithShifts();
		double step = data.getSampleInterval() > 0.0f ? data.getSampleInterval() : interval;

		for (int k = 0; k < out.length; k++) {
			double t = k * (double) interval;
			if (t > duration + 1.0E-6) break;
			double p = (t - first) / step;
			if (p < 0.0 || p > n - 1) continue;
			int i = (int) Math.floor(p);
			if (i >= n - 1) {
				out[k] = a[n - 1];
				continue;
			}
			double f = p - i;
			out[k] = (float) ((1.0 - f) * a[i] + f * a[i + 1]);
		}
	}
}

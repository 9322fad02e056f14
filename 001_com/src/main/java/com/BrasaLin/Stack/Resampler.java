package com.BrasaLin.Stack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Seismic.SeismicLine;

/**
 * Resamples the records of a seismic line's stations onto a regular offset
 * axis: row s is, for each offset first + i * step (i < count), the mean RMS
 * amplitude of station s's records in that offset bin; bins without a record
 * take the linear interpolation of their filled neighbours (the nearest one at
 * the ends).
 *
 * Records are read from the station files as SeismicLine writes them (a
 * 100-byte file header, then records of a 40-byte header - int marker, int
 * offset, int channel, float scale, int fold - and 16-bit samples). Rows are
 * kept in the directory as files "row<s>" for the axis they were made for.
 */
public class Resampler {

	protected static final int FILE_HEADER_SIZE = 100;
	protected static final int RECORD_HEADER_SIZE = 40;
	protected static final int TRACE_MARKER = 8254829;

	protected String directory;
	protected int stationCount;
	protected SeismicLine line;

	protected float first = 0.0f;
	protected float step = 1.0f;
	protected int count = 0;

	public Resampler(String directory, int stationCount, SeismicLine line) {
		this.directory = directory;
		this.stationCount = stationCount;
		this.line = line;
	}

	/** the offset axis: count offsets from first, step apart */
	public void configure(float first, float step, int count) {
		this.first = first;
		this.step = (step > 0.0f && Float.isFinite(step)) ? step : 1.0f;
		this.count = Math.max(0, count);
	}

	public float[] getRow(int station) {
		float[] row = new float[count];
		try {
			if (station < 0 || station >= stationCount || count == 0) return row;

			float[] cached = readCached(station);
			if (cached != null) return cached;

			double[] sums = new double[count];
			int[] hits = new int[count];
			collect(station, sums, hits);

			boolean any = false;
			for (int i = 0; i < count; i++) {
				if (hits[i] > 0) {
					row[i] = (float) (sums[i] / hits[i]);
					any = true;
				}
			}
			if (any) fillGaps(row, hits);

			writeCached(station, row);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return row;
	}

	// RMS amplitude of each record of the station into its offset bin
	protected void collect(int station, double[] sums, int[] hits) throws Exception {
		String path = line.getStation(station).filePath;
		if (path == null || !new File(path).isFile()) return;

		int samples = line.getSampleCount();
		int recordSize = RECORD_HEADER_SIZE + 2 * samples;
		ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath()));

		for (int address = FILE_HEADER_SIZE; address + recordSize <= buffer.capacity(); address += recordSize) {
			if (buffer.getInt(address) != TRACE_MARKER) break;
			int offset = buffer.getInt(address + 4);
			float scale = buffer.getFloat(address + 12);
			if (!(scale != 0.0f) || !Float.isFinite(scale)) continue;

			double energy = 0.0;
			for (int s = 0; s < samples; s++) {
				double v = buffer.getShort(address + RECORD_HEADER_SIZE + 2 * s) / scale;
				energy += v * v;
			}
			double rms = samples > 0 ? Math.sqrt(energy / samples) : 0.0;

			int bin = (int) Math.floor((offset - first) / step + 0.5);
			if (bin < 0 || bin >= count) continue;
			sums[bin] += rms;
			hits[bin]++;
		}
	}

	protected void fillGaps(float[] row, int[] hits) {
		int previous = -1;
		for (int i = 0; i < row.length; i++) {
			if (hits[i] == 0) continue;
			if (previous < 0) {
				Arrays.fill(row, 0, i, row[i]);
			} else {
				for (int k = previous + 1; k < i; k++) {
					float f = (float) (k - previous) / (i - previous);
					row[k] = (1.0f - f) * row[previous] + f * row[i];
				}
			}
			previous = i;
		}
		if (previous >= 0) Arrays.fill(row, previous + 1, row.length, row[previous]);
	}

	protected File cacheFile(int station) {
		if (directory == null || directory.isEmpty()) return null;
		File dir = new File(directory);
		if (!dir.isDirectory() && !dir.mkdirs()) return null;
		return new File(dir, "row" + station);
	}

	protected float[] readCached(int station) {
		File file = cacheFile(station);
		if (file == null || !file.isFile()) return null;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			if (in.readFloat() != first || in.readFloat() != step || in.readInt() != count) return null;
			if (file.lastModified() < new File(line.getStation(station).filePath).lastModified()) return null;
			float[] row = new float[count];
			for (int i = 0; i < count; i++) row[i] = in.readFloat();
			return row;
		} catch (Exception e) {
			return null;
		}
	}

	protected void writeCached(int station, float[] row) {
		File file = cacheFile(station);
		if (file == null) return;
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeFloat(first);
			out.writeFloat(step);
			out.writeInt(count);
			for (float v : row) out.writeFloat(v);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

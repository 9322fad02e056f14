package com.BrasaLin.Stack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The index of a header (for a seismic line: the offsets) of the traces a line
 * stores: how many distinct values there are and their range.
 *
 * It is read from the file at the path: big-endian int count, then count
 * doubles. A missing or unreadable file is an empty index (count 0, range 0).
 */
public class HeaderIndex {

	protected int count = 0;
	protected double min = 0.0;
	protected double max = 0.0;

	public HeaderIndex(String path) {
		try {
			if (path == null || !new File(path).isFile()) return;
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
				int n = in.readInt();
				double low = Double.MAX_VALUE;
				double high = -Double.MAX_VALUE;
				java.util.HashSet<Double> distinct = new java.util.HashSet<Double>();
				for (int i = 0; i < n; i++) {
					double v = in.readDouble();
					if (Double.isNaN(v)) continue;
					distinct.add(v);
					low = Math.min(low, v);
					high = Math.max(high, v);
				}
				count = distinct.size();
				if (count > 0) {
					min = low;
					max = high;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			count = 0;
			min = 0.0;
			max = 0.0;
		}
	}

	public int getCount() {
		return count;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}

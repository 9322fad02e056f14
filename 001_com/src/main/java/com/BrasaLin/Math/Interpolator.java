package com.BrasaLin.Math;

import java.util.Arrays;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Inverse-distance interpolation of scattered weighted values.
 *
 * addPoint collects (x, y, value, weight); solve(n) prepares the search with n
 * neighbours; valueAt(x, y) is then the mean of the n nearest points weighted by
 * weight / distance^2 (a point at the very position gives its own value).
 * solve(1) is nearest-neighbour interpolation.
 */
public class Interpolator {

	/** two positions closer than this are one position */
	protected static final double SAME_POSITION = 1.0E-9;

	protected double[] xs = new double[64];
	protected double[] ys = new double[64];
	protected float[] values = new float[64];
	protected float[] weights = new float[64];
	protected int count = 0;

	protected int neighbours = 1;
	protected boolean solved = false;

	// search buckets: the points of each cell, cell by cell
	protected double minX;
	protected double minY;
	protected double cellSize = 1.0;
	protected int cellsX;
	protected int cellsY;
	protected int[] cellStart;
	protected int[] cellPoints;

	// work arrays of a search
	protected int[] bestIndex = new int[1];
	protected double[] bestDistance = new double[1];

	/** forgets the prepared search; the points stay */
	public void reset() {
		solved = false;
		cellStart = null;
		cellPoints = null;
	}

	public void clearPoints() {
		count = 0;
		reset();
	}

	/** points with a weight that is not positive are left out */
	public void addPoint(double x, double y, float value, float weight) {
		try {
			if (!(weight > 0.0f) || Double.isNaN(x) || Double.isNaN(y) || Float.isNaN(value)) return;

			if (count == xs.length) {
				int size = 2 * count;
				xs = Arrays.copyOf(xs, size);
				ys = Arrays.copyOf(ys, size);
				values = Arrays.copyOf(values, size);
				weights = Arrays.copyOf(weights, size);
			}
			xs[count] = x;
			ys[count] = y;
			values[count] = value;
			weights[count] = weight;
			count++;
			solved = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** prepares valueAt to use the n nearest points */
	public void solve(int n) {
		try {
			neighbours = Math.max(1, n);
			bestIndex = new int[neighbours];
			bestDistance = new double[neighbours];
			buildBuckets();
			solved = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the interpolated value; 0 when there are no points */
	public float valueAt(double x, double y) {
		try {
			if (count == 0) return 0.0f;
			if (!solved) solve(neighbours);

			int found = search(x, y);

			double sum = 0.0;
			double sumWeights = 0.0;

			// points at the position itself decide alone
			for (int k = 0; k < found; k++) {
				if (bestDistance[k] < SAME_POSITION * SAME_POSITION) {
					int i = bestIndex[k];
					sum += weights[i] * values[i];
					sumWeights += weights[i];
				}
			}
			if (sumWeights > 0.0) return (float) (sum / sumWeights);

			for (int k = 0; k < found; k++) {
				int i = bestIndex[k];
				double w = weights[i] / bestDistance[k];
				sum += w * values[i];
				sumWeights += w;
			}
			return sumWeights > 0.0 ? (float) (sum / sumWeights) : 0.0f;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}

	//--------------------------------------------------------------------------
	// buckets of about two points each
	//--------------------------------------------------------------------------
	protected void buildBuckets() {
		if (count == 0) {
			cellsX = 0;
			cellsY = 0;
			cellStart = new int[1];
			cellPoints = new int[0];
			return;
		}

		minX = Double.MAX_VALUE;
		minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			minX = Math.min(minX, xs[i]);
			minY = Math.min(minY, ys[i]);
			maxX = Math.max(maxX, xs[i]);
			maxY = Math.max(maxY, ys[i]);
		}
		double width = maxX - minX;
		double height = maxY - minY;
		double area = Math.max(width * height, 0.0);
		cellSize = area > 0.0 ? Math.sqrt(2.0 * area / count) : Math.max(width, height) / Math.max(1, count / 2);
		if (!(cellSize > 0.0)) cellSize = 1.0;
		cellSize = Math.max(cellSize, Math.max(width, height) / 2048.0);

		cellsX = 1 + (int) (width / cellSize);
		cellsY = 1 + (int) (height / cellSize);

		int cells = cellsX * cellsY;
		cellStart = new int[cells + 1];
		int[] cellOf = new int[count];
		for (int i = 0; i < count; i++) {
			cellOf[i] = cellIndex(column(xs[i]), row(ys[i]));
			cellStart[cellOf[i] + 1]++;
		}
		for (int c = 0; c < cells; c++) cellStart[c + 1] += cellStart[c];

		cellPoints = new int[count];
		int[] next = Arrays.copyOf(cellStart, cells);
		for (int i = 0; i < count; i++) cellPoints[next[cellOf[i]]++] = i;
	}

	protected int column(double x) {
		return Math.max(0, Math.min(cellsX - 1, (int) Math.floor((x - minX) / cellSize)));
	}

	protected int row(double y) {
		return Math.max(0, Math.min(cellsY - 1, (int) Math.floor((y - minY) / cellSize)));
	}

	protected int cellIndex(int column, int row) {
		return row * cellsX + column;
	}

	//--------------------------------------------------------------------------
	// the nearest points (up to neighbours) into bestIndex/bestDistance
	// (squared distances, ascending); rings of cells around the point's cell
	// are searched until no closer point can be left
	//--------------------------------------------------------------------------
	protected int search(double x, double y) {
		int found = 0;
		int c0 = column(x);
		int r0 = row(y);
		int maxRing = Math.max(cellsX, cellsY);

		for (int ring = 0; ring <= maxRing; ring++) {
			for (int r = r0 - ring; r <= r0 + ring; r++) {
				if (r < 0 || r >= cellsY) continue;
				boolean edgeRow = (r == r0 - ring) || (r == r0 + ring);
				int step = edgeRow ? 1 : Math.max(1, 2 * ring);
				for (int c = c0 - ring; c <= c0 + ring; c += step) {
					if (c < 0 || c >= cellsX) continue;
					int cell = cellIndex(c, r);
					for (int k = cellStart[cell]; k < cellStart[cell + 1]; k++) {
						int i = cellPoints[k];
						double dx = xs[i] - x;
						double dy = ys[i] - y;
						found = insert(i, dx * dx + dy * dy, found);
					}
				}
			}
			// points of the next ring are at least ring * cellSize away
			if (found == neighbours) {
				double reach = ring * cellSize;
				if (bestDistance[found - 1] <= reach * reach) break;
			}
		}
		return found;
	}

	protected int insert(int index, double distance, int found) {
		if (found == neighbours && distance >= bestDistance[found - 1]) return found;
		int k = (found < neighbours) ? found++ : found - 1;
		while (k > 0 && bestDistance[k - 1] > distance) {
			bestDistance[k] = bestDistance[k - 1];
			bestIndex[k] = bestIndex[k - 1];
			k--;
		}
		bestDistance[k] = distance;
		bestIndex[k] = index;
		return found;
	}
}

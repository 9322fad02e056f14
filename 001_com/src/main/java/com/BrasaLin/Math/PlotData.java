package com.BrasaLin.Math;

import java.awt.Shape;
import java.util.Arrays;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;

/**
 * A regular grid of values on the project's bin grid (Grid3D_Conversion): row i
 * is inline firstInline + i, column j crossline firstCrossline + j, and the cell
 * centre is the bin centre.
 *
 * Values come in as weighted samples (addPoint at a world position, addSample at
 * an inline/crossline); fill, interpolate and smooth turn them into the grid
 * values(), filling the cells that got no sample. A sample outside the grid
 * extends it. The grid is also what the basemap draws (drawBorder, drawFill,
 * visible).
 */
public class PlotData {

	/** row and column of the cell of the last setWorldLocation (may lie outside the grid) */
	public int R = 0;
	public int S = 0;

	public boolean drawBorder = true;
	public boolean drawFill = true;
	public boolean visible = true;

	/**
	 * the interpolated and smoothed mean of the samples as interpolate and smooth
	 * left it: for addSample samples the slowness time / offset; it keeps these
	 * numbers when values() is overwritten afterwards
	 */
	public float[][] slowness = new float[0][0];

	/** the grid never grows beyond this many cells */
	protected static final int MAX_CELLS = 16 * 1024 * 1024;

	protected Grid3D_Conversion geometry;

	// the extent given by the owner (reset returns to it) and the current one
	protected int definedFirstInline = 0;
	protected int definedFirstCrossline = 0;
	protected int definedInlines = 0;
	protected int definedCrosslines = 0;

	protected int firstInline = 0;
	protected int firstCrossline = 0;
	protected int inlines = 0;
	protected int crosslines = 0;

	protected float[][] values = new float[0][0];
	protected double[][] sums = new double[0][0];
	protected double[][] weights = new double[0][0];
	protected boolean[][] filled = new boolean[0][0];

	/** an empty grid on the bin grid; samples define its extent */
	public PlotData(Grid3D_Conversion geometry) {
		this.geometry = geometry;
	}

	public PlotData(Grid3D_Conversion geometry, int firstInline, int firstCrossline, int numInline, int numCrossline) {
		this.geometry = geometry;
		setExtent(firstInline, firstCrossline, numInline, numCrossline);
	}

	/** the grid covers numInline x numCrossline bins from the first inline/crossline; clears it */
	public void setExtent(int firstInline, int firstCrossline, int numInline, int numCrossline) {
		try {
			if ((long) Math.max(0, numInline) * Math.max(0, numCrossline) > MAX_CELLS)
				throw new IllegalArgumentException(numInline + " x " + numCrossline);
			definedFirstInline = firstInline;
			definedFirstCrossline = firstCrossline;
			definedInlines = Math.max(0, numInline);
			definedCrosslines = Math.max(0, numCrossline);
			reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//==========================================================================
	// Size and positions
	//==========================================================================

	public int numInline() {
		return inlines;
	}

	public int numCrossline() {
		return crosslines;
	}

	/** the grid values [row][column]; the array the grid works on */
	public float[][] values() {
		return values;
	}

	public float[][] getValues() {
		return values;
	}

	/** R, S = row and column of the cell holding the world point */
	public void setWorldLocation(double x, double y) {
		double[] cell = worldToCell(x, y);
		R = (int) Math.floor(cell[0] + 0.5);
		S = (int) Math.floor(cell[1] + 0.5);
	}

	/** world x of the centre of cell (row, column) */
	public double xAt(int row, int column) {
		return cellToWorld(row, column)[0];
	}

	public double yAt(int row, int column) {
		return cellToWorld(row, column)[1];
	}

	public double getX(int row, int column) {
		return xAt(row, column);
	}

	public double getY(int row, int column) {
		return yAt(row, column);
	}

	//==========================================================================
	// Samples
	//==========================================================================

	/** removes the samples and values; the extent stays */
	public void clear() {
		try {
			for (int i = 0; i < inlines; i++) {
				Arrays.fill(values[i], 0.0f);
				Arrays.fill(sums[i], 0.0);
				Arrays.fill(weights[i], 0.0);
				Arrays.fill(filled[i], false);
			}
			slowness = new float[0][0];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** back to the owner's extent (undoing growth), empty */
	public void reset() {
		try {
			allocate(definedFirstInline, definedFirstCrossline, definedInlines, definedCrosslines);
			slowness = new float[0][0];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a weighted value at a world position */
	public void addPoint(double x, double y, float value, float weight) {
		try {
			if (!(weight > 0.0f) || Float.isNaN(value)) return;
			double[] cell = worldToCell(x, y);
			int inline = firstInline + (int) Math.floor(cell[0] + 0.5);
			int crossline = firstCrossline + (int) Math.floor(cell[1] + 0.5);
			accumulate(inline, crossline, value, weight);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a travel time (ms) at an offset (m or ft) in bin (inline, crossline): its slowness time / offset */
	public void addSample(int inline, int crossline, float offset, float time, float weight) {
		try {
			if (!(offset > 0.0f) || !(weight > 0.0f) || Float.isNaN(time)) return;
			accumulate(inline, crossline, time / offset, weight);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//==========================================================================
	// Gridding
	//==========================================================================

	/** every cell takes the value */
	public void fill(float value) {
		try {
			for (int i = 0; i < inlines; i++) {
				Arrays.fill(values[i], value);
				Arrays.fill(filled[i], true);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * the cells with samples take their weighted mean; every other cell the
	 * inverse-distance mean of the n nearest such cells
	 */
	public void fill(int n) {
		try {
			Interpolator interpolator = new Interpolator();
			int sampled = computeMeans();
			if (sampled == 0) return;

			for (int i = 0; i < inlines; i++)
				for (int j = 0; j < crosslines; j++)
					if (weights[i][j] > 0.0) interpolator.addPoint(i, j, values[i][j], (float) weights[i][j]);
			interpolator.solve(n);

			for (int i = 0; i < inlines; i++) {
				for (int j = 0; j < crosslines; j++) {
					if (filled[i][j]) continue;
					values[i][j] = interpolator.valueAt(i, j);
					filled[i][j] = true;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * the cells with samples take their weighted mean; then each cell within
	 * radius (in cells) of sampled cells takes their mean weighted by sample
	 * weight / (1 + d^2), d the distance in cells:
	 * onlyEmpty = true fills only the cells without samples, false recomputes
	 * every cell from its neighbourhood (itself included). Cells with no sample
	 * within the radius stay empty.
	 */
	public void interpolate(double radius, boolean onlyEmpty) {
		try {
			computeMeans();
			int reach = (int) Math.floor(radius);
			double radius2 = radius * radius;

			float[][] result = new float[inlines][crosslines];
			boolean[][] resultFilled = new boolean[inlines][crosslines];

			for (int i = 0; i < inlines; i++) {
				for (int j = 0; j < crosslines; j++) {
					if (onlyEmpty && weights[i][j] > 0.0) {
						result[i][j] = values[i][j];
						resultFilled[i][j] = true;
						continue;
					}
					double sum = 0.0;
					double sumWeights = 0.0;
					for (int di = -reach; di <= reach; di++) {
						int ii = i + di;
						if (ii < 0 || ii >= inlines) continue;
						for (int dj = -reach; dj <= reach; dj++) {
							int jj = j + dj;
							if (jj < 0 || jj >= crosslines) continue;
							if (!(weights[ii][jj] > 0.0)) continue;
							double d2 = di * di + dj * dj;
							if (d2 > radius2) continue;
							double w = weights[ii][jj] / (1.0 + d2);
							sum += w * values[ii][jj];
							sumWeights += w;
						}
					}
					if (sumWeights > 0.0) {
						result[i][j] = (float) (sum / sumWeights);
						resultFilled[i][j] = true;
					}
				}
			}
			store(result);
			for (int i = 0; i < inlines; i++) System.arraycopy(resultFilled[i], 0, filled[i], 0, crosslines);
			slowness = copy(values);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** passes of a 3 x 3 mean over the filled cells */
	public void smooth(int passes) {
		try {
			for (int pass = 0; pass < passes; pass++) {
				float[][] result = copy(values);
				for (int i = 0; i < inlines; i++) {
					for (int j = 0; j < crosslines; j++) {
						if (!filled[i][j]) continue;
						double sum = 0.0;
						int n = 0;
						for (int ii = Math.max(0, i - 1); ii <= Math.min(inlines - 1, i + 1); ii++) {
							for (int jj = Math.max(0, j - 1); jj <= Math.min(crosslines - 1, j + 1); jj++) {
								if (!filled[ii][jj]) continue;
								sum += values[ii][jj];
								n++;
							}
						}
						result[i][j] = (float) (sum / n);
					}
				}
				store(result);
			}
			slowness = copy(values);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * a filled cell whose value differs from the median of its filled neighbours
	 * by more than the ratio (either way) takes that median; cells and medians
	 * that are not positive are left alone
	 */
	public void filter(double maxRatio) {
		try {
			float[][] result = copy(values);
			float[] neighbourhood = new float[8];
			for (int i = 0; i < inlines; i++) {
				for (int j = 0; j < crosslines; j++) {
					if (!filled[i][j] || !(values[i][j] > 0.0f)) continue;
					int n = 0;
					for (int ii = Math.max(0, i - 1); ii <= Math.min(inlines - 1, i + 1); ii++)
						for (int jj = Math.max(0, j - 1); jj <= Math.min(crosslines - 1, j + 1); jj++)
							if ((ii != i || jj != j) && filled[ii][jj]) neighbourhood[n++] = values[ii][jj];
					if (n == 0) continue;
					Arrays.sort(neighbourhood, 0, n);
					float median = (n % 2 == 1) ? neighbourhood[n / 2] : 0.5f * (neighbourhood[n / 2 - 1] + neighbourhood[n / 2]);
					if (!(median > 0.0f)) continue;
					double ratio = values[i][j] / median;
					if (ratio > maxRatio || 1.0 / ratio > maxRatio) result[i][j] = median;
				}
			}
			store(result);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * limits the filled values to [min, max]: all of them (NotUsed or no
	 * polygon), or those whose cell centre lies inside / outside the polygon
	 * (world coordinates)
	 */
	public void clampRange(float min, float max, PolygonUsage usage, Shape polygon) {
		try {
			boolean everywhere = (usage == null) || (usage == PolygonUsage.NotUsed) || (polygon == null);
			for (int i = 0; i < inlines; i++) {
				for (int j = 0; j < crosslines; j++) {
					if (!filled[i][j]) continue;
					if (!everywhere) {
						double[] p = cellToWorld(i, j);
						boolean inside = polygon.contains(p[0], p[1]);
						if (inside != (usage == PolygonUsage.Inside)) continue;
					}
					values[i][j] = Math.max(min, Math.min(max, values[i][j]));
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the grid at a world position: bilinear between the filled cells around it; 0 where none is filled */
	public float getValue(double x, double y) {
		try {
			double[] cell = worldToCell(x, y);
			int i0 = (int) Math.floor(cell[0]);
			int j0 = (int) Math.floor(cell[1]);
			double fi = cell[0] - i0;
			double fj = cell[1] - j0;

			double sum = 0.0;
			double sumWeights = 0.0;
			for (int di = 0; di <= 1; di++) {
				for (int dj = 0; dj <= 1; dj++) {
					int i = i0 + di;
					int j = j0 + dj;
					if (i < 0 || i >= inlines || j < 0 || j >= crosslines || !filled[i][j]) continue;
					double w = (di == 0 ? 1.0 - fi : fi) * (dj == 0 ? 1.0 - fj : fj);
					sum += w * values[i][j];
					sumWeights += w;
				}
			}
			if (sumWeights > 0.0) return (float) (sum / sumWeights);

			// outside the grid or between empty cells: the nearest cell
			int i = Math.max(0, Math.min(inlines - 1, (int) Math.floor(cell[0] + 0.5)));
			int j = Math.max(0, Math.min(crosslines - 1, (int) Math.floor(cell[1] + 0.5)));
			if (inlines > 0 && crosslines > 0 && filled[i][j]) return values[i][j];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}

	//==========================================================================
	// Helpers
	//==========================================================================

	// fractional row, column of a world point (same axes as Grid3D_Conversion)
	protected double[] worldToCell(double x, double y) {
		double radians = Math.toRadians(geometry.inlineAngle());
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		double dx = x - geometry.originX();
		double dy = y - geometry.originY();
		double inline = geometry.inlineAtOrigin() + (dx * cos + dy * sin) / geometry.inlineBinSize();
		double crossline = geometry.crosslineAtOrigin() + (-dx * sin + dy * cos) / geometry.crosslineBinSize();
		return new double[] { inline - firstInline, crossline - firstCrossline };
	}

	protected double[] cellToWorld(int row, int column) {
		double radians = Math.toRadians(geometry.inlineAngle());
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		double alongInline = (firstInline + row - geometry.inlineAtOrigin()) * geometry.inlineBinSize();
		double alongCrossline = (firstCrossline + column - geometry.crosslineAtOrigin()) * geometry.crosslineBinSize();
		return new double[] { geometry.originX() + alongInline * cos - alongCrossline * sin,
				geometry.originY() + alongInline * sin + alongCrossline * cos };
	}

	protected void allocate(int firstInline, int firstCrossline, int numInline, int numCrossline) {
		this.firstInline = firstInline;
		this.firstCrossline = firstCrossline;
		inlines = numInline;
		crosslines = numCrossline;
		values = new float[inlines][crosslines];
		sums = new double[inlines][crosslines];
		weights = new double[inlines][crosslines];
		filled = new boolean[inlines][crosslines];
	}

	// adds to the sample sums of the bin, growing the grid to hold it
	protected void accumulate(int inline, int crossline, double value, double weight) {
		if (!include(inline, crossline)) return;
		int i = inline - firstInline;
		int j = crossline - firstCrossline;
		sums[i][j] += weight * value;
		weights[i][j] += weight;
	}

	protected boolean include(int inline, int crossline) {
		if (inlines == 0 || crosslines == 0) {
			allocate(inline, crossline, 1, 1);
			return true;
		}
		int newFirstInline = Math.min(firstInline, inline);
		int newFirstCrossline = Math.min(firstCrossline, crossline);
		int newInlines = Math.max(firstInline + inlines, inline + 1) - newFirstInline;
		int newCrosslines = Math.max(firstCrossline + crosslines, crossline + 1) - newFirstCrossline;
		if (newInlines == inlines && newCrosslines == crosslines) return true;
		if ((long) newInlines * newCrosslines > MAX_CELLS) return false;

		float[][] oldValues = values;
		double[][] oldSums = sums;
		double[][] oldWeights = weights;
		boolean[][] oldFilled = filled;
		int oldFirstInline = firstInline;
		int oldFirstCrossline = firstCrossline;
		int oldInlines = inlines;
		int oldCrosslines = crosslines;

		allocate(newFirstInline, newFirstCrossline, newInlines, newCrosslines);
		int di = oldFirstInline - newFirstInline;
		int dj = oldFirstCrossline - newFirstCrossline;
		for (int i = 0; i < oldInlines; i++) {
			System.arraycopy(oldValues[i], 0, values[i + di], dj, oldCrosslines);
			System.arraycopy(oldSums[i], 0, sums[i + di], dj, oldCrosslines);
			System.arraycopy(oldWeights[i], 0, weights[i + di], dj, oldCrosslines);
			System.arraycopy(oldFilled[i], 0, filled[i + di], dj, oldCrosslines);
		}
		return true;
	}

	// values = the weighted sample means; returns the count of cells with samples
	protected int computeMeans() {
		int sampled = 0;
		for (int i = 0; i < inlines; i++) {
			for (int j = 0; j < crosslines; j++) {
				if (weights[i][j] > 0.0) {
					values[i][j] = (float) (sums[i][j] / weights[i][j]);
					filled[i][j] = true;
					sampled++;
				} else {
					values[i][j] = 0.0f;
					filled[i][j] = false;
				}
			}
		}
		return sampled;
	}

	// into the grid's own array, which callers may hold
	protected void store(float[][] result) {
		for (int i = 0; i < inlines; i++) System.arraycopy(result[i], 0, values[i], 0, crosslines);
	}

	protected float[][] copy(float[][] a) {
		float[][] result = new float[a.length][];
		for (int i = 0; i < a.length; i++) result[i] = Arrays.copyOf(a[i], a[i].length);
		return result;
	}
}

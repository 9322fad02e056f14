package com.BrasaLin.Windows.Java2D.Paintables;

/**
 * Amplitudes of a section image: one row per trace position (a station of a
 * line), one column per sample of the vertical axis, which starts at first and
 * advances by step (ms for times, m or ft for offsets).
 */
public class AmplitudeGrid {

	public final float[][] values;
	public double first = 0.0;
	public double step = 1.0;

	public AmplitudeGrid(int rows, int columns) {
		values = new float[Math.max(0, rows)][Math.max(0, columns)];
	}

	public void set(int row, int column, float value) {
		values[row][column] = value;
	}

	/** the vertical axis: the first value and the step */
	public void setRange(double first, double step) {
		this.first = first;
		this.step = step;
	}
}

/*
 * Stores each pick that PickEventHandler reports in two parallel arrays, in pick order; clearPicks
 * empties them along with the line state.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import java.util.Arrays;

/** PickEventHandler of the second window kit, which lists the picks made (pickOffsets, pickTimes). */
public class EnsembleSelectionHandler extends PickEventHandler {

	public int pickCount = 0;
	public double[] pickOffsets = new double[0];
	public double[] pickTimes = new double[0];

	@Override
	protected void addPick(double offset, double time) {
		// Both arrays grow by one slot per pick, so pickCount stays equal to their length.
		pickOffsets = Arrays.copyOf(pickOffsets, pickCount + 1);
		pickTimes = Arrays.copyOf(pickTimes, pickCount + 1);
		pickOffsets[pickCount] = offset;
		pickTimes[pickCount] = time;
		pickCount++;
	}

	@Override
	public void clearPicks() {
		super.clearPicks();
		pickCount = 0;
		pickOffsets = new double[0];
		pickTimes = new double[0];
	}
}

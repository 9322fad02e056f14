package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickSet;

/**
 * PickHandler with the names the tomography view uses: the moveout removed
 * from the display is reductionEnabled / reductionVelocity.
 */
public class TracePickHandler extends PickHandler {

	public boolean reductionEnabled = false;
	public double reductionVelocity = 3000.0;

	@Override
	protected double reduction() {
		return reductionEnabled && reductionVelocity > 0.0 ? reductionVelocity : 0.0;
	}

	public boolean hasValidPick() { return isValid(); }
	public String getMessage() { return errorMessage(); }
	public double getValue() { return pickedValue(); }
	public void clear() { clearPicks(); }
	public void applyTo(PickSet picks, boolean replace) { exportPicks(picks, replace); }
}

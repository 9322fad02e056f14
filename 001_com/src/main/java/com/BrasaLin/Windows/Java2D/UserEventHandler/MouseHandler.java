package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickSet;

/** TracePickHandler under the name of the second window kit. */
public class MouseHandler extends TracePickHandler {

	public boolean isValidPick() { return isValid(); }
	public void fillLayer(PickSet picks, boolean replace) { exportPicks(picks, replace); }
}

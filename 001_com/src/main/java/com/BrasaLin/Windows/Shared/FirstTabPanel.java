/*
 * Shows a single row with the label "Version" next to the current version string from
 * ChangeLog_Flatirons, with a stretch added after the grid.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;

/** The first About tab: the program's version. */
@SuppressWarnings("serial")
public class FirstTabPanel extends LinearLayoutWidget {

	public FirstTabPanel() {
		super(Direction.Vertical, 4, null);
		try {
			GridLayoutWidget grid = createGridLayoutWidget(4, 0);
			grid.addSimple(0, new JLabel("Version"), new JLabel(ChangeLog_Flatirons.singleton().currentVersion()));
			addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

/*
 * Reads the shared refraction session once, when the panel is built. With a project open, it shows
 * the project's name and folder and the row counts of its shot and receiver tables. Otherwise a
 * single Project row shows a dash.
 */
package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;

/** The third About tab: the open project. */
@SuppressWarnings("serial")
public class ThirdTabPanel extends LinearLayoutWidget {

	public ThirdTabPanel() {
		super(Direction.Vertical, 4, null);
		try {
			RefractionSession session = RefractionSession.getInstance();
			GridLayoutWidget grid = createGridLayoutWidget(4, 0);
			int row = 0;
			if (session.isOpen()) {
				grid.addSimple(row++, new JLabel("Project"), new JLabel(session.projectName()));
				grid.addSimple(row++, new JLabel("Folder"), new JLabel(session.projectPath()));
				// The counts are the table rows at the moment the tab is built.
				grid.addSimple(row++, new JLabel("Shots"), new JLabel(Integer.toString(session.shotTable().row_count())));
				grid.addSimple(row++, new JLabel("Receivers"), new JLabel(Integer.toString(session.receiverTable().row_count())));
			} else {
				grid.addSimple(row++, new JLabel("Project"), new JLabel("-"));
			}
			addStretch(10);
		} catch (Exception e) {
			// A failure is recorded and keeps the rows added before it.
			ExceptionMonitor.add(e);
		}
	}
}

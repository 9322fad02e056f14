/*
 * Builds a grid of the Java version and vendor, the operating system, the processor count and the
 * maximum heap size. The values are read once, when the panel is built.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;

/** The second About tab: the Java runtime and the machine the program runs on. */
@SuppressWarnings("serial")
public class SecondTabPanel extends LinearLayoutWidget {

	public SecondTabPanel() {
		super(Direction.Vertical, 4, null);
		try {
			Runtime runtime = Runtime.getRuntime();
			GridLayoutWidget grid = createGridLayoutWidget(4, 0);
			int row = 0;
			grid.addSimple(row++, new JLabel("Java"), new JLabel(System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"));
			grid.addSimple(row++, new JLabel("System"), new JLabel(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch")));
			grid.addSimple(row++, new JLabel("Processors"), new JLabel(Integer.toString(runtime.availableProcessors())));
			// maxMemory is in bytes; dividing by 1024 * 1024 gives whole megabytes, truncated, so
			// 536870912 bytes shows 512.
			grid.addSimple(row++, new JLabel("Memory (MB)"), new JLabel(Long.toString(runtime.maxMemory() / (1024 * 1024))));
			addStretch(10);
		} catch (Exception e) {
			// A failure is recorded and keeps the rows added before it.
			ExceptionMonitor.add(e);
		}
	}
}

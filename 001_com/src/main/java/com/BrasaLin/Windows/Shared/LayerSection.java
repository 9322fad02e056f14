package com.BrasaLin.Windows.Shared;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/** A table in a scrolling panel; its owner sets the table's model. */
@SuppressWarnings("serial")
public class LayerSection extends JPanel {

	protected final JTable table = new JTable();

	public LayerSection() {
		super(new BorderLayout());
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setFillsViewportHeight(true);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public JTable getTable() { return table; }

	public JTable table() { return table; }
}

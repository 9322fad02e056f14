package com.BrasaLin.Windows.Java2D;

import javax.swing.JComboBox;

/** A choice of a width in pixels, 1 to 10. */
@SuppressWarnings("serial")
public class WidthSetting extends JComboBox<Integer> {

	public WidthSetting() {
		for (int w = 1; w <= 10; w++) addItem(w);
		setSelectedIndex(2);
	}

	public int value() {
		Integer w = (Integer) getSelectedItem();
		return w == null ? 1 : w;
	}
}

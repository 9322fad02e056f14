/*
 * Adds aliases over OffsetInputWidget. The listener is its notifier, the range and value getters
 * both return its minimum and maximum, and auto range is the opposite of fixed.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.GenericObjectListener;

/** OffsetInputWidget under the names of the second window kit. */
@SuppressWarnings("serial")
public class ParameterSlider extends OffsetInputWidget {

	public ParameterSlider(String title, String label) {
		super(title, label);
	}

	public GenericObjectListener listeners() { return notifier; }
	public double getRangeMin() { return minimum(); }
	public double getRangeMax() { return maximum(); }
	public double lowerValue() { return minimum(); }
	public double upperValue() { return maximum(); }
	public boolean isAutoRange() { return !isFixed(); }
	public boolean isRangeActive() { return isFixed(); }
}

/*
 * Shows three text fields for the minimum, maximum and step of a range and reads them back as
 * floats. Each getter parses its field through value, which falls back to that field's default
 * from the constructor. getMaximum is never below getMinimum, and getStep is never below zero.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A range of values scanned in steps: minimum, maximum and step fields.
 * reset() puts the first values back.
 */
@SuppressWarnings("serial")
public class RangeWidget extends GridLayoutWidget {

	protected final JTextField minimumField = new JTextField();
	protected final JTextField maximumField = new JTextField();
	protected final JTextField stepField = new JTextField();
	protected final float defaultMinimum;
	protected final float defaultMaximum;
	protected final float defaultStep;

	public RangeWidget() {
		// Every default is 0 here, so each field starts as 0.0.
		this(0.0f, 0.0f, 0.0f);
	}

	public RangeWidget(float minimum, float maximum, float step) {
		super(2);
		defaultMinimum = minimum;
		defaultMaximum = maximum;
		defaultStep = step;
		addSimple(0, new JLabel("min"), minimumField, new JLabel("max"), maximumField, new JLabel("step"), stepField);
		// The fields are created empty; reset fills them, so the widget shows its defaults from
		// the start.
		reset();
	}

	public void reset() {
		minimumField.setText(Float.toString(defaultMinimum));
		maximumField.setText(Float.toString(defaultMaximum));
		stepField.setText(Float.toString(defaultStep));
	}

	public float getMinimum() {
		return value(minimumField, defaultMinimum);
	}

	public float getMaximum() {
		// A maximum typed below the minimum reads as the minimum: min 5, max 2 gives 5.
		return Math.max(getMinimum(), value(maximumField, defaultMaximum));
	}

	/** the step, never negative */
	public float getStep() {
		// A step of -2 reads as 0.
		return Math.max(0.0f, value(stepField, defaultStep));
	}

	protected static float value(JTextField field, float fallback) {
		try {
			return (float) Tools_Widget.extractDouble(field, fallback, -1.0e30, 1.0e30);
		} catch (Exception e) {
			// A failure while reading is recorded, and the caller gets the field's default
			// instead.
			ExceptionMonitor.add(e);
			return fallback;
		}
	}
}

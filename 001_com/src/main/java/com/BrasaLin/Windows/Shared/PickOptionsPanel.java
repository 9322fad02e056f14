package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The three numbers of a column pick request (ColumnPickDialog): each field
 * holds a value; refresh() writes back the value each field stands for.
 */
@SuppressWarnings("serial")
public class PickOptionsPanel extends GridLayoutWidget {

	protected final JTextField firstField = new JTextField("0.0");
	protected final JTextField secondField = new JTextField("0.0");
	protected final JTextField thirdField = new JTextField("0.0");

	public PickOptionsPanel() {
		super(2);
		addSimple(0, new JLabel("1"), firstField, new JLabel("2"), secondField, new JLabel("3"), thirdField);
	}

	public float getFirstValue() { return value(firstField); }
	public float getSecondValue() { return value(secondField); }
	public float getThirdValue() { return value(thirdField); }

	/** each field shows the number read from it (0 for text that is no number) */
	public void refresh() {
		firstField.setText(Float.toString(getFirstValue()));
		secondField.setText(Float.toString(getSecondValue()));
		thirdField.setText(Float.toString(getThirdValue()));
	}

	protected static float value(JTextField field) {
		try {
			return (float) Tools_Widget.extractDouble(field, 0.0, -1.0e30, 1.0e30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0.0f;
		}
	}
}

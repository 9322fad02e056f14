package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A range of an axis (offsets, times): a check box that fixes it (else the
 * axis follows the data), the minimum, the maximum and a third number (the
 * tick step, or the offset the range is measured from). The listeners
 * (notifier() and its other names) hear of every change.
 */
@SuppressWarnings("serial")
public class OffsetInputWidget extends LinearLayoutWidget implements ActionListener {

	protected final JCheckBox fixedCheck;
	protected final JTextField minimumField = new JTextField("0.0", 6);
	protected final JTextField maximumField = new JTextField("1000.0", 6);
	protected final JTextField stepField = new JTextField("0.0", 5);
	protected final GenericObjectListener notifier = new GenericObjectListener();

	/** title: the check box's text; label: written after the fields (the unit) */
	public OffsetInputWidget(String title, String label) {
		super(Direction.Horizontal, 2, null);
		fixedCheck = new JCheckBox(title);
		try {
			addComponent(fixedCheck, 0);
			addComponent(minimumField, 3);
			addComponent(maximumField, 3);
			addComponent(stepField, 2);
			if (label != null && !label.isEmpty()) addComponent(new JLabel(label), 0);
			fixedCheck.addActionListener(this);
			minimumField.addActionListener(this);
			maximumField.addActionListener(this);
			stepField.addActionListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener notifier() { return notifier; }
	public GenericObjectListener getNotifier() { return notifier; }
	public GenericObjectListener events() { return notifier; }
	public GenericObjectListener getListener() { return notifier; }

	public double minimum() { return value(minimumField, 0.0); }
	public double getMinimum() { return minimum(); }
	public double lower() { return minimum(); }

	/** the maximum, never below the minimum */
	public double maximum() { return Math.max(minimum(), value(maximumField, 1000.0)); }
	public double getMaximum() { return maximum(); }
	public double upper() { return maximum(); }

	/** the third number: a tick step (0 lets the axis choose) */
	public double getIncrement() { return Math.max(0.0, value(stepField, 0.0)); }

	/** the third number as the offset the range is measured from */
	public double getOffset() { return value(stepField, 0.0); }

	public boolean isFixed() { return fixedCheck.isSelected(); }
	public boolean isActive() { return isFixed(); }

	public void setRange(double min, double max) {
		minimumField.setText(Double.toString(min));
		maximumField.setText(Double.toString(max));
	}

	protected static double value(JTextField field, double fallback) {
		try {
			return Tools_Widget.extractDouble(field, fallback, -1.0e30, 1.0e30);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return fallback;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		notifier.broadcast(this, null);
	}
}

package com.SoldeBex.Windows.Parameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Edits one number with a slider and a text field, optionally with a check box
 * that switches the use of the number on or off.
 * <p>
 * The listener is told (with this widget as the source) when the slider is let
 * go, when a value is typed (Enter or leaving the field) and when the check box
 * is clicked. A typed value outside the range is clamped when the range is
 * locked; otherwise the range grows to hold it.
 */
@SuppressWarnings("serial")
public class SliderWidget extends JPanel implements ChangeListener, ActionListener, FocusListener
{
	protected static final int STEPS = 1000;

	protected final IParameterWidgetListener listener;
	protected final JCheckBox checkBox;
	protected final JLabel label;
	protected final JSlider slider;
	protected final JTextField field;

	protected double minimum;
	protected double maximum;
	protected double value;
	protected boolean rangeLocked = true;
	protected boolean updating = false;

	/**
	 * @param listener    told about changes (may be null)
	 * @param checkLabel  text of the check box; null for no check box
	 * @param labelText   text in front of the value
	 * @param orientation of the slider: SwingConstants.HORIZONTAL (0) or VERTICAL (1)
	 * @param value       first value; the range grows to hold it
	 * @param minimum     low end of the slider
	 * @param maximum     high end of the slider
	 */
	public SliderWidget(IParameterWidgetListener listener, String checkLabel, String labelText, int orientation,
			double value, double minimum, double maximum)
	{
		super(new GridBagLayout());
		this.listener = listener;

		double low = Math.min(minimum, maximum);
		double high = Math.max(minimum, maximum);
		if (Double.isNaN(value))
		{
			value = low;
		}
		this.minimum = Math.min(low, value);
		this.maximum = Math.max(high, value);
		this.value = value;

		checkBox = (checkLabel == null) ? null : new JCheckBox(checkLabel);
		label = new JLabel(labelText);
		field = new JTextField(format(value), 7);
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		int sliderOrientation = (orientation == SwingConstants.VERTICAL) ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
		slider = new JSlider(sliderOrientation, 0, STEPS, toStep(value));

		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(0, 0, 0, 3);
		if (checkBox != null)
		{
			c.gridx = 0;
			add(checkBox, c);
		}
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(label, c);
		c.gridx = 2;
		c.weightx = 0.0;
		c.insets = new Insets(0, 0, 0, 0);
		add(field, c);
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 3;
		c.weightx = 1.0;
		add(slider, c);

		slider.addChangeListener(this);
		field.addActionListener(this);
		field.addFocusListener(this);
		if (checkBox != null)
		{
			checkBox.addActionListener(this);
		}
	}

	//--------------------------------------------------------------------------
	// values
	//--------------------------------------------------------------------------

	public double getDoubleValue()
	{
		return value;
	}

	/** @return whether the check box is ticked; false when there is none */
	public boolean isCheckSelected()
	{
		return (checkBox != null) && checkBox.isSelected();
	}

	/**
	 * @param locked true: typed values are clamped to the range; false: the range
	 *               grows to hold a typed value
	 */
	public void setRangeLocked(boolean locked)
	{
		rangeLocked = locked;
	}

	//--------------------------------------------------------------------------
	// events
	//--------------------------------------------------------------------------

	@Override
	public void stateChanged(ChangeEvent event)
	{
		if (updating)
		{
			return;
		}
		try
		{
			value = fromStep(slider.getValue());
			setFieldText(value);
			if (!slider.getValueIsAdjusting())
			{
				announce();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == checkBox)
		{
			announce();
		}
		else if (event.getSource() == field)
		{
			commitText();
		}
	}

	@Override
	public void focusGained(FocusEvent event)
	{
	}

	@Override
	public void focusLost(FocusEvent event)
	{
		commitText();
	}

	/** Takes the typed value; a text that is no number brings the old value back. */
	protected void commitText()
	{
		try
		{
			String text = field.getText().trim();
			if (text.equals(format(value)))
			{
				return;
			}
			double typed;
			try
			{
				typed = Double.parseDouble(text);
			}
			catch (NumberFormatException e)
			{
				setFieldText(value);
				return;
			}
			if (Double.isNaN(typed) || Double.isInfinite(typed))
			{
				setFieldText(value);
				return;
			}

			double accepted = typed;
			if (rangeLocked)
			{
				accepted = Math.max(minimum, Math.min(maximum, typed));
			}
			else
			{
				minimum = Math.min(minimum, typed);
				maximum = Math.max(maximum, typed);
			}
			if (accepted != typed)
			{
				setFieldText(accepted);
			}

			boolean changed = (accepted != value);
			value = accepted;
			setSliderStep(toStep(value));
			if (changed)
			{
				announce();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void announce()
	{
		if (listener == null)
		{
			return;
		}
		try
		{
			listener.handleParameterWidgetChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//--------------------------------------------------------------------------
	// helpers
	//--------------------------------------------------------------------------

	protected void setFieldText(double v)
	{
		updating = true;
		try
		{
			field.setText(format(v));
		}
		finally
		{
			updating = false;
		}
	}

	protected void setSliderStep(int step)
	{
		updating = true;
		try
		{
			slider.setValue(step);
		}
		finally
		{
			updating = false;
		}
	}

	protected int toStep(double v)
	{
		double span = maximum - minimum;
		if (span <= 0.0)
		{
			return 0;
		}
		long step = Math.round((v - minimum) / span * STEPS);
		return (int) Math.max(0, Math.min(STEPS, step));
	}

	/** Value of a slider step, rounded to the decimals shown. */
	protected double fromStep(int step)
	{
		double v = minimum + (maximum - minimum) * step / STEPS;
		return BigDecimal.valueOf(v).setScale(decimals(), RoundingMode.HALF_UP).doubleValue();
	}

	/** Decimals worth showing for the current range: about four significant digits. */
	protected int decimals()
	{
		double span = maximum - minimum;
		if (span <= 0.0)
		{
			return 2;
		}
		int d = 3 - (int) Math.floor(Math.log10(span));
		return Math.max(0, Math.min(6, d));
	}

	protected String format(double v)
	{
		return BigDecimal.valueOf(v).setScale(decimals(), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}

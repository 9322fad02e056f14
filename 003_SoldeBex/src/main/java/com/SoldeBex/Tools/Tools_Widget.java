package com.SoldeBex.Tools;

import javax.swing.JTextField;

/**
 * Reads numbers typed into text fields.
 */
public class Tools_Widget
{
	/**
	 * Reads a number from a field. A text that is no number gives the default;
	 * the result is kept within min .. max (an upper bound below the lower one is
	 * ignored). When the result differs from what was typed it is written back
	 * to the field.
	 */
	public static double extractDouble(JTextField field, double defaultValue, double min, double max)
	{
		if (field == null)
		{
			return clamp(defaultValue, min, max);
		}
		String text = field.getText();
		Double typed = parseDouble(text);
		double result = clamp((typed == null) ? defaultValue : typed.doubleValue(), min, max);
		if (typed == null || typed.doubleValue() != result)
		{
			field.setText(Double.toString(result));
		}
		return result;
	}

	/** As extractDouble(JTextField, ...), for a text. */
	public static double extractDouble(String text, double defaultValue, double min, double max)
	{
		Double typed = parseDouble(text);
		return clamp((typed == null) ? defaultValue : typed.doubleValue(), min, max);
	}

	/**
	 * Reads a whole number from a field (a decimal text is rounded). A text that is
	 * no number gives the default; the result is kept within min .. max (an upper
	 * bound below the lower one is ignored) and written back when it differs from
	 * the text.
	 */
	public static int extractInteger(JTextField field, int defaultValue, int min, int max)
	{
		if (field == null)
		{
			return (int) clamp(defaultValue, min, max);
		}
		String text = field.getText();
		Double typed = parseDouble(text);
		double wanted = (typed == null) ? defaultValue : Math.rint(typed.doubleValue());
		int result = (int) clamp(wanted, min, max);
		if (typed == null || !Integer.toString(result).equals(text.trim()))
		{
			field.setText(Integer.toString(result));
		}
		return result;
	}

	/** @return the number in the text, or null when there is none */
	protected static Double parseDouble(String text)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			double v = Double.parseDouble(text.trim());
			if (Double.isNaN(v) || Double.isInfinite(v))
			{
				return null;
			}
			return Double.valueOf(v);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	protected static double clamp(double value, double min, double max)
	{
		double v = Math.max(value, min);
		if (max >= min)
		{
			v = Math.min(v, max);
		}
		return v;
	}
}

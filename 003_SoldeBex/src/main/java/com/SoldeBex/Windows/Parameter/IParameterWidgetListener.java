package com.SoldeBex.Windows.Parameter;

/**
 * Told when the user changes the value of a parameter widget.
 */
public interface IParameterWidgetListener
{
	/**
	 * @param source the widget whose value changed
	 */
	public void handleParameterWidgetChanged(Object source);
}

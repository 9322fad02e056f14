package com.BrasaLin.Windows.Refraction;

/**
 * A window of its own for the project's options table (OptionsWidget).
 */
@SuppressWarnings("serial")
public class OptionsFrame extends GeometryFrame
{
	public OptionsFrame()
	{
		super(new OptionsWidget(), "Options");
	}
}

/*
 * Extends GeometryInputWidget, always with the Geometry input type, and exposes getListeners and
 * hasValidInput as getListener and hasSelection; the Holder argument is kept in holderType.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * GeometryInputWidget under the names the 002 geometry dialog uses.
 */
@SuppressWarnings("serial")
public class ModelHolder extends GeometryInputWidget
{
	public enum Holder
	{
		Geometry
	}

	public Holder holderType;

	public ModelHolder(int gap, Holder type)
	{
		super(gap, InputType.Geometry);
		holderType = type;
	}

	public GenericObjectListener getListener() { return getListeners(); }

	public boolean hasSelection() { return hasValidInput(); }
}

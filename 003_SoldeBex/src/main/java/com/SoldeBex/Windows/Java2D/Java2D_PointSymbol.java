package com.SoldeBex.Windows.Java2D;

/**
 * Symbol drawn at a data point.
 */
public enum Java2D_PointSymbol
{
	FilledOval,
	FilledSquare,
	Plus,
	X
}

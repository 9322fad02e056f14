package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;

/**
 * Moves a 3-D bin grid to a segment dragged on the map: the grid origin goes
 * to the start of the segment (t, u) and the inline axis turns to the
 * segment's direction (degrees counter-clockwise from the x axis). Bin sizes
 * and the bin numbers at the origin stay.
 */
public class ShiftBinning
{
	public ShiftBinning(Grid3D_Conversion geometry, double angle, double t, double u)
	{
		geometry.setOrigin(t, u);
		geometry.setInlineAngle(angle);
	}
}

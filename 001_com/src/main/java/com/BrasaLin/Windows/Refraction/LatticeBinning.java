package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Math.LatticeGrid;
import com.SoldeBex.Math.Grid3D_Conversion;

/**
 * Moves the bins of a 2-D project to a segment dragged on the map: the
 * lattice's axis starts at the start of the segment (t, u) and runs in its
 * direction (degrees counter-clockwise from the x axis); the grid the map
 * shows (geometry) follows, so that both number the same bins.
 */
public class LatticeBinning
{
	public LatticeBinning(Grid3D_Conversion geometry, LatticeGrid lattice, double angle, double t, double u)
	{
		lattice.setOrigin(t, u);
		lattice.setAngle(Math.toRadians(angle));
		lattice.refresh(true);
		geometry.setOrigin(t, u);
		geometry.setInlineAngle(angle);
	}
}

package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;

/**
 * The refraction header preparation under the name the seismic-line code uses:
 * RefractionHeaders' coordinates (from the bin index or the inline/crossline)
 * and midpoints.
 */
public class RefractionUtils {

	/** false when either step fails */
	public static boolean prepare(Ensemble ensemble) {
		boolean coordinates = RefractionHeaders.setCoordinates(ensemble);
		return RefractionHeaders.setMidpoints(ensemble) && coordinates;
	}
}

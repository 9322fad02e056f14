package com.BrasaLin.Refraction.FWI;

//------------------------------------------------------------------------------
// STAND-IN for the full-waveform inversion run that TomographyDialog
// (TomographyType.FWI3D) starts. A full-waveform inversion (wave-equation
// modelling of every shot, adjoint gradients, line searches over a range
// of frequencies) would outgrow all of its callers, which only start a run
// and read its result folder back (FwiModel). This stand-in runs nothing:
// every run is refused with the reason in message, and no result folder is
// written.
//------------------------------------------------------------------------------
public class FwiRun
{
	/** why the last run did not give a result */
	public String message = "";

	//--------------------------------------------------------------------------
	// A run into the result folder (the FWI folder's sub-folder of the
	// result's name) with the iterations and the highest frequency (Hz) to
	// invert. Always false here: no full-waveform inversion is part of
	// this build.
	//--------------------------------------------------------------------------
	public boolean run( String resultFolder, int iterations, double maximumFrequency )
	{
		message = "The full-waveform inversion run is not part of this build (stand-in); no result was written to " + resultFolder;
		return false;
	}
}

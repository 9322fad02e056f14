package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickSet;

//------------------------------------------------------------------------------
// The first-break picks of a GLI control point, shown over its gather and in
// the section view: the pick set with a linear-moveout shift (the reduction
// velocity), the polarity flag that the GLI dialog sets when the user accepts
// the picked line (cleared while a line is picked), and whether the user has
// confirmed the picks. Valid when it holds at least two picks.
//------------------------------------------------------------------------------
public class GliOverlay extends PickSet
{
	public boolean confirmed = false;
	public boolean shiftEnabled = false;
	public double shiftVelocity = 2000.0;
	protected boolean polarityFlipped = false;

	public void setPolarityFlipped( boolean flipped ){ polarityFlipped = flipped; }
	public boolean isPolarityFlipped(){ return polarityFlipped; }

	public boolean isValid()
	{
		return pickCount() >= 2;
	}

	// the shift is the pick set's reduction
	@Override
	public void prepare()
	{
		reductionEnabled = shiftEnabled;
		reductionVelocity = shiftVelocity;
		super.prepare();
	}

	@Override
	public void buildShapes()
	{
		reductionEnabled = shiftEnabled;
		reductionVelocity = shiftVelocity;
		super.buildShapes();
	}

	// accepted picks (the dialog's polarity flag) are drawn filled
	@Override
	protected boolean filledPicks()
	{
		return polarityFlipped || confirmed;
	}
}

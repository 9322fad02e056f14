package com.BrasaLin.Refraction.Tomography;

//------------------------------------------------------------------------------
// A head wave through a TomographyGrid under the names the trace-table
// scanners use: setSourceElevation = setSourceDepth, traceTo = finish, and
// travelTime the time of the path.
//------------------------------------------------------------------------------
public class TomographyResult extends RayPath
{
	public double travelTime = 0.0;

	protected TomographyResult( TomographyModel model )
	{
		super( model );
	}

	public void setSourceElevation( float elevation )
	{
		setSourceDepth( elevation );
	}

	public void traceTo( double receiverElevation, float observedTime )
	{
		finish( receiverElevation, observedTime );
		travelTime = time;
	}
}

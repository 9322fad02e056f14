package com.BrasaLin.Refraction;

//------------------------------------------------------------------------------
// The map of the open project as the 002 windows read it.
//------------------------------------------------------------------------------
public class BasemapLoader
{
	//--------------------------------------------------------------------------
	// The direction of the project's line on the map, radians counter-
	// clockwise from the x axis: the inline axis of its 3-D bin grid, else
	// the principal axis of its stations.
	//--------------------------------------------------------------------------
	public static double basemapAngle()
	{
		RefractionSession session = RefractionSession.getInstance();
		if( session.hasGridDefinition() ) return Math.toRadians( session.gridConversion().inlineAngle() );
		session.computeGridParameters();
		return session.gridRotation;
	}
}

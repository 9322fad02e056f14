package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;

/**
 * Puts a bin grid back to the project's saved grid (its grid file; the
 * default grid when the project has none). fitStations then lays the grid's
 * origin and inline axis on the line of the stations (the first station
 * along their principal axis), keeping the saved bin sizes and numbers.
 */
public class GeometryReset
{
	public GeometryReset(Grid3D_Conversion geometry, boolean fitStations) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		Grid3D_Conversion saved = new Grid3D_Conversion();
		if (session.hasGridDefinition()) saved.load(session.projectPath() + ProjectCreator.gridFileName());

		geometry.setBinSize(saved.inlineBinSize(), saved.crosslineBinSize());
		geometry.setOrigin(saved.originX(), saved.originY());
		geometry.setInlineAngle(saved.inlineAngle());
		geometry.setInlineAtOrigin(saved.inlineAtOrigin());
		geometry.setCrosslineAtOrigin(saved.crosslineAtOrigin());

		if (fitStations) {
			session.computeGridParameters();
			geometry.setOrigin(session.gridOrigin.x, session.gridOrigin.y);
			geometry.setInlineAngle(Math.toDegrees(session.gridRotation));
		}
	}
}

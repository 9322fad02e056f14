package com.BrasaLin.Refraction.GLI;

import java.util.ArrayList;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickSet;

//------------------------------------------------------------------------------
// The GLI control points of the project: map points, each with a velocity
// estimate, the greatest depth its model may reach and the picks of its
// gather (a GliOverlay). compute() fits a layered model to the picks of every
// control point (GliHelper.fit); the fits are the session's GLI results.
//------------------------------------------------------------------------------
public class GliPointLayer extends PickModel
{
	protected final ArrayList<GliHelper.Fit> results = new ArrayList<GliHelper.Fit>();

	@Override
	protected PickSet createPicks()
	{
		return new GliOverlay();
	}

	// the control point at (x, y) with its velocity estimate and maximum depth becomes the current one
	public void setPoint( double x, double y, double velocity, double maxDepth )
	{
		addLocation( x, y, velocity, maxDepth );
	}

	public GliOverlay overlay()
	{
		return (GliOverlay) getActivePicks();
	}

	public ArrayList<GliHelper.Fit> results(){ return results; }

	//--------------------------------------------------------------------------
	// fits every control point with picks, with the session's refractor count
	//--------------------------------------------------------------------------
	public void compute()
	{
		compute( RefractionSession.getInstance().getCount() );
	}

	public void compute( int refractors )
	{
		try
		{
			results.clear();
			for( int i = 0; i < locationCount(); i++ )
			{
				Location point = location( i );
				PickSet picks = point.picks;
				picks.prepare();
				if( picks.pickCount() < 2 * refractors + 1 ) continue;
				double[] x = new double[picks.pickCount()], t = new double[picks.pickCount()];
				for( int k = 0; k < x.length; k++ )
				{
					x[k] = Math.abs( picks.offset( k ) );
					t[k] = picks.time( k );
				}
				GliHelper.Fit fit = GliHelper.fit( x, t, refractors, point.velocity, point.elevation );
				if( fit == null ) continue;
				fit.x = point.x;
				fit.y = point.y;
				results.add( fit );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}
}

package com.BrasaLin.Windows.Geometry;

import com.BrasaLin.Refraction.RefractionSession;

/**
 * The session array of the geometry views, under the name the group tables use.
 */
public class SessionRegistry extends com.BrasaLin.Geometry.SessionRegistry
{
	public static RefractionSession[] getSessions()
	{
		return getInstances();
	}
}

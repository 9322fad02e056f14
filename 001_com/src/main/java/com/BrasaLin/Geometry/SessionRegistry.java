package com.BrasaLin.Geometry;

import com.BrasaLin.Refraction.RefractionSession;

/**
 * Holds the session array that the geometry coefficient tables check.
 */
public class SessionRegistry
{
    private static RefractionSession[] instances = new RefractionSession[3];

    public static RefractionSession[] getInstances()
    {
        return instances;
    }

    public static void setInstances(RefractionSession[] sessions)
    {
        instances = sessions;
    }
}

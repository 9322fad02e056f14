package com.BrasaLin.Geometry;

/**
 * The survey grid of a trace volume.
 */
public class Geometry extends SurveyGeometry
{
    public void load(String path) throws Exception
    {
        read(path);
    }
}

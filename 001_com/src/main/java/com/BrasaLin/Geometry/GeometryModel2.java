package com.BrasaLin.Geometry;

/**
 * The survey grid of a 002 refraction project.
 */
public class GeometryModel2 extends Geometry
{
}

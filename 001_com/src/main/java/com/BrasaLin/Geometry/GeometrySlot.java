package com.BrasaLin.Geometry;

/**
 * The two input files of a geometry job: the primary and the secondary file.
 */
public enum GeometrySlot
{
    PRIMARY,
    SECONDARY
}

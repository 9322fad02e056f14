package com.BrasaLin.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Windows.Geometry.EnsembleGroupTables;

/**
 * The geometry job under the names of the 001 geometry dialog.
 */
public class GeometryRunner extends GeometryJob
{
    public GeometryRunner(String name)
    {
        super(name);
    }

    @Override
    protected EnsembleGroupTables createTables(Ensemble ensemble)
    {
        return new Part(ensemble);
    }

    public void setFileName(GeometrySlot role, String path)
    {
        setFile(role, path);
    }

    public Part getPart(GeometrySlot role)
    {
        return (Part) getTables(role);
    }

    public void compute() throws Exception
    {
        if (!prepare()) throw new Exception(errorMessage);
    }

    public void save() throws Exception
    {
        if (!execute()) throw new Exception(errorMessage);
    }

    /**
     * The traces of one input file: readPrimary lists its lines, readSecondary the
     * traces of the current line.
     */
    public static class Part extends EnsembleGroupTables
    {
        public Part(Ensemble ensemble)
        {
            super(ensemble);
        }

        public void readPrimary()
        {
            buildGroupTable();
        }

        public void readSecondary()
        {
            buildTraceTable();
        }
    }
}

package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Geometry.TableParser;

/**
 * Builds the header (station) table of a SEG-Y import from the ensembles read.
 * The stations are the header entries of the table's name as category; with
 * defaults a station is known by its id entry, otherwise by its position (x and
 * y entries) and each position gets its own id.
 */
public class GeometryBuilder extends TableParser
{
    /** Ensembles are taken in only while active. */
    public boolean active = false;

    public GeometryBuilder(Table_Abstract table, boolean useDefaults)
    {
        super(table);
        marineMode = !useDefaults;
    }

    public void apply(Ensemble ensemble)
    {
        if (active)
        {
            handleEnsemble(ensemble);
        }
    }
}

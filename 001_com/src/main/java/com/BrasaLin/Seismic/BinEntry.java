package com.BrasaLin.Seismic;

/**
 * A sub-bin of a trace bin of SeismicBinTableModel (TraceBin.subBins); the
 * table model keeps the list and nothing adds to it yet.
 */
public class BinEntry {
}

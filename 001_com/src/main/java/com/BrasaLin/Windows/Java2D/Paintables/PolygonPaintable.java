package com.BrasaLin.Windows.Java2D.Paintables;

/** PaintableGate under the name of the second window kit. */
public class PolygonPaintable extends PaintableGate {
}

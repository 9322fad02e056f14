package com.BrasaLin.Windows.Java2D.Paintables;

/** Java2DCanvas under the name of the second window kit. */
public class ImageLayer extends Java2DCanvas {
}

package com.BrasaLin.Windows.Java2D;

/** CanvasSettings under another name (PaintableCanvas.layerManager()). */
public interface LayerManager extends CanvasSettings {
}

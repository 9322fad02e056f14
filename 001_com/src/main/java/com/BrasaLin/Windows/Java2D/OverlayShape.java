package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.Paintables.Paintable;

/** A paintable shown over a chart's layers as an overlay (PickingWidget3.addShapeOverlay). */
public interface OverlayShape extends Paintable {
}

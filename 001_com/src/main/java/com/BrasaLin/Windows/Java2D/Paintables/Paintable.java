package com.BrasaLin.Windows.Java2D.Paintables;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import com.BrasaLin.Windows.Java2D.ChartTrack;

/**
 * Something a ChartTrack draws: a layer of a map, a section or a gather. It
 * paints in world coordinates through the track's transform (track.toPixelX,
 * toPixelY). The mode is the number given when the layer was added (-9999 for
 * none); a paintable that can be shown in several ways reads it.
 */
public interface Paintable {

	public void paint(Graphics2D g, ChartTrack track, int mode);

	/** the world extent of what it paints, null when it has none (a background, a frame) */
	default Rectangle2D worldBounds(int mode) { return null; }

	/** the text of its legend entry, null for none */
	default String legendText() { return null; }

	default Color legendColor() { return Color.BLACK; }
}

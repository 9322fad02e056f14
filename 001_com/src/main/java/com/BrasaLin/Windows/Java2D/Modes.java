package com.BrasaLin.Windows.Java2D;

/**
 * The ways a chart maps world coordinates to the screen. Normal: x to the
 * right, y up, each axis scaled to fill the plot. Basemap: as Normal with one
 * scale for both axes (a map). Inverted: y grows downwards (times and depths
 * of sections and gathers).
 */
public interface Modes {

	public enum RenderMode { Normal, Basemap, Inverted }

	/** the render modes under the names some callers use */
	public interface Mode {
		RenderMode Normal = RenderMode.Normal;
		RenderMode Basemap = RenderMode.Basemap;
		RenderMode Inverted = RenderMode.Inverted;
	}
}

package com.BrasaLin.Tools;

/** LayerType under the name of the second window kit. */
public final class ToolType {

	public static final LayerType Basemap = LayerType.Basemap;
	public static final LayerType Sequence = LayerType.Sequence;
	public static final LayerType Wiggle = LayerType.Wiggle;

	private ToolType() {
	}
}

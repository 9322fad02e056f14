package com.BrasaLin.Tools;

/** The kinds of tool panels and buttons of the views: each has its own icon (ButtonFactory). */
public enum LayerType {
	Basemap,
	Sequence,
	Wiggle,
	Color
}

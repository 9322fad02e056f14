package com.BrasaLin.Windows.Java2D;

/** An overlay shape and the mode it is drawn with. */
public class OverlayItem {

	public OverlayShape shape;
	public int order = -9999;
}

package com.BrasaLin.Windows.Java2D.UserEventHandler;

/** DragEventHandler under the name of the second window kit. */
public class ClickEventHandler extends DragEventHandler {

	public ClickEventHandler(int button) {
		super(button);
	}
}

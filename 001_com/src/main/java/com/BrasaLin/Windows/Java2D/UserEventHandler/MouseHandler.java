package com.BrasaLin.Windows.Java2D.UserEventHandler;

/** TracePickHandler under the name of the second window kit. */
public class MouseHandler extends TracePickHandler {

	public boolean isValidPick() { return isValid(); }
}

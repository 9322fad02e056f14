package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.GraphicsEnvironment;

/**
 * The main window opened after an import (SegyImportAction): RefractionFrame,
 * which it shows itself and makes the program's window.
 */
@SuppressWarnings("serial")
public class RefractionWindow extends RefractionFrame {

	public RefractionWindow(boolean restoreLast, boolean debug) {
		super(restoreLast, debug);
		SharedApplicationData.singleton().setAppFrame(this);
		if (!GraphicsEnvironment.isHeadless()) setVisible(true);
	}
}

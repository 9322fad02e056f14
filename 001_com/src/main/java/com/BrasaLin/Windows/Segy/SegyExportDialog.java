package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;

/**
 * Asks for the SEG-Y file an export writes: showDialog lets the user choose
 * it (accepted, fileName); a name without a suffix gets ".sgy".
 */
public class SegyExportDialog
{
	public static final String SUFFIX = ".sgy";

	public boolean accepted = false;
	public String fileName = null;

	public void showDialog()
	{
		try {
			accepted = false;
			String path = Tools_Chooser.getSaveFileName("SEG-Y file");
			if (path == null || path.trim().isEmpty()) return;
			String name = new java.io.File(path).getName();
			fileName = name.indexOf('.') < 0 ? path + SUFFIX : path;
			accepted = true;
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}

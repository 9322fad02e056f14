package com.BrasaLin.Application;

import java.io.File;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Where the program is installed: the folder that holds its classes (the folder of its jar, or
 * its class folder), ending with a file separator. The working folder when that is not known.
 */
public class ApplicationPaths
{
	public static String getBasePath()
	{
		File folder = new File(System.getProperty("user.dir"));
		try {
			File code = new File(ApplicationPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			folder = code.isFile() ? code.getParentFile() : code;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return folder.getAbsolutePath() + File.separator;
	}
}

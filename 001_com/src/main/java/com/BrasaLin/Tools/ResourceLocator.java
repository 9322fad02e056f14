package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.net.URL;

/** Finds a file the program ships (an icon, an image): on the class path, or in the user's GUI folder. */
public class ResourceLocator {

	/** the file's URL, null when there is no such file */
	public static URL getResourceUrl(String name) {
		try {
			if (name == null || name.trim().isEmpty()) return null;
			String path = name.startsWith("/") ? name : "/" + name;
			URL url = ResourceLocator.class.getResource(path);
			if (url != null && !path.endsWith("/")) return url;
			String folder = SharedApplicationData.singleton().defaultGuiDirectory();
			if (folder != null && !folder.isEmpty()) {
				File file = new File(folder, name);
				if (file.isFile()) return file.toURI().toURL();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
}

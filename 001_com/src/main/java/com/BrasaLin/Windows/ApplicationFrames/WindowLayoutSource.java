package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The components the main window showed when it was last closed (class name,
 * title, help), kept in a file of the home folder, so that a new main window
 * can show them again (RefractionFrame with restoreLast).
 */
public class WindowLayoutSource {

	public static final String FILE_NAME = "window_layout.txt";

	public static class Entry {
		public final String className;
		public final String title;
		public final String help;

		public Entry(String className, String title, String help) {
			this.className = className;
			this.title = title == null ? "" : title;
			this.help = help == null ? "" : help;
		}
	}

	protected static ArrayList<Entry> sessions = null;

	/** the components of the last layout (read once) */
	public static synchronized List<Entry> getSessions() {
		if (sessions == null) sessions = read();
		return sessions;
	}

	/** keeps the components shown now as the last layout */
	public static synchronized void save(List<Entry> shown) {
		sessions = new ArrayList<>(shown);
		File file = file();
		if (file == null) return;
		try (PrintWriter writer = new PrintWriter(file)) {
			for (Entry e : shown) writer.println(clean(e.className) + "\t" + clean(e.title) + "\t" + clean(e.help));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected static String clean(String text) {
		return text == null ? "" : text.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
	}

	protected static File file() {
		String home = SharedApplicationData.singleton().homeDirectory();
		return home == null || home.isEmpty() ? null : new File(home, FILE_NAME);
	}

	protected static ArrayList<Entry> read() {
		ArrayList<Entry> entries = new ArrayList<>();
		try {
			File file = file();
			if (file == null || !file.isFile()) return entries;
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] parts = line.split("\t", -1);
					if (parts.length < 1 || parts[0].trim().isEmpty()) continue;
					entries.add(new Entry(parts[0].trim(), parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return entries;
	}
}

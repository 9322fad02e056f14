package com.SoldeBex.Tools;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * File and directory choosers that start where the last one was left.
 * Each returns null when the user cancels.
 */
public class Tools_Chooser
{
	protected static String currentPath = null;

	/** Asks for a file to open. */
	public static String getFileName()
	{
		return getFileName(null, null);
	}

	/**
	 * Asks for a file to open.
	 * @param title  dialog title (null or empty: the default one)
	 * @param filter file filter (may be null)
	 */
	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		try
		{
			JFileChooser chooser = createChooser(title, JFileChooser.FILES_ONLY);
			if (filter != null)
			{
				chooser.setFileFilter(filter);
			}
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}
			saveCurrentPath(chooser);
			return chooser.getSelectedFile().getAbsolutePath();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Asks for a file to write. */
	public static String getSaveFileName(String title)
	{
		try
		{
			JFileChooser chooser = createChooser(title, JFileChooser.FILES_ONLY);
			if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}
			saveCurrentPath(chooser);
			return chooser.getSelectedFile().getAbsolutePath();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Asks for a directory; the path returned ends with the separator. */
	public static String getDirectory(String title)
	{
		try
		{
			JFileChooser chooser = createChooser(title, JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
			{
				return null;
			}
			File dir = chooser.getSelectedFile();
			currentPath = dir.getAbsolutePath();
			String path = dir.getAbsolutePath();
			return path.endsWith(File.separator) ? path : path + File.separator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Points the chooser at the directory the last chooser was left in. */
	public static void prepareCurrentPath(JFileChooser chooser)
	{
		if (chooser == null || currentPath == null)
		{
			return;
		}
		File dir = new File(currentPath);
		if (dir.isDirectory())
		{
			chooser.setCurrentDirectory(dir);
		}
	}

	/** Remembers the directory the chooser is in, for the next chooser. */
	public static void saveCurrentPath(JFileChooser chooser)
	{
		if (chooser == null)
		{
			return;
		}
		File dir = chooser.getCurrentDirectory();
		if (dir != null)
		{
			currentPath = dir.getAbsolutePath();
		}
	}

	protected static JFileChooser createChooser(String title, int mode)
	{
		JFileChooser chooser = new JFileChooser();
		prepareCurrentPath(chooser);
		chooser.setFileSelectionMode(mode);
		if (title != null && !title.isEmpty())
		{
			chooser.setDialogTitle(title);
		}
		return chooser;
	}
}

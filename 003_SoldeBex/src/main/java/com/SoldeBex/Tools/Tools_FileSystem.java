package com.SoldeBex.Tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * File and directory helpers. Directory paths handed out here end with the file
 * separator, so that a name can be appended to them directly.
 */
public class Tools_FileSystem
{
	/** @return whether the path names an existing regular file */
	public static boolean exists_file(String path)
	{
		if (path == null || path.isEmpty())
		{
			return false;
		}
		return new File(path).isFile();
	}

	/** @return whether something (directory or file) exists at the path */
	public static boolean exists_path(String path)
	{
		if (path == null || path.isEmpty())
		{
			return false;
		}
		return new File(path).exists();
	}

	/**
	 * Makes sure the sub-directory exists, creating it (and missing parents) when
	 * needed. An empty name stands for the parent directory itself.
	 * @return the sub-directory path ending with the separator, or null when the
	 *         parent is empty or the directory cannot be made
	 */
	public static String confirmSubDirectoryExists(String parent, String name)
	{
		try
		{
			if (parent == null || parent.isEmpty())
			{
				return null;
			}
			File dir = (name == null || name.isEmpty()) ? new File(parent) : new File(parent, name);
			if (!dir.isDirectory())
			{
				Files.createDirectories(dir.toPath());
			}
			return withSeparator(dir.getAbsolutePath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * @param fullPath true: full paths ending with the separator; false: names only
	 * @return the sub-directories sorted by name; empty when the path is no directory
	 */
	public static ArrayList<String> subdirectories(String path, boolean fullPath)
	{
		ArrayList<String> result = new ArrayList<String>();
		File[] entries = list(path);
		for (File f : entries)
		{
			if (f.isDirectory())
			{
				result.add(fullPath ? withSeparator(f.getAbsolutePath()) : f.getName());
			}
		}
		return result;
	}

	/**
	 * @param fullPath  true: full paths; false: names (relative to the path when recursive)
	 * @param recursive true: files in sub-directories too
	 * @return the regular files sorted by name; empty when the path is no directory
	 */
	public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
	{
		ArrayList<String> result = new ArrayList<String>();
		collectFiles(list(path), "", fullPath, recursive, result);
		return result;
	}

	/** @return the last part of the path (file or directory name) */
	public static String getObjectName(String path)
	{
		if (path == null)
		{
			return "";
		}
		return new File(path).getName();
	}

	/** Deletes the file, or the directory with everything in it, when it exists. */
	public static void deletePathIfExists(String path)
	{
		try
		{
			if (path == null || path.isEmpty())
			{
				return;
			}
			Path target = new File(path).toPath();
			if (!Files.exists(target))
			{
				return;
			}
			if (target.toAbsolutePath().normalize().getNameCount() == 0)
			{
				throw new IOException(target.toString());	// never a file system root
			}
			Files.walkFileTree(target, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException
				{
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException failure) throws IOException
				{
					if (failure != null)
					{
						throw failure;
					}
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies sourceRoot/name with everything in it to destinationRoot/name,
	 * replacing files of the same name. An empty name copies the content of
	 * sourceRoot. Nothing is copied onto itself.
	 */
	public static void copySubdirectory(String sourceRoot, String destinationRoot, String name)
	{
		try
		{
			if (sourceRoot == null || destinationRoot == null || sourceRoot.isEmpty() || destinationRoot.isEmpty())
			{
				return;
			}
			boolean noName = (name == null || name.isEmpty());
			final Path source = (noName ? new File(sourceRoot) : new File(sourceRoot, name)).toPath().toAbsolutePath().normalize();
			final Path target = (noName ? new File(destinationRoot) : new File(destinationRoot, name)).toPath().toAbsolutePath().normalize();
			if (!Files.isDirectory(source) || source.equals(target))
			{
				return;
			}
			Files.createDirectories(target);
			Files.walkFileTree(source, new SimpleFileVisitor<Path>()
			{
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException
				{
					if (dir.equals(target))
					{
						return FileVisitResult.SKIP_SUBTREE;	// the copy lies inside the source
					}
					Files.createDirectories(target.resolve(source.relativize(dir)));
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException
				{
					Files.copy(file, target.resolve(source.relativize(file)), StandardCopyOption.REPLACE_EXISTING);
					return FileVisitResult.CONTINUE;
				}
			});
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the name with back slashes turned into forward slashes */
	public static String convertToUnixFileName(String fileName)
	{
		if (fileName == null)
		{
			return null;
		}
		return fileName.replace('\\', '/');
	}

	//--------------------------------------------------------------------------

	protected static String withSeparator(String path)
	{
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	protected static File[] list(String path)
	{
		if (path == null || path.isEmpty())
		{
			return new File[0];
		}
		File[] entries = new File(path).listFiles();
		if (entries == null)
		{
			return new File[0];
		}
		ArrayList<File> sorted = new ArrayList<File>();
		Collections.addAll(sorted, entries);
		sorted.sort((a, b) -> a.getName().compareTo(b.getName()));
		return sorted.toArray(new File[0]);
	}

	protected static void collectFiles(File[] entries, String prefix, boolean fullPath, boolean recursive, ArrayList<String> result)
	{
		for (File f : entries)
		{
			if (f.isFile())
			{
				result.add(fullPath ? f.getAbsolutePath() : prefix + f.getName());
			}
			else if (recursive && f.isDirectory())
			{
				collectFiles(list(f.getPath()), prefix + f.getName() + File.separator, fullPath, recursive, result);
			}
		}
	}
}

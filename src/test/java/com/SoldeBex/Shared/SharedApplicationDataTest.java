/*
 * Checks that after setHomePath on the shared SharedApplicationData singleton, homeDirectory
 * returns that path and staticsProjectPath gives an existing folder inside it.
 */
package com.SoldeBex.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class SharedApplicationDataTest
{
	@Test
	public void usesTheHomeFolderGiven() throws Exception
	{
		File home = Files.createTempDirectory( "home" ).toFile();
		SharedApplicationData data = SharedApplicationData.singleton();
		data.setHomePath( home.getPath() );
		assertEquals( home.getPath(), data.homeDirectory() );
		String projects = SharedApplicationData.staticsProjectPath();
		assertTrue( new File( projects ).isDirectory() );
		// Canonical paths are compared, because a temp folder can be reached through a symbolic
		// link.
		assertTrue( new File( projects ).getCanonicalPath().startsWith( home.getCanonicalPath() ) );
	}
}

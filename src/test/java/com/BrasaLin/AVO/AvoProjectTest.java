package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.SoldeBex.Shared.SharedApplicationData;

public class AvoProjectTest
{
	// a project whose folder is missing does not open, and leaves no project
	// open in its place: AvoProject (001) and RefractionProject (002)
	@Test
	public void failedOpenLeavesNoProjectOpen( @TempDir Path home ) throws Exception
	{
		SharedApplicationData.singleton().setHomePath( home.toString() );
		AvoProject project = AvoProject.getInstance();
		assertThrows( Exception.class, () -> project.openProject( "missing" ) );
		assertNull( project.projectName );
		RefractionProject twin = RefractionProject.getInstance();
		assertThrows( Exception.class, () -> twin.openProject( "missing" ) );
		assertNull( twin.projectName );
	}
}

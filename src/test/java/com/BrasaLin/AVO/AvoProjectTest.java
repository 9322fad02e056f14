package com.BrasaLin.AVO;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.BrasaLin.Volume.ProjectVolume;
import com.SoldeBex.Shared.SharedApplicationData;

public class AvoProjectTest
{
	// a project whose folder is missing does not open, and leaves no project
	// open in its place: AvoProject (001), RefractionProject (002) and ProjectVolume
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
		// a volume project: after the failed open, a folder that is there opens
		ProjectVolume volume = ProjectVolume.getInstance();
		assertThrows( Exception.class, () -> volume.openProject( "missing" ) );
		volume.openProject( "" );
		assertNotNull( volume.getDataDirectory() );
	}
}

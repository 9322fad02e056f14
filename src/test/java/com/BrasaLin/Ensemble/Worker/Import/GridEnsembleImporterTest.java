package com.BrasaLin.Ensemble.Worker.Import;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.BrasaLin.Windows.TestProject;

class GridEnsembleImporterTest
{
	@Test
	void importerReadsTheSessionsTraceTable() throws Exception
	{
		// The importer reaches the open project through the session. It makes no ensemble here: its index
		// columns are hidden names, and the project has no stacked section to interpolate.
		TestProject.open();
		GridEnsembleImporter importer = new GridEnsembleImporter();
		assertTrue( importer.isEnsembleSource() );
		int before = ExceptionMonitor.entries().size();
		importer.prepareSource();
		assertFalse( importer.hasMoreEnsembles() );
		for( ExceptionMonitorEntry entry : ExceptionMonitor.entries().subList( before, ExceptionMonitor.entries().size() ) )
			assertFalse( entry.exception instanceof NullPointerException, entry.exception.toString() );
	}

	@Test
	void aSurveyOfOneInlineIsPrepared() throws Exception
	{
		TestProject.open( "" );	// the hidden index column holds the one shot
		assertTrue( new GridEnsembleImporter().prepareSource() );
	}
}

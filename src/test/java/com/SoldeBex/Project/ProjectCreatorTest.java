/*
 * Writes a small 2-D SEG-Y file, then feeds it shot by shot through ProjectCreator and checks the
 * project folder it leaves. The folder should hold a trace table with one row per trace and the
 * SEG-Y headers, gathers readable by FFID, station tables of one row each, a table saved under the
 * name "", and a project that RefractionSession can open. mergeEnsemble runs once per shot and
 * done runs after the last one, before anything is read back from disk.
 */
package com.SoldeBex.Project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;

// The hidden strings are all "": every header name ProjectCreator asks for is
// the entry ("", ""), the shot, receiver and trace tables are all named "",
// and every sub-folder is the project folder itself.
public class ProjectCreatorTest
{
	/**
	 * Two shots of four channels with 20 samples each make eight traces; shot s, channel c is file
	 * trace s * CHANNELS + c.
	 */
	static final int SHOTS = 2;
	static final int CHANNELS = 4;
	static final int SAMPLES = 20;

	// a small 2-D SEG-Y: two shots of four channels
	static File writeSegy( Segy_Dictionary d ) throws Exception
	{
		Ensemble e = new Ensemble();
		// The dictionary is filled from the SEG-Y definition before any trace, so every header
		// index looked up below exists.
		d.prepareSeismicHeaderDictionary( e.dictionary() );
		EnsembleHeaderDictionary h = e.dictionary();
		for( int s = 0; s < SHOTS; s++ )
		{
			for( int c = 0; c < CHANNELS; c++ )
			{
				EnsembleTrace trace = e.addTrace();
				// FFID 100 + s and channels 1 to 4 are the values the trace-table checks read back
				// later.
				trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.FFID ), 100 + s );
				trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.CHANNEL ), c + 1 );
				// Source X steps 1000 per shot and receivers are 25 apart; no Y is set.
				trace.header().putDouble( h.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X ), 1000.0 * s );
				trace.header().putDouble( h.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X ), 25.0 * c );
				float[] a = new float[SAMPLES];
				for( int i = 0; i < SAMPLES; i++ ) a[i] = (float) Math.sin( 0.3 * i + c );
				trace.data().insertArray( a, SAMPLES );
				trace.data().setSampleInterval( 2.0f );
			}
		}
		File f = File.createTempFile( "projectcreator", ".sgy" );
		f.deleteOnExit();
		Segy_Exporter x = new Segy_Exporter();
		x.fileName = f.getPath();
		x.dictionary = d;
		// The file is prepared first, the whole set is appended as one ensemble, and the file is
		// closed last.
		x.prepareFile();
		x.appendEnsemble( e, false );
		x.close();
		return f;
	}

	@Test
	public void segyBecomesProject() throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries_SEI2D();
		Segy segy = new Segy();
		segy.setFileName( writeSegy( d ).getPath() );
		segy.setSegyDictionary( d );
		// The reader sees all eight traces before the project is built.
		assertEquals( SHOTS * CHANNELS, segy.traceCount() );

		// the header every hidden name stands for
		EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();
		d.prepareSeismicHeaderDictionary( dictionary );
		dictionary.addEntry( "", "", DataType.Int );

		File root = Files.createTempDirectory( "projects" ).toFile();
		// Building the creator makes the folder p1 under root at once; when valid() is false,
		// errorReasons lists why.
		ProjectCreator creator = new ProjectCreator( Logger.getLogger( "test" ), root.getPath(), "p1", "2D",
				false, 2000.0f, 0, 0.0f, dictionary, false, false, false, 2.0f );
		assertTrue( creator.valid(), creator.errorReasons().toString() );
		File project = new File( root, "p1" );
		assertTrue( project.isDirectory() );

		for( int s = 0; s < SHOTS; s++ )
		{
			Ensemble shot = new Ensemble();
			long[] traces = new long[CHANNELS];
			// Shot s covers file traces s * 4 to s * 4 + 3, for example 4 to 7 for shot 1.
			for( int c = 0; c < CHANNELS; c++ ) traces[c] = s * CHANNELS + c;
			segy.populateEnsemble( shot, traces, CHANNELS, true, true );
			// Each shot read from the file gets the same ("", "") Int entry that the creator's
			// dictionary has.
			shot.dictionary().addEntry( "", "", DataType.Int );
			creator.mergeEnsemble( shot );
		}
		// done ends the merging; the tables are read from disk only after it.
		creator.done();

		// the trace table: a row per trace, with the SEG-Y headers
		TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper( project.getPath() );
		ITraceTable traces = wrapper.traceTable();
		assertEquals( SHOTS * CHANNELS, traces.rowCount() );
		int channel = traces.column_indexOfColumn( Segy_Dictionary.CHANNEL );
		int ffid = traces.column_indexOfColumn( Segy_Dictionary.FFID );
		assertTrue( channel >= 0 && ffid >= 0 );
		for( long r = 0; r < traces.rowCount(); r++ )
		{
			// Row r is channel r % 4 + 1 and FFID 100 + r / 4; row 5, for example, is channel 2 of
			// FFID 101, so the rows keep file order.
			assertEquals( r % CHANNELS + 1, traces.getInt( r, channel ) );
			assertEquals( 100 + r / CHANNELS, traces.getInt( r, ffid ) );
		}
		Ensemble gather = new Ensemble();
		// The FFID range 101 to 101 selects the second shot only.
		wrapper.populateEnsemble( gather, Segy_Dictionary.FFID, 101, 101 );
		assertEquals( CHANNELS, gather.traceCount() );

		// the station tables: every station id is the one hidden entry, set to -9999
		assertEquals( 1, creator.shotTable().row_count() );
		assertEquals( 1, creator.receiverTable().row_count() );
		// Column 0 of the shot table holds the shared station id.
		assertEquals( -9999, creator.shotTable().getInt( 0, 0 ) );

		// the tables saved under the one name "" read back (the metadata table is saved last)
		Table_Memory saved = Table_Memory.readTable( project.getPath(), "" );
		assertNotNull( saved );
		assertEquals( 1, saved.column_count() );
		assertEquals( 0, saved.row_count() );
		// Closed before the session opens the same project.
		wrapper.traceTable().close();

		// the session opens the project with its trace table and the station tables ProjectCreator saved
		com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();
		session.open( project.getPath() );
		assertTrue( session.isOpen() );
		assertEquals( SHOTS * CHANNELS, session.traceData().traceTable().rowCount() );
		assertEquals( saved.column_count(), session.shotTable().column_count() );
		assertEquals( saved.column_count(), session.receiverTable().column_count() );
		// The session is a shared instance, so its project is closed before the temporary folder
		// is removed.
		session.closeProject();
		delete( root );
	}

	/**
	 * Deletes depth first, since File.delete removes a folder only when it is empty; listFiles
	 * returns null for a plain file, which ends the recursion.
	 */
	static void delete( File f )
	{
		File[] children = f.listFiles();
		if( children != null ) for( File c : children ) delete( c );
		f.delete();
	}
}

/*
 * Writes a small Echos survey folder of tab-separated text files, then checks that an Ensemble
 * read from it holds the values written. Every value comes from the static formulas below, so the
 * writer and the assertions always agree. Tests call write() first, open the folder it returns,
 * and compare the traces read with assertTrace and assertOffsets.
 */
package com.BrasaLin.Echos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

// A local Echos survey in the stand-in's layout: three lines, five file
// records, each its own trace file of four traces of 100 samples with the
// headers SOURCE_X, SOURCE_Y, RECEIVER_X and CHANNEL (no RECEIVER_Y).
public class LocalSurvey
{
	static final int LINES = 3;
	static final int RECORDS = 5;
	static final int TRACES = 4;
	static final int SAMPLES = 100;
	static final double INTERVAL = 2.0;

	/**
	 * For example, lineValue(2) gives "value 1002".
	 */
	static String lineValue( int number ){ return "value " + ( 1000 + number ); }
	static long traceId( int record ){ return 500 + record; }
	static double sourceX( int record ){ return 1000.0 * record; }
	/**
	 * Receivers lie 30 apart beyond the source along x. For record 2, trace 0, that is 2000 + 30 =
	 * 2030.
	 */
	static double receiverX( int record, int trace ){ return sourceX( record ) + 30.0 * ( trace + 1 ); }
	/**
	 * The sample depends on record and trace as well as index, so a trace taken from the wrong
	 * record or position fails the comparison.
	 */
	static float sample( int record, int trace, int i ){ return (float) Math.sin( 0.1 * i + trace + record ); }

	// writes the survey folder and gives it
	public static File write() throws Exception
	{
		// createTempDirectory gives a fresh directory on each call, so tests do not share files.
		// Callers pass this directory as the survey's parent.
		File survey = Files.createTempDirectory( "echos" ).resolve( "survey" ).toFile();
		survey.mkdirs();
		StringBuilder lines = new StringBuilder( "# number\tname\tvalue\n" );
		// Each row is the line number, the name "L" plus that number, and lineValue, after one
		// heading row starting with '#'.
		for( int n = 1; n <= LINES; n++ ) lines.append( n ).append( "\tL" ).append( n ).append( '\t' ).append( lineValue( n ) ).append( '\n' );
		write( new File( survey, "lines.txt" ), lines );
		StringBuilder files = new StringBuilder();
		for( int r = 0; r < RECORDS; r++ )
		{
			// Each files.txt row is the trace id, the record's file name and r % TRACES. For
			// record 4 that is 504, record4.txt and 0.
			files.append( traceId( r ) ).append( "\trecord" ).append( r ).append( ".txt\t" ).append( r % TRACES ).append( '\n' );
			StringBuilder t = new StringBuilder( "samples\t" + SAMPLES + "\ninterval\t" + INTERVAL + "\n" );
			t.append( "header\tSOURCE_X\tdouble\nheader\tSOURCE_Y\tfloat\nheader\tRECEIVER_X\tdouble\nheader\tCHANNEL\tint\n" );
			for( int k = 0; k < TRACES; k++ )
			{
				// Columns follow the header order: SOURCE_X, SOURCE_Y always 0, RECEIVER_X, and
				// CHANNEL numbered from 1 as k + 1, followed by the samples.
				t.append( "trace\t" ).append( sourceX( r ) ).append( "\t0\t" ).append( receiverX( r, k ) ).append( '\t' ).append( k + 1 );
				for( int i = 0; i < SAMPLES; i++ ) t.append( '\t' ).append( sample( r, k, i ) );
				t.append( '\n' );
			}
			write( new File( survey, "record" + r + ".txt" ), t );
		}
		write( new File( survey, "files.txt" ), files );
		return survey;
	}

	static void write( File f, CharSequence text ) throws Exception
	{
		// Replaces any file already at that path.
		Files.write( f.toPath(), text.toString().getBytes( StandardCharsets.UTF_8 ) );
	}

	// the ensemble trace is the record's trace file trace k: geometry headers
	// (RECEIVER_Y the default 0), offset and azimuth, samples and interval
	static void assertTrace( Ensemble e, int i, int record, int k )
	{
		EnsembleHeaderDictionary d = e.dictionary();
		EnsembleTrace trace = e.trace( i );
		assertEquals( sourceX( record ), trace.header().getDouble( d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X ) ), 1e-9 );
		assertEquals( receiverX( record, k ), trace.header().getDouble( d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X ) ), 1e-9 );
		// No RECEIVER_Y is written, so the exact default 0 is expected.
		assertEquals( 0.0, trace.header().getDouble( d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y ) ) );
		assertEquals( SAMPLES, trace.data().length() );
		// The looser tolerance of 1e-6 allows for the samples having been written as float text.
		for( int s = 0; s < SAMPLES; s++ ) assertEquals( sample( record, k, s ), trace.data().get( s ), 1e-6 );
		assertEquals( INTERVAL, trace.data().getSampleInterval(), 1e-9 );
	}

	static void assertOffsets( Ensemble e, int record )
	{
		int offset = e.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		int azimuth = e.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.AZIMUTH );
		for( int k = 0; k < e.traceCount(); k++ )
		{
			// The offset is receiverX - sourceX = 30 * (k + 1). Source and receiver both lie at y
			// = 0, with the receiver at larger x, and 90 is the azimuth expected for that.
			assertEquals( receiverX( record, k ) - sourceX( record ), e.trace( k ).header().getDouble( offset ), 1e-9 );
			assertEquals( 90.0, e.trace( k ).header().getDouble( azimuth ), 1e-9 );
		}
	}
}

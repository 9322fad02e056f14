/*
 * Tests SEG-Y writing and reading. Segy_Exporter writes ensembles built with the default 2-D
 * dictionary, and Segy reads them back with headers, samples, sample interval, format code and
 * byte order kept, for both IEEE and IBM floats. Other tests read a file in FFID segments through
 * SegyReadSegment and fill samples for traces picked by file id and trace number. The last test
 * reads a little-endian file with 16-bit integer samples built byte by byte. One Segy_Dictionary
 * drives both writing and reading, and the round trip also saves it to its own file and reopens
 * it.
 */
package com.SoldeBex.Seismic.Segy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;

public class SegyTest
{
	static final int SAMPLES = 10;

	// an ensemble of n traces with the default 2-D headers and samples
	static Ensemble ensemble( Segy_Dictionary d, int n )
	{
		Ensemble e = new Ensemble();
		d.prepareSeismicHeaderDictionary( e.dictionary() );
		EnsembleHeaderDictionary h = e.dictionary();
		for( int t = 0; t < n; t++ )
		{
			EnsembleTrace trace = e.addTrace();
			// Every trace has FFID 7 and channel t + 1. A coordinate scalar of -100 stores
			// coordinates in hundredths, so 1000.25 and the 12.5 steps survive as whole numbers
			// such as 100025.
			trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.FFID ), 7 );
			trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.CHANNEL ), t + 1 );
			trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.COORDINATE_SCALAR ), -100 );
			trace.header().putDouble( h.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X ), 1000.25 );
			trace.header().putDouble( h.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X ), 1000.25 + 12.5 * t );
			trace.header().putDouble( h.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, Segy_Dictionary.SOURCE_ELEVATION ), 321.0 );
			float[] a = new float[SAMPLES];
			// Amplitudes reach 1000, which is why the sample tolerance in roundTrip is scaled by
			// 1000.
			for( int i = 0; i < SAMPLES; i++ ) a[i] = (float) ( 1000.0 * Math.sin( 0.7 * i + t ) );
			trace.data().insertArray( a, SAMPLES );
			trace.data().setSampleInterval( 2.0f );
			trace.data().setFirstSampleCoord( 4.0f );
		}
		return e;
	}

	static File write( DataType format, Ensemble e, Segy_Dictionary d ) throws Exception
	{
		File f = File.createTempFile( "segytest", ".sgy" );
		f.deleteOnExit();
		Segy_Exporter x = new Segy_Exporter();
		x.fileName = f.getPath();
		x.dictionary = d;
		x.sampleFormat = format;
		x.blockSize = 2;
		x.prepareFile();
		x.appendEnsemble( e, false );
		x.close();
		return f;
	}

	void roundTrip( DataType format, int code ) throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries_SEI2D();
		Ensemble in = ensemble( d, 3 );
		File f = write( format, in, d );
		// 3600 bytes of file headers, then 240 header bytes plus 4 bytes per sample for each
		// trace: 3600 + 3 * (240 + 40) = 4440, the same for both 4-byte formats.
		assertEquals( 3600 + 3 * ( 240 + 4 * SAMPLES ), f.length() );

		// the dictionary through its file
		File df = File.createTempFile( "segytest", Segy_Dictionary.FILE_SUFFIX );
		df.deleteOnExit();
		// The dictionary is saved under the temp name and read into a fresh one, which must count
		// as valid for pre-stack data and not for post-stack data.
		d.setFileName( df.getPath() );
		Segy_Dictionary read = new Segy_Dictionary();
		read.setOpenFileName( df.getPath() );
		assertTrue( read.isFileNameValid() && read.isValidPreStack() && !read.isValidPostStack( true ) );

		Segy s = new Segy();
		s.setFileName( f.getPath() );
		assertTrue( s.isFileOK() );
		assertEquals( 3, s.traceCount() );
		assertEquals( SAMPLES, s.samplesPerTrace() );
		assertEquals( 2.0f, s.sampleInterval() );
		// Format code 5 stands for IEEE floats and 1 for IBM floats, as in SEG-Y.
		assertEquals( code, s.binaryHeader().formatCode );
		assertEquals( ByteOrder.BIG_ENDIAN, s.binaryHeader().byteOrder );

		s.setSegyDictionary( read );
		Ensemble out = new Ensemble();
		// Five trace numbers are asked for but only three exist, so out gets three traces.
		s.populateEnsemble( out, new long[]{ 0, 1, 2, 3, 4 }, 5, true, true );
		assertEquals( 3, out.traceCount() );
		EnsembleHeaderDictionary hi = in.dictionary(), ho = out.dictionary();
		for( int t = 0; t < 3; t++ )
		{
			for( int k = 0; k < hi.entryCount(); k++ )
			{
				// Entries are matched between the two dictionaries by category and name rather
				// than by index.
				int j = ho.getEntryIndex( hi.entryCategory( k ), hi.entryName( k ) );
				assertEquals( in.trace( t ).header().getDouble( k ), out.trace( t ).header().getDouble( j ), 1e-9, hi.entryName( k ) );
			}
			assertEquals( 4.0f, out.trace( t ).data().getFirstSampleCoord() );
			for( int i = 0; i < SAMPLES; i++ )
				assertEquals( in.trace( t ).data().get( i ), out.trace( t ).data().get( i ), 1e-6 * 1000.0 );
		}
	}

	@Test
	public void ieeeRoundTrip() throws Exception
	{
		roundTrip( DataType.Float, 5 );
	}

	@Test
	public void ibmRoundTrip() throws Exception
	{
		roundTrip( DataType.FloatIBM, 1 );
		// -118.625 is 0.46337890625 * 16^2: sign bit 1, exponent 64 + 2 = 0x42 and fraction
		// 0x76A000 give 0xC276A000 in both directions.
		assertEquals( 0xC276A000, Segy_FileHeader.floatToIbm( -118.625f ) );
		assertEquals( -118.625f, Segy_FileHeader.ibmToFloat( 0xC276A000 ) );
	}

	@Test
	public void readsInChunks() throws Exception
	{
		Segy_Dictionary d = new Segy_Dictionary();
		d.addDefaultEntries_SEI2D();
		Ensemble in = ensemble( d, 5 );
		Segy s = new Segy();
		// This file has FFID 7 on all five traces; it is replaced below once two traces are
		// changed to FFID 8.
		s.setFileName( write( DataType.Float, in, d ).getPath() );
		s.setSegyDictionary( d );

		// two segments: FFID 7 on traces 0-2, FFID 8 on traces 3-4
		int ffid = in.dictionary().getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.FFID );
		in.trace( 3 ).header().putInt( ffid, 8 );
		in.trace( 4 ).header().putInt( ffid, 8 );
		s.setFileName( write( DataType.Float, in, d ).getPath() );
		Ensemble prepared = new Ensemble();
		d.prepareSeismicHeaderDictionary( prepared.dictionary() );
		SegyReadSegment segment = new SegyReadSegment();
		segment.setSegy( s );
		// Segments break where the FFID header changes value, so 7,7,7,8,8 gives chunks of 3 and
		// 2. The header index comes from a freshly prepared dictionary.
		segment.setHeader( prepared.dictionary().getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.FFID ), DataType.Int );
		int read = 0;
		int[] sizes = { 3, 2 };
		for( int k = 0; k < 2; k++ )
		{
			assertTrue( segment.hasMoreEnsembles() );
			Ensemble chunk = segment.nextEnsemble();
			assertEquals( sizes[k], chunk.traceCount() );
			for( int t = 0; t < chunk.traceCount(); t++, read++ )
				assertEquals( in.trace( read ).data().get( 3 ), chunk.trace( t ).data().get( 3 ) );
		}
		assertFalse( segment.hasMoreEnsembles() );
		assertEquals( 5, read );

		// samples of traces whose headers came from elsewhere: file id, trace number
		Ensemble table = new Ensemble();
		int file = table.dictionary().addEntry( "T", "FILE", DataType.Int );
		int number = table.dictionary().addEntry( "T", "NUMBER", DataType.Long );
		// Traces 4 and 1 of file id 3, then a third trace with file id 9 and no number put.
		for( int n : new int[]{ 4, 1 } )
		{
			EnsembleTrace trace = table.addTrace();
			trace.header().putInt( file, 3 );
			trace.header().putLong( number, n );
		}
		table.addTrace().header().putInt( file, 9 );
		// Sorted by FILE then NUMBER, so table trace 0 is number 1 and trace 1 is number 4.
		table.sortLong( 0, "T", "FILE", "T", "NUMBER" );
		// Only rows whose FILE is 3 take samples from s; the file id 9 row is left with none.
		s.populateEnsembleWithData( table, 3 );
		assertEquals( in.trace( 1 ).data().get( 5 ), table.trace( 0 ).data().get( 5 ) );
		assertEquals( in.trace( 4 ).data().get( 5 ), table.trace( 1 ).data().get( 5 ) );
		assertEquals( 0, table.trace( 2 ).data().length() );
	}

	@Test
	public void readsLittleEndianIntegers() throws Exception
	{
		// 3600 bytes of file headers, one 240-byte trace header, then three 2-byte samples, all
		// little-endian.
		ByteBuffer b = ByteBuffer.allocate( 3600 + 240 + 2 * 3 ).order( ByteOrder.LITTLE_ENDIAN );
		// Binary-header offsets per SEG-Y: 3216 is the sample interval in microseconds (4000 gives
		// 4.0), 3220 the samples per trace, and 3224 the format code (3 means 16-bit integers).
		b.putShort( 3216, (short) 4000 );
		b.putShort( 3220, (short) 3 );
		b.putShort( 3224, (short) 3 );
		// The samples start at 3600 + 240 = 3840.
		b.putShort( 3840, (short) -7 ).putShort( 3842, (short) 0 ).putShort( 3844, (short) 300 );
		File f = File.createTempFile( "segytest", ".sgy" );
		f.deleteOnExit();
		Files.write( f.toPath(), b.array() );
		Segy s = new Segy();
		s.setFileName( f.getPath() );
		assertTrue( s.isFileOK() );
		// Nothing tells Segy the order, so it has to find little-endian from the file itself.
		assertEquals( ByteOrder.LITTLE_ENDIAN, s.binaryHeader().byteOrder );
		assertEquals( 4.0f, s.sampleInterval() );
		Ensemble e = new Ensemble();
		s.populateEnsemble( e, new long[]{ 0 }, 1, true, true );
		assertEquals( -7.0f, e.trace( 0 ).data().get( 0 ) );
		assertEquals( 300.0f, e.trace( 0 ).data().get( 2 ) );
	}
}

/*
 * Exports three channels of shot 12 and checks the bytes of the .npy file. These are the magic
 * byte and "NUMPY", version 1.0, and a little-endian 16-bit header length. The header must be
 * padded so that the data starts at a multiple of 64 bytes, and it must describe a little-endian
 * float32 array of 3 rows × 8 columns. The test then checks the values in the second row.
 */
package com.SoldeBex.Data.NumPy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class NumPyExporterTest
{
	@Test
	public void writesNpyVersion1() throws Exception
	{
		File dir = Files.createTempDirectory( "npy" ).toFile();
		NumPyExporter x = new NumPyExporter( dir.getPath() );
		// Each row holds shot, channel, offset and delay, then 4 samples, so 8 columns. The
		// 5-sample arrays added below lose their last value.
		x.prep( 12, 3, 4 );
		for( int c = 1; c <= 3; c++ ) x.add( c, 2.5f, 100.0f * c, new float[]{ c, -c, 0.5f, 1, 99 } );
		x.finish();

		byte[] b = Files.readAllBytes( new File( dir, "12_3.npy" ).toPath() );
		ByteBuffer bb = ByteBuffer.wrap( b ).order( ByteOrder.LITTLE_ENDIAN );
		assertEquals( (byte) 0x93, b[0] );
		assertEquals( "NUMPY", new String( b, 1, 5, StandardCharsets.US_ASCII ) );
		assertEquals( 1, b[6] );
		assertEquals( 0, b[7] );
		int headerLength = bb.getShort( 8 );
		// The 10 bytes of fixed prefix plus the header must end on a 64-byte boundary.
		assertEquals( 0, ( 10 + headerLength ) % 64 );
		String dict = new String( b, 10, headerLength, StandardCharsets.US_ASCII );
		assertTrue( dict.startsWith( "{'descr': '<f4', 'fortran_order': False, 'shape': (3, 8), }" ), dict );
		assertTrue( dict.endsWith( "\n" ) );
		// 3 rows × 8 floats × 4 bytes gives 96 data bytes after the header.
		assertEquals( 10 + headerLength + 3 * 8 * 4, b.length );

		// row 2: shot, channel, offset, delay, samples (the fifth left out)
		int p = 10 + headerLength + 8 * 4;
		// Skipping one row of 8 × 4 = 32 bytes lands on channel 2. Its offset is 100 × 2 and its
		// delay is 2.5.
		float[] expected = { 12, 2, 200, 2.5f, 2, -2, 0.5f, 1 };
		for( int i = 0; i < 8; i++ ) assertEquals( expected[i], bb.getFloat( p + 4 * i ) );
		for( File f : dir.listFiles() ) f.delete();
		dir.delete();
	}
}

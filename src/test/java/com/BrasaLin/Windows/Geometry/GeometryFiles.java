package com.BrasaLin.Windows.Geometry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Locale;

import com.SoldeBex.Shared.SharedApplicationData;

// Files of the geometry tests: a home folder, small SEG-Y files (big-endian,
// IEEE samples) and SPS rev 2.1 source (S), receiver (R) and relation (X) files.
public class GeometryFiles
{
	public static final int SAMPLES = 8;

	/** a new home folder; the geometry projects folder is in it */
	public static File home() throws Exception
	{
		File home = Files.createTempDirectory( "home" ).toFile();
		SharedApplicationData.singleton().setHomePath( home.getPath() );
		return home;
	}

	/** a SEG-Y file of traces {ffid, channel, source x, receiver x} */
	public static File segy( File file, int[][] traces ) throws Exception
	{
		ByteBuffer b = ByteBuffer.allocate( 3600 + traces.length * ( 240 + 4 * SAMPLES ) );
		for( int i = 0; i < 3200; i++ ) b.put( i, (byte) 0x40 );
		b.putShort( 3216, (short) 2000 );
		b.putShort( 3220, (short) SAMPLES );
		b.putShort( 3224, (short) 5 );
		for( int t = 0; t < traces.length; t++ )
		{
			int at = 3600 + t * ( 240 + 4 * SAMPLES );
			b.putInt( at + 8, traces[t][0] );
			b.putInt( at + 12, traces[t][1] );
			b.putShort( at + 70, (short) 1 );
			b.putInt( at + 72, traces[t][2] );
			b.putInt( at + 80, traces[t][3] );
			b.putShort( at + 114, (short) SAMPLES );
			b.putShort( at + 116, (short) 2000 );
			for( int s = 0; s < SAMPLES; s++ ) b.putFloat( at + 240 + 4 * s, (float) Math.sin( s + t ) );
		}
		try( FileOutputStream out = new FileOutputStream( file ) )
		{
			out.write( b.array() );
		}
		return file;
	}

	/** an S or R record: line, point, x, y, elevation */
	public static String point( char kind, int line, int point, double x, double y, double elevation )
	{
		return String.format( Locale.ROOT, "%1s%10.2f%10.2f%2s%1d%2s%4d%4.1f%4d%2d%6.1f%9.1f%10.1f%6.1f%3d%6s",
				kind, (double) line, (double) point, "", 1, "", 0, 0.0, 0, 0, 0.0, x, y, elevation, 1, "000000" );
	}

	/** an X record: field record, source line and point, channels, receiver line and points */
	public static String relation( int ffid, int sourceLine, int sourcePoint, int fromChannel, int toChannel, int receiverLine, int fromReceiver, int toReceiver )
	{
		return String.format( Locale.ROOT, "%1s%6s%8d%1d%1s%10.2f%10.2f%1d%5d%5d%1d%10.2f%10.2f%10.2f%1d",
				"X", "TAPE01", ffid, 1, "1", (double) sourceLine, (double) sourcePoint, 1, fromChannel, toChannel, 1,
				(double) receiverLine, (double) fromReceiver, (double) toReceiver, 1 );
	}

	public static File text( File file, String... lines ) throws Exception
	{
		try( PrintWriter out = new PrintWriter( file ) )
		{
			for( String line : lines ) out.println( line );
		}
		return file;
	}

	/** receiver x of a point of the test receiver line */
	public static double receiverX( int point )
	{
		return 5000.0 + 10.0 * point;
	}

	/** two shots (lines 1 and 2 of the S file) recorded by channels 1-4 on receivers 101-104 and 102-105 */
	public static void writeSps( File source, File receiver, File cross ) throws Exception
	{
		text( source, point( 'S', 10, 1, 1000.0, 2000.0, 50.0 ), point( 'S', 10, 2, 1100.0, 2000.0, 51.0 ) );
		String[] r = new String[6];
		for( int p = 101; p <= 106; p++ ) r[p - 101] = point( 'R', 20, p, receiverX( p ), 6000.0, 30.0 + p / 10.0 );
		text( receiver, r );
		text( cross, relation( 1, 10, 1, 1, 4, 20, 101, 104 ), relation( 2, 10, 2, 1, 4, 20, 102, 105 ) );
	}
}

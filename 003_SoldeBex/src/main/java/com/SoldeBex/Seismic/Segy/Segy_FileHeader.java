package com.SoldeBex.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//------------------------------------------------------------------------------
// The 400-byte binary file header of a SEG-Y file (file bytes 3201-3600):
// its raw bytes, the byte order of the file and the fields a reader needs.
// The byte order is found from the sample format code (bytes 3225-3226),
// which is valid in only one of the two orders.
// Also holds the sample conversions of the formats Segy reads and writes:
// 1 IBM float, 2 4-byte int, 3 2-byte int, 5 IEEE float, 8 1-byte int.
//------------------------------------------------------------------------------
public class Segy_FileHeader
{
	public static final int TEXT_HEADER_BYTES = 3200;
	public static final int BINARY_HEADER_BYTES = 400;
	public static final int FILE_HEADER_BYTES = TEXT_HEADER_BYTES + BINARY_HEADER_BYTES;
	public static final int TRACE_HEADER_BYTES = 240;

	public static final int FORMAT_IBM = 1;
	public static final int FORMAT_INT4 = 2;
	public static final int FORMAT_INT2 = 3;
	public static final int FORMAT_IEEE = 5;
	public static final int FORMAT_INT1 = 8;

	// positions within the binary header (0-based)
	static final int POS_SAMPLE_INTERVAL = 16;
	static final int POS_ORIGINAL_SAMPLE_INTERVAL = 18;
	static final int POS_SAMPLE_COUNT = 20;
	static final int POS_ORIGINAL_SAMPLE_COUNT = 22;
	static final int POS_FORMAT = 24;
	static final int POS_MEASUREMENT_SYSTEM = 54;
	static final int POS_REVISION = 300;
	static final int POS_FIXED_LENGTH = 302;

	// positions within a trace header (0-based)
	static final int TRACE_POS_DELAY = 108;
	static final int TRACE_POS_SAMPLE_COUNT = 114;
	static final int TRACE_POS_SAMPLE_INTERVAL = 116;

	/** the 400 bytes as in the file */
	public byte[] bytes = new byte[BINARY_HEADER_BYTES];
	/** the byte order of the whole file */
	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	public int formatCode = 0;
	/** sample interval in microseconds, 0 when the header does not give it */
	public int sampleIntervalMicroseconds = 0;
	/** samples per trace, 0 when the header does not give it */
	public int samplesPerTrace = 0;

	//--------------------------------------------------------------------------
	// takes the 400 header bytes; false when the format code is none that
	// Segy reads, in either byte order
	//--------------------------------------------------------------------------
	boolean read( byte[] header )
	{
		System.arraycopy( header, 0, bytes, 0, BINARY_HEADER_BYTES );
		ByteBuffer b = ByteBuffer.wrap( bytes );
		b.order( ByteOrder.BIG_ENDIAN );
		if( bytesPerSample( b.getShort( POS_FORMAT ) ) == 0 )
		{
			b.order( ByteOrder.LITTLE_ENDIAN );
			if( bytesPerSample( b.getShort( POS_FORMAT ) ) == 0 ) b.order( ByteOrder.BIG_ENDIAN );
		}
		byteOrder = b.order();
		formatCode = b.getShort( POS_FORMAT );
		sampleIntervalMicroseconds = b.getShort( POS_SAMPLE_INTERVAL ) & 0xFFFF;
		samplesPerTrace = b.getShort( POS_SAMPLE_COUNT ) & 0xFFFF;
		return bytesPerSample() > 0;
	}

	//--------------------------------------------------------------------------
	// a big-endian header for a file that Segy_Exporter writes
	//--------------------------------------------------------------------------
	static Segy_FileHeader create( int formatCode, int sampleIntervalMicroseconds, int samplesPerTrace )
	{
		Segy_FileHeader h = new Segy_FileHeader();
		h.formatCode = formatCode;
		ByteBuffer b = h.buffer();
		b.putShort( POS_FORMAT, (short) formatCode );
		b.putShort( POS_MEASUREMENT_SYSTEM, (short) 1 );
		b.putShort( POS_REVISION, (short) 0x0100 );
		b.putShort( POS_FIXED_LENGTH, (short) 1 );
		h.setSampleInterval( sampleIntervalMicroseconds );
		h.setSamplesPerTrace( samplesPerTrace );
		return h;
	}

	//--------------------------------------------------------------------------
	void setSampleInterval( int microseconds )
	{
		sampleIntervalMicroseconds = microseconds;
		buffer().putShort( POS_SAMPLE_INTERVAL, (short) microseconds );
		buffer().putShort( POS_ORIGINAL_SAMPLE_INTERVAL, (short) microseconds );
	}

	void setSamplesPerTrace( int count )
	{
		samplesPerTrace = count;
		buffer().putShort( POS_SAMPLE_COUNT, (short) count );
		buffer().putShort( POS_ORIGINAL_SAMPLE_COUNT, (short) count );
	}

	//--------------------------------------------------------------------------
	// the header bytes seen in the file's byte order
	//--------------------------------------------------------------------------
	ByteBuffer buffer()
	{
		return ByteBuffer.wrap( bytes ).order( byteOrder );
	}

	public int bytesPerSample()
	{
		return bytesPerSample( formatCode );
	}

	//--------------------------------------------------------------------------
	// 0 for a format that is not read
	//--------------------------------------------------------------------------
	static int bytesPerSample( int format )
	{
		switch( format )
		{
			case FORMAT_IBM:
			case FORMAT_INT4:
			case FORMAT_IEEE: return 4;
			case FORMAT_INT2: return 2;
			case FORMAT_INT1: return 1;
			default: return 0;
		}
	}

	//--------------------------------------------------------------------------
	// reads n samples of the format starting at byte pos of b (b's order)
	//--------------------------------------------------------------------------
	static void readSamples( ByteBuffer b, int pos, int format, float[] out, int n )
	{
		switch( format )
		{
			case FORMAT_IBM:
				for( int i = 0; i < n; i++ ) out[i] = ibmToFloat( b.getInt( pos + 4 * i ) );
				break;
			case FORMAT_INT4:
				for( int i = 0; i < n; i++ ) out[i] = b.getInt( pos + 4 * i );
				break;
			case FORMAT_IEEE:
				for( int i = 0; i < n; i++ ) out[i] = b.getFloat( pos + 4 * i );
				break;
			case FORMAT_INT2:
				for( int i = 0; i < n; i++ ) out[i] = b.getShort( pos + 2 * i );
				break;
			case FORMAT_INT1:
				for( int i = 0; i < n; i++ ) out[i] = b.get( pos + i );
				break;
			default:
				for( int i = 0; i < n; i++ ) out[i] = 0.0f;
		}
	}

	//--------------------------------------------------------------------------
	// writes n samples as IBM (format 1) or IEEE (any other) floats
	//--------------------------------------------------------------------------
	static void writeSamples( ByteBuffer b, int pos, int format, float[] in, int n )
	{
		for( int i = 0; i < n; i++ )
		{
			if( format == FORMAT_IBM ) b.putInt( pos + 4 * i, floatToIbm( in[i] ) );
			else b.putFloat( pos + 4 * i, in[i] );
		}
	}

	//--------------------------------------------------------------------------
	// IBM single precision: sign bit, 7-bit base-16 exponent biased by 64,
	// 24-bit fraction in [1/16, 1)
	//--------------------------------------------------------------------------
	static float ibmToFloat( int ibm )
	{
		int fraction = ibm & 0x00FFFFFF;
		if( fraction == 0 ) return 0.0f;
		int exponent = ( ibm >>> 24 ) & 0x7F;
		double v = Math.scalb( (double) fraction, 4 * ( exponent - 64 ) - 24 );
		return (float) ( ibm < 0 ? -v : v );
	}

	static int floatToIbm( float f )
	{
		if( f == 0.0f || Float.isNaN( f ) ) return 0;
		int sign = Float.floatToRawIntBits( f ) & 0x80000000;
		if( Float.isInfinite( f ) ) return sign | 0x7FFFFFFF;
		double v = Math.abs( (double) f );
		// 16^(e-1) <= v < 16^e
		int e = Math.floorDiv( Math.getExponent( v ), 4 ) + 1;
		long fraction = Math.round( Math.scalb( v, 24 - 4 * e ) );
		if( fraction >= 0x01000000L )
		{
			fraction >>= 4;
			e++;
		}
		int exponent = e + 64;
		if( exponent > 127 ) return sign | 0x7FFFFFFF;
		if( exponent < 0 ) return 0;
		return sign | ( exponent << 24 ) | (int) fraction;
	}
}

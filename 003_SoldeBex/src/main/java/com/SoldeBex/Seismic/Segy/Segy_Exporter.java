package com.SoldeBex.Seismic.Segy;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Writes ensembles to a big-endian SEG-Y file that Segy reads: an EBCDIC
// text header (the description on its first line), the binary header, then
// per trace a 240-byte header and sampleCount samples (IEEE or IBM floats).
// Each trace header gets its sequence numbers (bytes 1-4, 5-8), trace code
// (29-30: 1, or 2 for a dead trace), delay time in ms (109-110), then the
// dictionary's entries, then its sample count (115-116) and interval in
// microseconds (117-118).
// Set the fields, call prepareFile, then appendEnsemble per ensemble; each
// append is on disk when it returns. close releases the file.
//------------------------------------------------------------------------------
public class Segy_Exporter
{
	public String fileName = null;
	/** ms; 0 takes the interval of the first trace written */
	public float sampleInterval = 0.0f;
	/** 0 takes the length of the first trace written; longer traces are cut, shorter ones padded with 0 */
	public int sampleCount = 0;
	public Segy_Dictionary dictionary = new Segy_Dictionary();
	/** written on the first line of the text header */
	public String description = "";
	/** traces per write */
	public int blockSize = 500;
	/** DataType.FloatIBM: IBM floats (format 1); otherwise IEEE floats (format 5) */
	public DataType sampleFormat = DataType.Float;

	protected RandomAccessFile file = null;
	protected Segy_FileHeader header = null;
	protected long tracesWritten = 0;
	protected boolean samplingKnown = false;

	//--------------------------------------------------------------------------
	// creates (or empties) the file and writes its text and binary headers
	//--------------------------------------------------------------------------
	public void prepareFile() throws IOException
	{
		close();
		if( fileName == null ) throw new IOException( "Segy_Exporter: no file name" );
		int format = sampleFormat == DataType.FloatIBM ? Segy_FileHeader.FORMAT_IBM : Segy_FileHeader.FORMAT_IEEE;
		header = Segy_FileHeader.create( format, Math.round( sampleInterval * 1000.0f ), Math.max( sampleCount, 0 ) );
		samplingKnown = sampleInterval > 0.0f && sampleCount > 0;
		tracesWritten = 0;
		file = new RandomAccessFile( fileName, "rw" );
		file.setLength( 0 );
		file.write( textHeader() );
		file.write( header.bytes );
	}

	//--------------------------------------------------------------------------
	// 40 lines of 80 characters in EBCDIC
	//--------------------------------------------------------------------------
	protected byte[] textHeader()
	{
		StringBuilder text = new StringBuilder();
		for( int line = 1; line <= 40; line++ )
		{
			String s = String.format( "C%2d ", line );
			if( line == 1 && description != null ) s += description.replace( '\n', ' ' ).replace( '\r', ' ' );
			if( line == 39 ) s += "SEG Y REV1";
			if( line == 40 ) s += "END TEXTUAL HEADER";
			if( s.length() > 80 ) s = s.substring( 0, 80 );
			text.append( s );
			for( int i = s.length(); i < 80; i++ ) text.append( ' ' );
		}
		Charset ebcdic = Charset.isSupported( "IBM037" ) ? Charset.forName( "IBM037" ) : Charset.forName( "US-ASCII" );
		byte[] bytes = text.toString().getBytes( ebcdic );
		byte[] out = new byte[Segy_FileHeader.TEXT_HEADER_BYTES];
		System.arraycopy( bytes, 0, out, 0, Math.min( bytes.length, out.length ) );
		return out;
	}

	//--------------------------------------------------------------------------
	public void appendEnsemble( Ensemble ensemble ) throws IOException
	{
		appendEnsemble( ensemble, false );
	}

	//--------------------------------------------------------------------------
	// appends the traces of the ensemble; okayOnly: only the traces that are
	// traceOkay (not dead, muted, excluded, ...)
	//--------------------------------------------------------------------------
	public void appendEnsemble( Ensemble ensemble, boolean okayOnly ) throws IOException
	{
		if( file == null ) throw new IOException( "Segy_Exporter: prepareFile was not called" );
		if( ensemble.traceCount() < 1 ) return;
		if( !samplingKnown ) takeSampling( ensemble.trace( 0 ).data() );

		int bytesPerTrace = Segy_FileHeader.TRACE_HEADER_BYTES + 4 * sampleCount;
		int block = Math.max( 1, blockSize );
		ByteBuffer buffer = ByteBuffer.allocate( bytesPerTrace * Math.min( block, ensemble.traceCount() ) );
		float[] samples = new float[sampleCount];
		int inBuffer = 0;
		file.seek( file.length() );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			if( okayOnly && !trace.traceOkay() ) continue;
			int offset = inBuffer * bytesPerTrace;
			writeTrace( buffer, offset, trace, ensemble, samples );
			tracesWritten++;
			inBuffer++;
			if( inBuffer * bytesPerTrace >= buffer.capacity() )
			{
				file.write( buffer.array(), 0, inBuffer * bytesPerTrace );
				inBuffer = 0;
			}
		}
		if( inBuffer > 0 ) file.write( buffer.array(), 0, inBuffer * bytesPerTrace );
	}

	//--------------------------------------------------------------------------
	protected void writeTrace( ByteBuffer buffer, int offset, EnsembleTrace trace, Ensemble ensemble, float[] samples )
	{
		Arrays.fill( buffer.array(), offset, offset + Segy_FileHeader.TRACE_HEADER_BYTES, (byte) 0 );
		buffer.putInt( offset, (int) ( tracesWritten + 1 ) );
		buffer.putInt( offset + 4, (int) ( tracesWritten + 1 ) );
		buffer.putShort( offset + 28, (short) ( trace.dead ? 2 : 1 ) );
		buffer.putShort( offset + Segy_FileHeader.TRACE_POS_DELAY, (short) Math.round( trace.data().getFirstSampleCoord_WithShifts() ) );
		if( dictionary != null ) dictionary.writeTraceHeader( buffer, offset, trace.header(), ensemble.dictionary() );
		buffer.putShort( offset + Segy_FileHeader.TRACE_POS_SAMPLE_COUNT, (short) sampleCount );
		buffer.putShort( offset + Segy_FileHeader.TRACE_POS_SAMPLE_INTERVAL, (short) header.sampleIntervalMicroseconds );

		FloatArrayWrapper data = trace.data();
		int n = Math.min( data.length(), sampleCount );
		System.arraycopy( data.array(), 0, samples, 0, n );
		Arrays.fill( samples, n, sampleCount, 0.0f );
		Segy_FileHeader.writeSamples( buffer, offset + Segy_FileHeader.TRACE_HEADER_BYTES, header.formatCode, samples, sampleCount );
	}

	//--------------------------------------------------------------------------
	// fills in a sample count or interval left at 0 from the first trace and
	// writes them into the binary header in the file
	//--------------------------------------------------------------------------
	protected void takeSampling( FloatArrayWrapper data ) throws IOException
	{
		if( sampleCount <= 0 ) sampleCount = data.length();
		if( sampleInterval <= 0.0f ) sampleInterval = data.getSampleInterval();
		header.setSamplesPerTrace( sampleCount );
		header.setSampleInterval( Math.round( sampleInterval * 1000.0f ) );
		file.seek( Segy_FileHeader.TEXT_HEADER_BYTES );
		file.write( header.bytes );
		samplingKnown = true;
	}

	public void close()
	{
		try
		{
			if( file != null ) file.close();
		}
		catch( IOException e )
		{
			ExceptionMonitor.add( e );
		}
		file = null;
	}
}

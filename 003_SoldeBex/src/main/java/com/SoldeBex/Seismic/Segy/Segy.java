package com.SoldeBex.Seismic.Segy;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// A SEG-Y file for reading: the 3200-byte text header, the 400-byte binary
// header, then traces of a fixed length (240-byte header + samples). Samples
// in IBM float, IEEE float or 1, 2, 4-byte integers; the byte order is found
// from the binary header's format code. Extended text headers are not read.
// Trace headers go to ensemble headers through a Segy_Dictionary.
//------------------------------------------------------------------------------
public class Segy implements ISeismicFile
{
	/** traces read with one file access */
	protected static final int CHUNK_TRACES = 500;

	protected String fileName = null;
	protected boolean fileOK = false;
	protected Segy_FileHeader binaryHeader = new Segy_FileHeader();
	protected byte[] ebcdic = new byte[Segy_FileHeader.TEXT_HEADER_BYTES];
	protected long traceCount = 0;
	protected int samplesPerTrace = 0;
	protected int bytesPerTrace = 0;
	/** ms */
	protected float sampleInterval = 0.0f;
	protected Segy_Dictionary dictionary = null;

	/** false: populateEnsembleWithData leaves the samples alone */
	public boolean readData = true;
	/** RefractionProject's name for readData; both must be true to read */
	public boolean k = true;

	//--------------------------------------------------------------------------
	// opens the file and reads its headers; isFileOK tells whether it is a
	// SEG-Y file that can be read
	//--------------------------------------------------------------------------
	public void setFileName( String name )
	{
		fileName = name;
		fileOK = false;
		traceCount = 0;
		samplesPerTrace = 0;
		bytesPerTrace = 0;
		sampleInterval = 0.0f;
		if( name == null || !new File( name ).isFile() ) return;
		try( RandomAccessFile file = new RandomAccessFile( name, "r" ) )
		{
			long length = file.length();
			if( length < Segy_FileHeader.FILE_HEADER_BYTES ) return;
			byte[] header = new byte[Segy_FileHeader.BINARY_HEADER_BYTES];
			file.readFully( ebcdic );
			file.readFully( header );
			if( !binaryHeader.read( header ) ) return;

			// a header that leaves the sampling out: take the first trace's
			samplesPerTrace = binaryHeader.samplesPerTrace;
			int micro = binaryHeader.sampleIntervalMicroseconds;
			if( ( samplesPerTrace == 0 || micro == 0 ) && length >= Segy_FileHeader.FILE_HEADER_BYTES + Segy_FileHeader.TRACE_HEADER_BYTES )
			{
				byte[] trace = new byte[Segy_FileHeader.TRACE_HEADER_BYTES];
				file.readFully( trace );
				ByteBuffer b = ByteBuffer.wrap( trace ).order( binaryHeader.byteOrder );
				if( samplesPerTrace == 0 ) samplesPerTrace = b.getShort( Segy_FileHeader.TRACE_POS_SAMPLE_COUNT ) & 0xFFFF;
				if( micro == 0 ) micro = b.getShort( Segy_FileHeader.TRACE_POS_SAMPLE_INTERVAL ) & 0xFFFF;
			}
			if( samplesPerTrace <= 0 ) return;
			sampleInterval = micro / 1000.0f;
			bytesPerTrace = Segy_FileHeader.TRACE_HEADER_BYTES + samplesPerTrace * binaryHeader.bytesPerSample();
			traceCount = ( length - Segy_FileHeader.FILE_HEADER_BYTES ) / bytesPerTrace;
			fileOK = true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	public boolean isFileOK(){ return fileOK; }
	public String fileName(){ return fileName; }
	public long traceCount(){ return traceCount; }
	public int bytesPerTrace(){ return bytesPerTrace; }
	public int samplesPerTrace(){ return samplesPerTrace; }
	/** ms */
	public float sampleInterval(){ return sampleInterval; }
	public Segy_FileHeader binaryHeader(){ return binaryHeader; }

	/** the 400 bytes of the binary header (a copy) */
	public byte[] headerBytes(){ return binaryHeader.bytes.clone(); }

	/** the 3200 bytes of the text header as in the file (a copy) */
	public byte[] ebcdicBytes(){ return ebcdic.clone(); }

	public void setSegyDictionary( Segy_Dictionary d ){ dictionary = d; }

	//--------------------------------------------------------------------------
	// adds a trace to the ensemble for each of the first count trace numbers
	// (0-based) that lies in the file; others are skipped. readHeaders: fill
	// the headers through the dictionary (its entries are added to the
	// ensemble dictionary); readSamples: read the samples. Every trace gets
	// the file's sample interval and its delay time (bytes 109-110) as the
	// time of its first sample.
	//--------------------------------------------------------------------------
	public void populateEnsemble( Ensemble ensemble, long[] traceNumbers, int count, boolean readHeaders, boolean readSamples )
	{
		if( !fileOK ) return;
		boolean headers = readHeaders && dictionary != null;
		if( headers ) dictionary.prepareSeismicHeaderDictionary( ensemble.dictionary() );
		int n = Math.min( count, traceNumbers.length );
		try( RandomAccessFile file = new RandomAccessFile( fileName, "r" ) )
		{
			ByteBuffer buffer = ByteBuffer.allocate( bytesPerTrace * Math.min( Math.max( n, 1 ), CHUNK_TRACES ) );
			buffer.order( binaryHeader.byteOrder );
			float[] samples = new float[samplesPerTrace];
			int i = 0;
			while( i < n )
			{
				long first = traceNumbers[i];
				if( first < 0 || first >= traceCount )
				{
					i++;
					continue;
				}
				// a run of consecutive trace numbers is read at once
				int run = 1;
				while( i + run < n && run < CHUNK_TRACES && traceNumbers[i + run] == first + run && first + run < traceCount ) run++;
				file.seek( Segy_FileHeader.FILE_HEADER_BYTES + first * bytesPerTrace );
				file.readFully( buffer.array(), 0, run * bytesPerTrace );
				for( int r = 0; r < run; r++ )
				{
					int offset = r * bytesPerTrace;
					EnsembleTrace trace = ensemble.addTrace();
					if( headers ) dictionary.fillTraceHeader( buffer, offset, trace.header() );
					fillData( buffer, offset, trace.data(), readSamples, samples );
				}
				i += run;
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// reads the samples of the ensemble's traces of this file: those whose
	// value of the ensemble's first sort entry is fileId, at the trace number
	// of the second sort entry (see ISeismicFile)
	//--------------------------------------------------------------------------
	@Override
	public void populateEnsembleWithData( Ensemble ensemble, int fileId )
	{
		if( !fileOK || !readData || !k ) return;
		int fileEntry = ensemble.primarySortEntry();
		int traceEntry = ensemble.secondarySortEntry();
		if( fileEntry < 0 || traceEntry < 0 ) return;
		try( RandomAccessFile file = new RandomAccessFile( fileName, "r" ) )
		{
			ByteBuffer buffer = ByteBuffer.allocate( bytesPerTrace );
			buffer.order( binaryHeader.byteOrder );
			float[] samples = new float[samplesPerTrace];
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				Column_Abstract header = trace.header();
				if( header.getLong( fileEntry ) != fileId ) continue;
				long number = header.getLong( traceEntry );
				if( number < 0 || number >= traceCount ) continue;
				file.seek( Segy_FileHeader.FILE_HEADER_BYTES + number * bytesPerTrace );
				file.readFully( buffer.array(), 0, bytesPerTrace );
				fillData( buffer, 0, trace.data(), true, samples );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	protected void fillData( ByteBuffer buffer, int offset, FloatArrayWrapper data, boolean readSamples, float[] samples )
	{
		if( readSamples )
		{
			Segy_FileHeader.readSamples( buffer, offset + Segy_FileHeader.TRACE_HEADER_BYTES, binaryHeader.formatCode, samples, samplesPerTrace );
			data.insertArray( samples, samplesPerTrace );
		}
		data.setSampleInterval( sampleInterval );
		data.setFirstSampleCoord( buffer.getShort( offset + Segy_FileHeader.TRACE_POS_DELAY ) );
	}
}

package com.SoldeBex.Seismic;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// A project's compressed trace file, as ProjectCreator creates it and the
// imports append to it (big-endian):
//   100-byte header: int 420024, int version (1000), float sample interval
//   (ms), int block size (samples), int blocks per trace;
//   then per trace: float 0, and per block a float scale followed by one
//   byte per sample, byte = (int)(scale * sample), scale = 125 / block max.
//------------------------------------------------------------------------------
public class CompressedSeismicFile implements ISeismicFile
{
	public static final int MAGIC = 420024;
	public static final int HEADER_BYTES = 100;

	protected String fileName = null;
	protected boolean fileOK = false;
	protected float sampleInterval = 0.0f;
	protected int blockSize = 0;
	protected int blockCount = 0;
	protected long traceCount = 0;

	//--------------------------------------------------------------------------
	// reads the header of the file; isFileOK tells whether it is one
	//--------------------------------------------------------------------------
	public void setFileName( String name )
	{
		fileName = name;
		fileOK = false;
		sampleInterval = 0.0f;
		blockSize = 0;
		blockCount = 0;
		traceCount = 0;
		if( name == null || !new File( name ).isFile() ) return;
		try( RandomAccessFile file = new RandomAccessFile( name, "r" ) )
		{
			if( file.length() < HEADER_BYTES ) return;
			byte[] header = new byte[HEADER_BYTES];
			file.readFully( header );
			ByteBuffer b = ByteBuffer.wrap( header );
			if( b.getInt( 0 ) != MAGIC ) return;
			sampleInterval = b.getFloat( 8 );
			blockSize = b.getInt( 12 );
			blockCount = b.getInt( 16 );
			if( blockSize <= 0 || blockCount <= 0 ) return;
			traceCount = ( file.length() - HEADER_BYTES ) / bytesPerTrace();
			fileOK = true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	public boolean isFileOK(){ return fileOK; }
	@Override
	public int samplesPerTrace(){ return blockSize * blockCount; }
	/** ms */
	public float sampleInterval(){ return sampleInterval; }
	protected long traceCount(){ return traceCount; }
	protected int bytesPerTrace(){ return 4 + ( 4 + blockSize ) * blockCount; }

	//--------------------------------------------------------------------------
	// decodes the samples of the ensemble's traces in this file (see
	// ISeismicFile); the first sample is at time 0
	//--------------------------------------------------------------------------
	@Override
	public void populateEnsembleWithData( Ensemble ensemble, int fileId )
	{
		if( !fileOK ) return;
		int fileEntry = ensemble.primarySortEntry();
		int traceEntry = ensemble.secondarySortEntry();
		if( fileEntry < 0 || traceEntry < 0 ) return;
		int bytes = bytesPerTrace();
		int n = samplesPerTrace();
		try( RandomAccessFile file = new RandomAccessFile( fileName, "r" ) )
		{
			ByteBuffer buffer = ByteBuffer.allocate( bytes );
			float[] samples = new float[n];
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				if( trace.header().getLong( fileEntry ) != fileId ) continue;
				decodeTrace( file, buffer, samples, trace.header().getLong( traceEntry ), trace );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// Decodes the samples of every trace of the ensemble whose number in this
	// file is in the header entry; a project's file holds its traces in the
	// order of its trace-table rows, so the entry may be the row entry.
	//--------------------------------------------------------------------------
	public void readTraces( Ensemble ensemble, int traceEntry )
	{
		if( !fileOK || traceEntry < 0 ) return;
		try( RandomAccessFile file = new RandomAccessFile( fileName, "r" ) )
		{
			ByteBuffer buffer = ByteBuffer.allocate( bytesPerTrace() );
			float[] samples = new float[samplesPerTrace()];
			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				decodeTrace( file, buffer, samples, trace.header().getLong( traceEntry ), trace );
			}
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// trace number of the file -> the trace's samples (nothing when the file
	// has no such trace)
	//--------------------------------------------------------------------------
	protected void decodeTrace( RandomAccessFile file, ByteBuffer buffer, float[] samples, long number, EnsembleTrace trace ) throws java.io.IOException
	{
		if( number < 0 || number >= traceCount ) return;
		int bytes = bytesPerTrace();
		file.seek( HEADER_BYTES + number * bytes );
		file.readFully( buffer.array(), 0, bytes );
		int pos = 4;
		for( int block = 0; block < blockCount; block++ )
		{
			float scale = buffer.getFloat( pos );
			pos += 4;
			for( int s = 0; s < blockSize; s++ )
			{
				samples[block * blockSize + s] = scale != 0.0f ? buffer.get( pos ) / scale : 0.0f;
				pos++;
			}
		}
		FloatArrayWrapper data = trace.data();
		data.insertArray( samples, samples.length );
		data.setSampleInterval( sampleInterval );
		data.setFirstSampleCoord( 0.0f );
	}
}

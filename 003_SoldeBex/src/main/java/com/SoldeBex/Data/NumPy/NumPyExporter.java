package com.SoldeBex.Data.NumPy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Writes blocks of traces as NumPy files (.npy format version 1.0), one file
// a block, into a folder: prep() starts a block, add() adds a trace as a row
// (shot, channel, offset, delay in samples, then the samples), finish() writes
// the block as a little-endian float32 array of shape (traces, 4 + samples).
//------------------------------------------------------------------------------
public class NumPyExporter
{
	/** values in front of the samples of each row */
	public static final int HEADER_VALUES = 4;

	protected static final byte[] MAGIC = { (byte) 0x93, 'N', 'U', 'M', 'P', 'Y' };
	protected static final int ALIGNMENT = 64;

	protected String directory;
	protected int shot;
	protected int block;
	protected int sampleCount;
	protected ArrayList<float[]> rows = new ArrayList<float[]>();

	//--------------------------------------------------------------------------
	public NumPyExporter( String directory )
	{
		this.directory = directory;
		new File( directory ).mkdirs();
	}

	//--------------------------------------------------------------------------
	// Starts a block of the shot; block is the value the traces of the block
	// share, sampleCount the samples of each row.
	//--------------------------------------------------------------------------
	public void prep( int shot, int block, int sampleCount )
	{
		this.shot = shot;
		this.block = block;
		this.sampleCount = Math.max( 0, sampleCount );
		rows.clear();
	}

	//--------------------------------------------------------------------------
	// A row of the block; samples past the block's sample count are left out,
	// missing ones are 0.
	//--------------------------------------------------------------------------
	public void add( int channel, float delaySamples, float offset, float[] samples )
	{
		float[] row = new float[HEADER_VALUES + sampleCount];
		row[0] = shot;
		row[1] = channel;
		row[2] = offset;
		row[3] = delaySamples;
		if( samples != null ) System.arraycopy( samples, 0, row, HEADER_VALUES, Math.min( samples.length, sampleCount ) );
		rows.add( row );
	}

	//--------------------------------------------------------------------------
	// the file of the current block
	//--------------------------------------------------------------------------
	protected String fileName()
	{
		return new File( directory, shot + "_" + block + ".npy" ).getPath();
	}

	//--------------------------------------------------------------------------
	// Writes the block (nothing when it has no rows) and starts an empty one.
	//--------------------------------------------------------------------------
	public void finish()
	{
		try
		{
			if( rows.isEmpty() ) return;
			write( fileName() );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		finally
		{
			rows.clear();
		}
	}

	//--------------------------------------------------------------------------
	protected void write( String path ) throws IOException
	{
		int columns = HEADER_VALUES + sampleCount;
		byte[] header = header( rows.size(), columns );
		ByteBuffer data = ByteBuffer.allocate( header.length + 4 * rows.size() * columns ).order( ByteOrder.LITTLE_ENDIAN );
		data.put( header );
		for( float[] row : rows )
		{
			for( float v : row ) data.putFloat( v );
		}
		data.flip();
		try( FileOutputStream out = new FileOutputStream( path ); FileChannel channel = out.getChannel() )
		{
			while( data.hasRemaining() ) channel.write( data );
		}
	}

	//--------------------------------------------------------------------------
	// magic, version 1.0, header length (2 bytes, little-endian), and the
	// header dictionary padded with spaces and ended by a newline so that the
	// whole is a multiple of 64 bytes
	//--------------------------------------------------------------------------
	protected static byte[] header( int rowCount, int columnCount )
	{
		String dictionary = "{'descr': '<f4', 'fortran_order': False, 'shape': (" + rowCount + ", " + columnCount + "), }";
		int fixed = MAGIC.length + 2 + 2;
		int total = fixed + dictionary.length() + 1;
		int padded = ( ( total + ALIGNMENT - 1 ) / ALIGNMENT ) * ALIGNMENT;
		StringBuilder text = new StringBuilder( dictionary );
		while( fixed + text.length() + 1 < padded ) text.append( ' ' );
		text.append( '\n' );
		byte[] dict = text.toString().getBytes( StandardCharsets.US_ASCII );

		ByteBuffer b = ByteBuffer.allocate( fixed + dict.length ).order( ByteOrder.LITTLE_ENDIAN );
		b.put( MAGIC );
		b.put( (byte) 1 );
		b.put( (byte) 0 );
		b.putShort( (short) dict.length );
		b.put( dict );
		return b.array();
	}
}

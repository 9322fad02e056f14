package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//------------------------------------------------------------------------------
// Reusable byte buffers for file IO, one per slot, grown as needed.
//------------------------------------------------------------------------------
public class ByteBuffer_Shared
{
	protected static final ByteBuffer[] buffers = new ByteBuffer[4];

	//--------------------------------------------------------------------------
	// the buffer of a slot, cleared, big-endian, its limit at size bytes
	//--------------------------------------------------------------------------
	public static synchronized ByteBuffer buffer( int slot, int size )
	{
		ByteBuffer b = buffers[slot];
		if( b == null || b.capacity() < size )
		{
			b = ByteBuffer.allocate( Math.max( size, 1024 ) );
			buffers[slot] = b;
		}
		b.clear();
		b.order( ByteOrder.BIG_ENDIAN );
		b.limit( size );
		return b;
	}
}

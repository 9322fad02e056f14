/*
 * Reads a binary file of fixed-size records in order, in chunks of up to 50,000 records, into one
 * reusable ByteBuffer. The constructor opens the file, derives the record count, sizes the buffer
 * and rewinds. Callers then loop while hasMoreData() returns true: each call loads the next chunk
 * and sets numberOfRowsInChunk, and the caller reads those rows from buffer() before the next call
 * overwrites them. reset rewinds to the start and close releases the file; failures are recorded
 * with ExceptionMonitor and rethrown.
 */
package com.SoldeBex.Shared;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class BinaryFileChunkScanner
{
    protected String filePath = "";

    protected RandomAccessFile file;
    protected long fileLength;
    protected int bytesPerRow = 1;

    /**
     * Counts whole records only, so a trailing partial record is never read.
     */
    protected int rowCount;
    /**
     * Fixed at 50,000, with no setter; it sets both the buffer size and the largest chunk.
     */
    protected int rowsPerChunk = 50000;

    protected int chunkBytes;
    protected ByteBuffer chunkBuffer;
    /**
     * Public and writable, so outside changes shift where hasMoreData believes it is in the file.
     */
    public int rowsRead = 0;
    public int chunkRows = 0;

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public BinaryFileChunkScanner( String path, int bytesPerRecord ) throws Exception
    {
        // Read before opening the file and used only at the end to decide whether the shared
        // counter moves by one.
        String[] names = GenericObjectListener.getDefaultNames();
        try
        {
            filePath = path;
            file = new RandomAccessFile( filePath, "" );
            fileLength = file.length();

            bytesPerRow = bytesPerRecord;
            // Example: a 1,000,000-byte file with 240-byte records gives 4,166 rows, and the last
            // 160 bytes are ignored.
            rowCount = (int)(fileLength / bytesPerRow);

            // Allocated once at full chunk size; with 240-byte records that is 12,000,000 bytes,
            // even for a small file.
            chunkBytes = rowsPerChunk * bytesPerRow;
            chunkBuffer = ByteBuffer.allocate( chunkBytes );

            // Rewinds to byte 0 and zeroes rowsRead, so the first hasMoreData call starts at the
            // first record.
            reset();
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
            throw e;
        }
        if( names == null )
        {
            int count = ExceptionMonitor.getCurrentCount();
            count++;
            ExceptionMonitor.setCounter( count );
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public ByteBuffer buffer()
    {
        return chunkBuffer;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public int numberOfRowsInChunk()
    {
        return chunkRows;
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public boolean hasMoreData() throws Exception
    {
        try
        {
            if( rowsRead >= rowCount )
                return false;

            // Example: 120,000 rows yield chunks of 50,000, 50,000 and 20,000 rows, and the fourth
            // call returns false.
            int remainingRows = rowCount - rowsRead;
            chunkRows = rowsPerChunk;
            chunkRows = Math.min( chunkRows, remainingRows );

            // This local shadows the field, so only the bytes of the current chunk are requested,
            // not the full buffer size.
            int chunkBytes = chunkRows * bytesPerRow;
            // Data lands at the start of the backing array; the ByteBuffer's position and limit
            // are left as they are, so callers rely on numberOfRowsInChunk to know how many bytes
            // belong to this chunk.
            file.read( chunkBuffer.array(), 0, chunkBytes );

            // Advances by the rows requested; the file pointer has moved past the bytes just read,
            // so the next call continues from there.
            rowsRead += chunkRows;
            return true;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
            throw e;
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void reset() throws Exception
    {
        try
        {
            file.seek( 0L );
            // chunkRows keeps its last value until the next hasMoreData call.
            rowsRead = 0;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
            throw e;
        }
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void close() throws Exception
    {
        try
        {
            file.close();
        }
        catch( Exception e )
        {
            ExceptionMonitor.add( e );
            throw e;
        }
    }
}

/*
 * Walks a Segy file as a sequence of ensembles, where each ensemble is the longest run of
 * consecutive traces whose chosen header word holds the same integer. Callers set the file with
 * setSegy and the splitting header with setHeader, both of which rewind. They then loop on
 * hasMoreEnsembles and nextEnsemble; reset rewinds to the first trace. traceIndex records the last
 * trace placed in an ensemble, ensembleIndex counts the ensembles returned, and readyForNext marks
 * that nothing has been read since the last rewind.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
/** SegyReadSegment iterates segment by segment through a segy file.  */
//------------------------------------------------------------------------------
public class SegyReadSegment
{
    /**
     * True only between a rewind and the first nextEnsemble call, so hasMoreEnsembles can report
     * data before traceIndex points at a real trace.
     */
    protected boolean readyForNext = true;
    protected Segy segyFile = null;
    /**
     * Starts at the -9999 sentinel; nextEnsemble treats any negative value as "nothing read yet".
     */
    protected int ensembleIndex = defaultIndex;
    protected int traceIndex = defaultIndex;
    protected int headerIndex = defaultIndex;
    /**
     * Header value shared by the ensemble being built, taken from its first trace.
     */
    protected int headerValue = defaultIndex;
    protected DataType headerType = defaultDataType;
    protected DataType sampleType = defaultDataType;
    /**
     *
     * @return Ensemble
     * @throws Exception when no more ensembles remain
     */
    public Ensemble nextEnsemble() throws Exception{
    try{
        try{
    Ensemble ret = null;
        if(hasMoreEnsembles() == false){
          // This exception is also logged by the outer catch before it reaches the caller.
          throw new Exception(exceptionMessage);
           }
        // the next run of traces whose segment header keeps one value
        ret = new Ensemble();
        readyForNext = false;
        // Resumes after the last trace kept; after a rewind, traceIndex is negative, so reading
        // starts at trace 0.
        long next = (traceIndex < 0) ? 0 : traceIndex + 1;
        while(next < segyFile.traceCount()){
            // Appends exactly one trace, the one at index next, so ret grows by one on each pass.
            segyFile.populateEnsemble(ret, new long[]{ next }, 1, true, true);
            int last = ret.traceCount() - 1;
            // Reads the splitting header of the trace just added as an int from slot headerIndex.
            int value = ret.trace(last).header().getInt(headerIndex);
            // Example: with header values 5, 5, 7, the first pass sets headerValue to 5 and the
            // second matches. The third differs, so that trace is removed and the loop stops with
            // traceIndex 1, and the next call starts at trace 2.
            if(last == 0) headerValue = value;
            else if(value != headerValue){ ret.removeTrace(last); break; }
            // Advances only for kept traces, so a trace removed on a value change is read again as
            // the first trace of the next ensemble.
            traceIndex = (int) next++;
        }
        // The first ensemble after a rewind gets index 0, and each later one adds one.
        ensembleIndex = (ensembleIndex < 0) ? 0 : ensembleIndex + 1;
        return ret;
        }
        catch(Exception e){
            // passThrough returns its argument unchanged, so the exception reaches the outer catch
            // as is.
            throw passThrough(e);
        }
    }
    catch(Exception e){
        // Every failure, including the end-of-data exception, is recorded once with
        // ExceptionMonitor and then rethrown.
        ExceptionMonitor.add(e);
        throw e;
    }
    }
    //__________________________________________________________________________
    //__________________________________________________________________________
    //__________________________________________________________________________
    /**
     * Does the input file have any more ensembles?
     */
    public boolean hasMoreEnsembles()
    {
        try{
        // No file, a file that reports a problem, no traces, or no header chosen yet (headerIndex
        // still at the sentinel) all mean no ensembles.
        if(segyFile == null) return false;
        if(segyFile.isFileOK() == false) return false;
        if(segyFile.traceCount() < 1) return false;
        if(headerIndex < 0) return false;
// Right after a rewind, any file that passes the checks above holds at least one ensemble.
if(readyForNext){
            return true;
        }
// Otherwise more data remains while the last trace consumed is not the file's final trace.
if(traceIndex < (segyFile.traceCount() - 1)){
   return true;//there are more traces

        }
        }
catch(Exception e){
    // Errors raised by the Segy calls are recorded and reported as false rather than thrown.
    ExceptionMonitor.add(e);
}
        return false;
    }
    //__________________________________________________________________________
    //__________________________________________________________________________
    //__________________________________________________________________________
    /**
     * Resets the reading position of the input file.
     */
    public void reset()
    {
        // Leaves segyFile, headerIndex and headerValue alone; the next nextEnsemble sets
        // headerValue from its first trace anyway.
        readyForNext = true;
        ensembleIndex = defaultIndex;
        traceIndex = defaultIndex;
    }
    //__________________________________________________________________________
    //__________________________________________________________________________
    //__________________________________________________________________________
    /**
     * Sets the header used to split the input into segments.
     * @param _headerIndex int
     * @param _headerType DataType
     */
    public void setHeader(int _headerIndex, DataType _headerType)
    {
        try{
        headerIndex = _headerIndex;
        headerType = _headerType;
        // Clears the previous ensemble's value before rewinding, so nothing from the old header
        // carries over.
        headerValue = defaultIndex;
        reset();
        }
        catch(Exception e){
        ExceptionMonitor.add(e);
        }
    }
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void setSegy(Segy segy_)
    {
        try{
        segyFile = segy_;
        // Rewinds so reading starts at the new file's first trace; null is accepted and makes
        // hasMoreEnsembles return false.
        reset();
        }
        catch(Exception e){
        ExceptionMonitor.add(e);
        }
    }
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public Segy segy()
    {
        return segyFile;
    }



private static Exception passThrough(Exception e){
    return e;
}

/**
 * Sentinel meaning "not set", shared by the index fields and headerValue.
 */
private static final int defaultIndex = -9999;
private static final DataType defaultDataType = DataType.Int;
private static final String exceptionMessage;

// decoded once at class load
static{
    // Each character is XORed with 99 combined with one of seven masks, chosen by its index mod 7,
    // and the result is interned.
    char[] chars = "".toCharArray();
    for(int i = 0; i < chars.length; i++){
        int mask;
        switch(i % 7){
            case 0: mask = 41; break;
            case 1: mask = 100; break;
            case 2: mask = 84; break;
            case 3: mask = 91; break;
            case 4: mask = 102; break;
            case 5: mask = 107; break;
            default: mask = 3; break;
        }
        chars[i] = (char)(chars[i] ^ (99 ^ mask));
    }
    exceptionMessage = new String(chars).intern();
}

}

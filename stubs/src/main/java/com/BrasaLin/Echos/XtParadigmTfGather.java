package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the traces of a
// trace file as a gather, their headers by position and their samples. The
// file is opened when it is not. The 002 part calls the same members
// getHeaderPosition, getInt, getFloat and getDouble.
//------------------------------------------------------------------------------
public class XtParadigmTfGather
{
	private final XtParadigmTraceFile file;

	public XtParadigmTfGather( XtParadigmTraceFile file ) throws Exception
	{
		this.file = file;
		if( file.getOpenState() == 0 && !file.open() ) throw new Exception( file.getReadError() );
	}

	// the position of the named header; -1 when the traces have none
	public int findHeader( String name ){ return file.headerNames.indexOf( name ); }
	public int getHeaderPosition( String name ){ return findHeader( name ); }

	// the type of the named header; null when the traces have none
	public XtType getHeaderType( String name )
	{
		int i = findHeader( name );
		return i < 0 ? null : file.headerTypes.get( i );
	}

	public int getTraceCount(){ return (int) file.getTraceCount(); }
	public int getSampleCount(){ return file.getSampleCount(); }
	public double getSampleInterval(){ return file.getSampleInterval(); }

	public int getIntHeader( int trace, int position ){ return (int) Math.round( file.headerValues.get( trace )[position] ); }
	public int getInt( int trace, int position ){ return getIntHeader( trace, position ); }
	public float getFloatHeader( int trace, int position ){ return (float) file.headerValues.get( trace )[position]; }
	public float getFloat( int trace, int position ){ return getFloatHeader( trace, position ); }
	public double getDoubleHeader( int trace, int position ){ return file.headerValues.get( trace )[position]; }
	public double getDouble( int trace, int position ){ return getDoubleHeader( trace, position ); }

	// up to count samples of the trace into the buffer
	public void readSamples( int trace, FloatArrayHandle buffer, int count )
	{
		float[] values = file.samples.get( trace );
		int n = Math.min( Math.min( count, values.length ), buffer.values.length );
		System.arraycopy( values, 0, buffer.values, 0, n );
	}
}

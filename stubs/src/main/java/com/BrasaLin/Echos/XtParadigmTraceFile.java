package com.BrasaLin.Echos;

import java.io.File;
import java.util.ArrayList;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the trace file
// of a file record. The stand-in reads a local text file in the survey folder
// (see XtParadigmSurvey), tab-separated, one item per line:
//   samples TAB <samples per trace>
//   interval TAB <sample interval, ms>
//   header TAB <name> TAB int|float|double      one per trace header, in order
//   trace TAB <header values...> TAB <samples...>  one per trace: a value for
//                                                each header, then the samples
// Blank lines and lines starting with '#' are skipped. The file is read when
// first asked about; it must be opened (open()) before traces are read. The
// format names set on it are kept; the stand-in reads its one layout.
// The 002 part calls the same members getStatus, getPath, lookup and select.
//------------------------------------------------------------------------------
public class XtParadigmTraceFile
{
	private final File file;
	private boolean read = false;
	private boolean open = false;
	private String readError = "";
	private int sampleCount = 0;
	private double sampleInterval = 0.0;
	private String format = "";
	private String dataFormat = "";
	final ArrayList<String> headerNames = new ArrayList<String>();
	final ArrayList<XtType> headerTypes = new ArrayList<XtType>();
	final ArrayList<double[]> headerValues = new ArrayList<double[]>();
	final ArrayList<float[]> samples = new ArrayList<float[]>();

	public XtParadigmTraceFile( XtParadigmFileRec record )
	{
		file = record.traceFile();
	}

	public String getFileName(){ return file.getPath(); }
	public String getPath(){ return getFileName(); }

	public int getSampleCount(){ read(); return sampleCount; }
	public double getSampleInterval(){ read(); return sampleInterval; }
	public long getTraceCount(){ read(); return samples.size(); }

	// 0 = closed
	public int getOpenState(){ return open ? 1 : 0; }
	public int getStatus(){ return getOpenState(); }

	public boolean open()
	{
		open = read();
		return open;
	}

	String getReadError(){ read(); return readError; }

	public void setFormat( String name ){ format = name == null ? "" : name; }
	public void lookup( String name ){ setFormat( name ); }
	public void setDataFormat( String name ){ dataFormat = name == null ? "" : name; }
	public void select( String name ){ setDataFormat( name ); }

	//--------------------------------------------------------------------------
	// Reads the trace at the index: up to count samples into the buffer from
	// the offset on, and its headers into the header. False when the file is
	// not open or there is no such trace.
	//--------------------------------------------------------------------------
	public boolean readTrace( FloatArrayHandle buffer, int count, int offset, XtTraceHeader header, long index )
	{
		if( !open || index < 0 || index >= samples.size() ) return false;
		float[] trace = samples.get( (int) index );
		int n = Math.min( Math.min( count, trace.length ), buffer.values.length - offset );
		if( n > 0 ) System.arraycopy( trace, 0, buffer.values, offset, n );
		if( header != null ) header.values = headerValues.get( (int) index ).clone();
		return true;
	}

	//--------------------------------------------------------------------------
	private boolean read()
	{
		if( read ) return readError.isEmpty();
		read = true;
		try
		{
			if( !file.isFile() ) throw new Exception( "no trace file " + file.getPath() );
			for( String[] f : XtLocalFiles.readFields( file, 2 ) )
			{
				switch( f[0] )
				{
					case "samples":
						sampleCount = (int) XtLocalFiles.parseLong( f[1], file );
						break;
					case "interval":
						sampleInterval = XtLocalFiles.parseDouble( f[1], file );
						break;
					case "header":
						XtType type = f.length > 2 ? XtType.fromName( f[2] ) : null;
						if( type == null ) throw new Exception( file.getPath() + ": header " + f[1] + " has no type int, float or double" );
						headerNames.add( f[1] );
						headerTypes.add( type );
						break;
					case "trace":
						int h = headerNames.size();
						if( f.length != 1 + h + sampleCount )
						{
							throw new Exception( file.getPath() + ": trace " + samples.size() + " has " + ( f.length - 1 ) + " values, " + ( h + sampleCount ) + " expected" );
						}
						double[] values = new double[h];
						for( int i = 0; i < h; i++ ) values[i] = XtLocalFiles.parseDouble( f[1 + i], file );
						float[] trace = new float[sampleCount];
						for( int i = 0; i < sampleCount; i++ ) trace[i] = (float) XtLocalFiles.parseDouble( f[1 + h + i], file );
						headerValues.add( values );
						samples.add( trace );
						break;
					default:
						throw new Exception( file.getPath() + ": unknown item " + f[0] );
				}
			}
		}
		catch( Exception e )
		{
			readError = e.getMessage();
			headerNames.clear();
			headerTypes.clear();
			headerValues.clear();
			samples.clear();
			sampleCount = 0;
		}
		return readError.isEmpty();
	}
}

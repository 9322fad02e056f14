package com.BrasaLin.Action;

import java.io.File;
import java.util.ArrayList;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

// Small projects, SEG-Y files and a monitor for the action tests. The hidden
// strings are "" at run time: the project's metadata and trace folders are
// the project folder itself, and the shot and receiver tables share the one
// file ".table", so a project made here has one station table for both.
public class TestProjects
{
	// a table of the named columns
	public static Table_Memory table( String name, String[] columns, DataType[] types )
	{
		Table_Memory t = new Table_Memory();
		t.setName( name );
		for( int c = 0; c < columns.length; c++ ) t.column_append( columns[c], types[c] );
		return t;
	}

	public static int addRow( Table_Memory t, double... values )
	{
		int r = t.row_increment();
		for( int c = 0; c < values.length; c++ ) t.putDouble( r, c, values[c] );
		return r;
	}

	// a project folder: the station table (shots = receivers) and the trace table
	public static File project( File root, String name, Table_Memory stations, Table_Memory traces ) throws Exception
	{
		File folder = new File( root, name );
		folder.mkdirs();
		stations.setName( "" );
		stations.saveToPath( folder.getPath() );
		TraceTable_Huge huge = new TraceTable_Huge( folder.getPath(), "traces", traces, 6 );
		huge.appendTable( traces );
		huge.finishedAppending( null );
		return folder;
	}

	// a SEG-Y file of traces with the given FFIDs (channel = index in the shot)
	public static File segy( File folder, String name, int[] ffids, int samples, Segy_Dictionary d ) throws Exception
	{
		Ensemble e = new Ensemble();
		d.prepareSeismicHeaderDictionary( e.dictionary() );
		EnsembleHeaderDictionary h = e.dictionary();
		for( int t = 0; t < ffids.length; t++ )
		{
			EnsembleTrace trace = e.addTrace();
			trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.FFID ), ffids[t] );
			trace.header().putInt( h.getEntryIndex( Segy_Dictionary.GROUP_SEGY, Segy_Dictionary.CHANNEL ), t + 1 );
			trace.header().putDouble( h.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X ), 25.0 * t );
			trace.data().insertArray( samples( t, samples ), samples );
			trace.data().setSampleInterval( 2.0f );
		}
		File f = new File( folder, name );
		Segy_Exporter x = new Segy_Exporter();
		x.fileName = f.getPath();
		x.dictionary = d;
		x.prepareFile();
		x.appendEnsemble( e, false );
		x.close();
		return f;
	}

	public static float[] samples( int trace, int n )
	{
		float[] a = new float[n];
		for( int i = 0; i < n; i++ ) a[i] = (float) ( 100.0 * Math.sin( 0.3 * i + trace ) );
		return a;
	}

	// records what a job reports
	public static class Monitor implements IProgressMonitor
	{
		public final ArrayList<String> messages = new ArrayList<String>();
		public double maxPercent = 0.0;
		public double lastPercent = 0.0;

		@Override public void setMessage_Level1( String message ){ messages.add( message ); }
		@Override public void setMessage_Level2( String message ){}
		@Override public void setPercentDone( double percent ){ lastPercent = percent; maxPercent = Math.max( maxPercent, percent ); }
	}

	public static void delete( File f )
	{
		File[] children = f.listFiles();
		if( children != null ) for( File c : children ) delete( c );
		f.delete();
	}
}

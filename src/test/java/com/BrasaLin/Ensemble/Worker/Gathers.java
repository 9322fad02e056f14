package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

//------------------------------------------------------------------------------
// Gathers for the worker tests: a shot at (0, 0) and receivers along x, each
// trace with its samples (ms).
//------------------------------------------------------------------------------
public class Gathers
{
	public interface Samples
	{
		float at( int trace, double timeMs );
	}

	// a shot gather with receivers at the x given; samples every dtMs from 0
	public static Ensemble shot( double[] receiverX, int samples, float dtMs, Samples values )
	{
		Ensemble e = new Ensemble();
		EnsembleHeaderDictionary d = e.dictionary();
		int sx = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X, DataType.Double );
		int sy = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y, DataType.Double );
		int rx = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X, DataType.Double );
		int ry = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y, DataType.Double );
		for( int i = 0; i < receiverX.length; i++ )
		{
			EnsembleTrace t = e.addTrace();
			t.header().putDouble( sx, 0.0 );
			t.header().putDouble( sy, 0.0 );
			t.header().putDouble( rx, receiverX[i] );
			t.header().putDouble( ry, 0.0 );
			float[] a = new float[samples];
			for( int s = 0; s < samples; s++ ) a[s] = values.at( i, s * dtMs );
			t.data().insertArray( a, samples );
			t.data().setSampleInterval( dtMs );
			t.data().setFirstSampleCoord( 0.0f );
		}
		return e;
	}

	// n receivers every spacing from spacing on
	public static double[] line( int n, double spacing )
	{
		double[] x = new double[n];
		for( int i = 0; i < n; i++ ) x[i] = spacing * ( i + 1 );
		return x;
	}

	public static float sine( double hz, double timeMs )
	{
		return (float) Math.sin( 2.0 * Math.PI * hz * timeMs * 0.001 );
	}

	// a Ricker wavelet of the peak frequency, peaking at centreMs
	public static float ricker( double hz, double centreMs, double timeMs )
	{
		double a = Math.PI * hz * ( timeMs - centreMs ) * 0.001;
		return (float) ( ( 1.0 - 2.0 * a * a ) * Math.exp( -a * a ) );
	}

	// the first sample time of each trace, its shifts included
	public static float[] times( Ensemble e )
	{
		float[] t = new float[e.traceCount()];
		for( int i = 0; i < t.length; i++ ) t[i] = e.trace( i ).data().getFirstSampleCoord_WithShifts();
		return t;
	}

	// the amplitude of the frequency in the samples (Fourier sum over the samples given)
	public static double amplitude( float[] a, int from, int to, float dtMs, double hz )
	{
		double re = 0.0, im = 0.0;
		for( int i = from; i < to; i++ )
		{
			double phase = 2.0 * Math.PI * hz * i * dtMs * 0.001;
			re += a[i] * Math.cos( phase );
			im += a[i] * Math.sin( phase );
		}
		return 2.0 * Math.sqrt( re * re + im * im ) / ( to - from );
	}

	// an entry added to the gather with a value per trace
	public static int header( Ensemble e, String category, String name, DataType type, double... values )
	{
		int entry = e.dictionary().addEntry( category, name, type );
		for( int i = 0; i < e.traceCount(); i++ ) e.trace( i ).header().putDouble( entry, values[i % values.length] );
		return entry;
	}

	// runs the worker on the gather; it must succeed and hand the gather on
	public static void run( EnsembleWorker_Base worker, Ensemble e )
	{
		try
		{
			worker.performWork( e );
			if( !worker.success ) throw new AssertionError( "worker failed: " + worker.errorMessage );
			if( worker.output( 0 ) != e ) throw new AssertionError( "output 0 is not the gather" );
		}
		catch( Exception ex )
		{
			throw new AssertionError( ex );
		}
	}
}

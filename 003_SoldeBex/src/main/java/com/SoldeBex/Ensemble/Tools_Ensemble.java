package com.SoldeBex.Ensemble;

import java.util.Arrays;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// Operations on whole ensembles: geometry (offset, azimuth, inline and
// crossline), time shifts, trace flags, amplitude measures and header fills.
// Times are in ms, distances in the units of the coordinates, velocities in
// distance units per second. Geometry is read from and written to the
// entries named by EnsembleHeaderDictionary's constants.
//------------------------------------------------------------------------------
public class Tools_Ensemble
{
	/** the category of the trace attributes computed here */
	public static final String ATTRIBUTES = "ATTRIBUTES";
	/** attribute: the index of the first non-zero sample, and whether there is one (1) or not (0) */
	public static final String FIRST_VALID_SAMPLE = "FIRST_VALID_SAMPLE";
	public static final String VALID = "VALID";
	/** attribute: trace RMS in percent of the ensemble's median trace RMS */
	public static final String NOISE_LEVEL = "NOISE_LEVEL";
	/** the bin of the source-receiver midpoint (GEOMETRY category) */
	public static final String INLINE = "INLINE";
	public static final String CROSSLINE = "CROSSLINE";

	/** a window whose mean exceeds this fraction of its RMS is biased */
	protected static final double BIAS_RATIO = 0.25;
	/** two coordinates closer than this are one position */
	protected static final double SAME_POSITION = 1.0E-3;

	protected ArrayRenormalization renormalization = new ArrayRenormalization();

	//==========================================================================
	// Geometry
	//==========================================================================

	//--------------------------------------------------------------------------
	// Offset (source to receiver distance) and azimuth (degrees clockwise from
	// north, i.e. from +y towards +x, 0..360, of the receiver seen from the
	// source) of every trace, from the source and receiver x/y entries, into
	// the OFFSET and AZIMUTH entries (added when missing). False when the
	// ensemble lacks a coordinate entry.
	//--------------------------------------------------------------------------
	public static boolean computeAzimuthAndOffset( Ensemble ensemble )
	{
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X );
			int sy = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y );
			int rx = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X );
			int ry = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y );
			if( sx < 0 || sy < 0 || rx < 0 || ry < 0 ) return false;

			int offsetEntry = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET, DataType.Double );
			int azimuthEntry = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.AZIMUTH, DataType.Double );

			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				double dx = trace.header().getDouble( rx ) - trace.header().getDouble( sx );
				double dy = trace.header().getDouble( ry ) - trace.header().getDouble( sy );
				double azimuth = Math.toDegrees( Math.atan2( dx, dy ) );
				if( azimuth < 0.0 ) azimuth += 360.0;
				trace.header().putDouble( offsetEntry, Math.sqrt( dx * dx + dy * dy ) );
				trace.header().putDouble( azimuthEntry, azimuth );
			}
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}

	//--------------------------------------------------------------------------
	// The largest source to receiver distance of the ensemble: from the
	// coordinates when the ensemble has them, else from its OFFSET entry;
	// 0 when it has neither.
	//--------------------------------------------------------------------------
	public static double maximumOffset( Ensemble ensemble )
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X );
		int sy = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y );
		int rx = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X );
		int ry = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y );
		int offsetEntry = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		boolean coordinates = sx >= 0 && sy >= 0 && rx >= 0 && ry >= 0;

		double max = 0.0;
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			double offset = 0.0;
			if( coordinates )
			{
				double dx = trace.header().getDouble( rx ) - trace.header().getDouble( sx );
				double dy = trace.header().getDouble( ry ) - trace.header().getDouble( sy );
				offset = Math.sqrt( dx * dx + dy * dy );
			}
			else if( offsetEntry >= 0 ) offset = Math.abs( trace.header().getDouble( offsetEntry ) );
			max = Math.max( max, offset );
		}
		return max;
	}

	//--------------------------------------------------------------------------
	// >= 0 (the SOURCE_X entry) when all traces share one source position,
	// else -1
	//--------------------------------------------------------------------------
	public static int isShotEnsemble( Ensemble ensemble )
	{
		return commonPosition( ensemble, EnsembleHeaderDictionary.SOURCE_X, EnsembleHeaderDictionary.SOURCE_Y );
	}

	//--------------------------------------------------------------------------
	// >= 0 (the RECEIVER_X entry) when all traces share one receiver
	// position, else -1
	//--------------------------------------------------------------------------
	public static int isReceiverEnsemble( Ensemble ensemble )
	{
		return commonPosition( ensemble, EnsembleHeaderDictionary.RECEIVER_X, EnsembleHeaderDictionary.RECEIVER_Y );
	}

	protected static int commonPosition( Ensemble ensemble, String xName, String yName )
	{
		int x = ensemble.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, xName );
		int y = ensemble.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, yName );
		if( x < 0 || y < 0 || ensemble.traceCount() < 1 ) return -1;

		double x0 = ensemble.trace( 0 ).header().getDouble( x );
		double y0 = ensemble.trace( 0 ).header().getDouble( y );
		for( int i = 1; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			if( Math.abs( trace.header().getDouble( x ) - x0 ) > SAME_POSITION
				|| Math.abs( trace.header().getDouble( y ) - y0 ) > SAME_POSITION ) return -1;
		}
		return x;
	}

	//--------------------------------------------------------------------------
	// The inline and crossline of the bin of each trace's source-receiver
	// midpoint (or of the one position the ensemble has) into the INLINE and
	// CROSSLINE entries. False without a grid or coordinates.
	//--------------------------------------------------------------------------
	public static boolean computeInlineCrossline( Ensemble ensemble, Grid3D_Conversion grid )
	{
		try
		{
			if( grid == null ) return false;
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X );
			int sy = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y );
			int rx = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X );
			int ry = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y );
			boolean source = sx >= 0 && sy >= 0;
			boolean receiver = rx >= 0 && ry >= 0;
			if( !source && !receiver ) return false;

			int inline = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, INLINE, DataType.Int );
			int crossline = d.addEntry( EnsembleHeaderDictionary.GEOMETRY, CROSSLINE, DataType.Int );

			for( int i = 0; i < ensemble.traceCount(); i++ )
			{
				EnsembleTrace trace = ensemble.trace( i );
				double x, y;
				if( source && receiver )
				{
					x = 0.5 * ( trace.header().getDouble( sx ) + trace.header().getDouble( rx ) );
					y = 0.5 * ( trace.header().getDouble( sy ) + trace.header().getDouble( ry ) );
				}
				else if( source )
				{
					x = trace.header().getDouble( sx );
					y = trace.header().getDouble( sy );
				}
				else
				{
					x = trace.header().getDouble( rx );
					y = trace.header().getDouble( ry );
				}
				grid.setWorldLocation( x, y );
				trace.header().putInt( inline, grid.P );
				trace.header().putInt( crossline, grid.Q );
			}
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}

	//==========================================================================
	// Time shifts
	//==========================================================================

	//--------------------------------------------------------------------------
	// Moves each trace's first sample time by -1000 * |offset| / velocity ms
	// (+ when reversed), so that an event at offset / velocity lands at 0.
	// Offsets come from the OFFSET entry, computed first when it is missing.
	// False without offsets or with a zero velocity.
	//--------------------------------------------------------------------------
	public static boolean applyLinearMoveout( Ensemble ensemble, double velocity, boolean reverse )
	{
		return applyLinearMoveout( ensemble, velocity, reverse, false );
	}

	//--------------------------------------------------------------------------
	// as applyLinearMoveout, less the mean shift of the ensemble, so that the
	// traces keep their mean time
	//--------------------------------------------------------------------------
	public static boolean applyLinearMoveout_ZeroMean( Ensemble ensemble, double velocity, boolean reverse )
	{
		return applyLinearMoveout( ensemble, velocity, reverse, true );
	}

	protected static boolean applyLinearMoveout( Ensemble ensemble, double velocity, boolean reverse, boolean zeroMean )
	{
		try
		{
			if( velocity == 0.0 || Double.isNaN( velocity ) ) return false;
			int offsetEntry = ensemble.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
			if( offsetEntry < 0 )
			{
				if( !computeAzimuthAndOffset( ensemble ) ) return false;
				offsetEntry = ensemble.dictionary().getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
			}

			int n = ensemble.traceCount();
			double[] shifts = new double[n];
			double mean = 0.0;
			for( int i = 0; i < n; i++ )
			{
				shifts[i] = -1000.0 * Math.abs( ensemble.trace( i ).header().getDouble( offsetEntry ) ) / velocity;
				if( reverse ) shifts[i] = -shifts[i];
				mean += shifts[i];
			}
			if( n > 0 ) mean /= n;
			if( !zeroMean ) mean = 0.0;

			for( int i = 0; i < n; i++ ) ensemble.trace( i ).data().addShiftToFirstSampleCoord( (float) ( shifts[i] - mean ) );
			return true;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}

	//==========================================================================
	// Trace flags
	//==========================================================================

	//--------------------------------------------------------------------------
	// Flags (trace.masked) the traces whose header entry (category, name)
	// lies in [min, max]; flags are only ever set here, so several rules add
	// up. Nothing is flagged when the entry is missing.
	//--------------------------------------------------------------------------
	public static void flagTracesForInputEnsemble( Ensemble ensemble, String category, String name, double min, double max )
	{
		int entry = ensemble.dictionary().getEntryIndex( category, name );
		if( entry < 0 ) return;
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			double value = trace.header().getDouble( entry );
			if( value >= min && value <= max ) trace.masked = true;
		}
	}

	public static void clearFlagTracesForInputEnsemble( Ensemble ensemble )
	{
		for( int i = 0; i < ensemble.traceCount(); i++ ) ensemble.trace( i ).masked = false;
	}

	//--------------------------------------------------------------------------
	// true when the header value at the entry has any bit of mask set
	//--------------------------------------------------------------------------
	public static boolean getFlag( EnsembleTrace trace, int entry, int mask )
	{
		if( entry < 0 ) return false;
		return ( trace.header().getLong( entry ) & mask ) != 0;
	}

	//--------------------------------------------------------------------------
	// Kills (trace.dead) the traces without usable samples: no samples, all
	// zero, or any that is not a number. Returns the count killed.
	//--------------------------------------------------------------------------
	public static int killTraces( Ensemble ensemble )
	{
		int killed = 0;
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			FloatArrayWrapper data = trace.data();
			float[] a = data.array();
			boolean signal = false, finite = true;
			for( int s = 0; s < data.length(); s++ )
			{
				if( !Float.isFinite( a[s] ) ) { finite = false; break; }
				if( a[s] != 0.0f ) signal = true;
			}
			if( !signal || !finite )
			{
				trace.dead = true;
				killed++;
			}
		}
		return killed;
	}

	//==========================================================================
	// Amplitudes
	//==========================================================================

	//--------------------------------------------------------------------------
	// Finds each trace's DC bias: the mean of its samples in the first
	// windowMs. A trace whose bias exceeds BIAS_RATIO of the window's RMS is
	// flagged (trace.biased); with remove the bias is subtracted from all its
	// samples.
	//--------------------------------------------------------------------------
	public void computeDCBias( Ensemble ensemble, boolean remove, double windowMs )
	{
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			trace.biased = false;
			FloatArrayWrapper data = trace.data();
			int length = data.length();
			if( length == 0 ) continue;

			int n = windowSamples( data, windowMs );
			float[] a = data.array();
			double sum = 0.0, squares = 0.0;
			for( int s = 0; s < n; s++ )
			{
				sum += a[s];
				squares += (double) a[s] * a[s];
			}
			double mean = sum / n;
			double rms = Math.sqrt( squares / n );
			if( rms <= 0.0 ) continue;

			trace.biased = Math.abs( mean ) > BIAS_RATIO * rms;
			if( remove ) for( int s = 0; s < length; s++ ) a[s] -= (float) mean;
		}
	}

	//--------------------------------------------------------------------------
	// Noise level of each trace: its RMS in percent of the median trace RMS
	// of the ensemble. A level above maxLevel (noise) or below minLevel (no
	// signal) is out of range: flagNoisy sets trace.noisy to that, kill marks
	// such traces dead, storeLevel writes the level to (ATTRIBUTES,
	// NOISE_LEVEL). Returns the count out of range.
	//--------------------------------------------------------------------------
	public int computeNoiseLevel( Ensemble ensemble, boolean storeLevel, boolean flagNoisy, float maxLevel, float minLevel, boolean kill )
	{
		int n = ensemble.traceCount();
		double[] rms = new double[n];
		double[] live = new double[n];
		int liveCount = 0;
		for( int i = 0; i < n; i++ )
		{
			FloatArrayWrapper data = ensemble.trace( i ).data();
			float[] a = data.array();
			double squares = 0.0;
			for( int s = 0; s < data.length(); s++ ) squares += (double) a[s] * a[s];
			rms[i] = data.length() > 0 ? Math.sqrt( squares / data.length() ) : 0.0;
			if( rms[i] > 0.0 ) live[liveCount++] = rms[i];
		}
		if( liveCount == 0 ) return 0;
		Arrays.sort( live, 0, liveCount );
		double median = live[liveCount / 2];

		int entry = storeLevel ? ensemble.dictionary().addEntry( ATTRIBUTES, NOISE_LEVEL, DataType.Float ) : -1;
		int outside = 0;
		for( int i = 0; i < n; i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			double level = 100.0 * ( rms[i] / median );
			boolean out = level > maxLevel || level < minLevel;
			if( entry >= 0 ) trace.header().putFloat( entry, (float) level );
			if( flagNoisy ) trace.noisy = out;
			if( kill && out ) trace.dead = true;
			if( out ) outside++;
		}
		return outside;
	}

	//--------------------------------------------------------------------------
	// Energy of each trace: the largest mean square of its samples over any
	// window of windowMs, into (ATTRIBUTES, name)
	//--------------------------------------------------------------------------
	public static void computeEnergy( Ensemble ensemble, String name, float windowMs )
	{
		int entry = ensemble.dictionary().addEntry( ATTRIBUTES, name, DataType.Double );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			FloatArrayWrapper data = trace.data();
			double energy = 0.0;
			if( data.length() > 0 )
			{
				int n = windowSamples( data, windowMs );
				float[] a = data.array();
				double sum = 0.0;
				for( int s = 0; s < data.length(); s++ )
				{
					sum += (double) a[s] * a[s];
					if( s >= n ) sum -= (double) a[s - n] * a[s - n];
					if( s >= n - 1 ) energy = Math.max( energy, sum / n );
				}
			}
			trace.header().putDouble( entry, energy );
		}
	}

	//--------------------------------------------------------------------------
	// the largest sample magnitude of each trace into (ATTRIBUTES, name)
	//--------------------------------------------------------------------------
	public static void computeMaximumAmplitude( Ensemble ensemble, String name )
	{
		int entry = ensemble.dictionary().addEntry( ATTRIBUTES, name, DataType.Float );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			trace.header().putFloat( entry, trace.data().absoluteMax() );
		}
	}

	//--------------------------------------------------------------------------
	// the mean sample magnitude of each trace into (ATTRIBUTES, name)
	//--------------------------------------------------------------------------
	public static void computeAverageAmplitude( Ensemble ensemble, String name )
	{
		int entry = ensemble.dictionary().addEntry( ATTRIBUTES, name, DataType.Float );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			FloatArrayWrapper data = trace.data();
			float[] a = data.array();
			double sum = 0.0;
			for( int s = 0; s < data.length(); s++ ) sum += Math.abs( a[s] );
			trace.header().putFloat( entry, data.length() > 0 ? (float) ( sum / data.length() ) : 0.0f );
		}
	}

	//--------------------------------------------------------------------------
	// The first non-zero sample of each trace into (ATTRIBUTES,
	// FIRST_VALID_SAMPLE), and 1 into (ATTRIBUTES, VALID) when there is one
	// (0 and 0 when not).
	//--------------------------------------------------------------------------
	public static void findFirstValidSample( Ensemble ensemble )
	{
		int first = ensemble.dictionary().addEntry( ATTRIBUTES, FIRST_VALID_SAMPLE, DataType.Int );
		int valid = ensemble.dictionary().addEntry( ATTRIBUTES, VALID, DataType.Int );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			FloatArrayWrapper data = trace.data();
			float[] a = data.array();
			int index = -1;
			for( int s = 0; s < data.length() && index < 0; s++ ) if( a[s] != 0.0f && Float.isFinite( a[s] ) ) index = s;
			trace.header().putInt( first, Math.max( index, 0 ) );
			trace.header().putInt( valid, index >= 0 ? 1 : 0 );
		}
	}

	//==========================================================================
	// Header fills
	//==========================================================================

	//--------------------------------------------------------------------------
	// Sets the Int entry (category, name), added when missing, on the traces
	// from firstTrace on: value, value + increment, value + 2 increment...
	//--------------------------------------------------------------------------
	public static void setHeaderValue( Ensemble ensemble, String category, String name, int firstTrace, int value, int increment )
	{
		int entry = ensemble.dictionary().addEntry( category, name, DataType.Int );
		for( int i = Math.max( firstTrace, 0 ); i < ensemble.traceCount(); i++ )
			ensemble.trace( i ).header().putInt( entry, value + ( i - firstTrace ) * increment );
	}

	//--------------------------------------------------------------------------
	// as setHeaderValue, for a Long entry
	//--------------------------------------------------------------------------
	public static void setHeaderLong( Ensemble ensemble, String category, String name, int firstTrace, long value, long increment )
	{
		int entry = ensemble.dictionary().addEntry( category, name, DataType.Long );
		for( int i = Math.max( firstTrace, 0 ); i < ensemble.traceCount(); i++ )
			ensemble.trace( i ).header().putLong( entry, value + ( i - firstTrace ) * increment );
	}

	//--------------------------------------------------------------------------
	// sets the Float entry (category, name), added when missing, on all traces
	//--------------------------------------------------------------------------
	public static void setHeaderFloat( Ensemble ensemble, String category, String name, float value )
	{
		int entry = ensemble.dictionary().addEntry( category, name, DataType.Float );
		for( int i = 0; i < ensemble.traceCount(); i++ ) ensemble.trace( i ).header().putFloat( entry, value );
	}

	//--------------------------------------------------------------------------
	// an empty table of that name with a column per header entry of the
	// ensemble (the columns Table_Abstract.populateFromEnsemble fills)
	//--------------------------------------------------------------------------
	public static Table_Abstract createEmptyTable( Ensemble ensemble, String tableName )
	{
		Table_Memory table = new Table_Memory();
		table.setName( tableName );
		EnsembleHeaderDictionary d = ensemble.dictionary();
		for( int e = 0; e < d.entryCount(); e++ ) table.column_append( d.entryName( e ), d.entryType( e ) );
		return table;
	}

	//--------------------------------------------------------------------------
	// the samples in windowMs from the first, at least 1 and at most all
	//--------------------------------------------------------------------------
	protected static int windowSamples( FloatArrayWrapper data, double windowMs )
	{
		double dt = data.getSampleInterval();
		int n = dt > 0.0 ? (int) Math.round( windowMs / dt ) : data.length();
		return Math.max( 1, Math.min( n, data.length() ) );
	}
}

package com.BrasaLin.Ensemble;

import java.util.ArrayList;
import java.util.Arrays;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.PickType;

//------------------------------------------------------------------------------
// The pick rules of the picking workers. A pick is a time in ms (in the time of
// the trace's samples, its shifts included) kept per trace in the header entry
// (PICK_CATEGORY, pick name); NO_PICK (0) marks a trace without a pick. Only
// usable traces (traceOkay, with samples) are picked; the others get NO_PICK.
// What a pick looks for (PickType): NoEvent the first break, where the trace's
// magnitude first reaches the level; Peak the first maximum whose amplitude
// reaches the level; Trough the first such minimum (sign reversed).
// A range (addRange) is a search window per trace: a centre time and a
// half-width, kept in (RANGE_CATEGORY, name) and (RANGE_CATEGORY, name +
// LIMIT_SUFFIX).
//------------------------------------------------------------------------------
public class EnsembleOps
{
	public static final String PICK_CATEGORY = "PICKS";
	public static final String RANGE_CATEGORY = "RANGES";
	public static final String SUSPICIOUS_SUFFIX = "_SUSPICIOUS";
	public static final String SECONDARY_SUFFIX = "_SECONDARY";
	public static final String LIMIT_SUFFIX = "_LIMIT";
	/** the pick that applyPick writes */
	public static final String FIRST_BREAK = "FIRST_BREAK";
	public static final float NO_PICK = 0.0f;

	/** the neighbours on each side that judge a pick (pickSuspicious) */
	protected static final int NEIGHBOURS = 2;

	//==========================================================================
	// Picking
	//==========================================================================

	//--------------------------------------------------------------------------
	// First breaks: the time where each trace's magnitude first reaches
	// fraction of its largest magnitude, searched from firstSample on. With
	// suspicious, picks that stray more than maxDifference ms from their
	// neighbours are flagged (pickSuspicious).
	//--------------------------------------------------------------------------
	public static void pickThreshold( Ensemble ensemble, String pick, float fraction, boolean suspicious, int firstSample, float maxDifference )
	{
		int entry = pickEntry( ensemble, pick );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			float time = NO_PICK;
			if( usable( trace ) )
			{
				FloatArrayWrapper data = trace.data();
				int from = Math.max( 0, firstSample );
				double level = fraction * magnitude( data.array(), from, data.length() );
				double index = eventIndex( data.array(), from, data.length(), PickType.NoEvent, level, 0 );
				if( index >= 0 ) time = (float) sampleTime( data, index );
			}
			trace.header().putFloat( entry, time );
		}
		if( suspicious ) pickSuspicious( ensemble, pick, maxDifference );
	}

	//--------------------------------------------------------------------------
	// Flags (1 in (PICK_CATEGORY, pick + SUSPICIOUS_SUFFIX), else 0) each pick
	// that differs by more than maxDifference ms from the median pick of its
	// neighbouring traces (NEIGHBOURS on each side, in ensemble order).
	//--------------------------------------------------------------------------
	public static void pickSuspicious( Ensemble ensemble, String pick, float maxDifference )
	{
		int entry = ensemble.dictionary().getEntryIndex( PICK_CATEGORY, pick );
		if( entry < 0 ) return;
		int flag = ensemble.dictionary().addEntry( PICK_CATEGORY, pick + SUSPICIOUS_SUFFIX, DataType.Int );
		int n = ensemble.traceCount();
		for( int i = 0; i < n; i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			float time = trace.header().getFloat( entry );
			boolean strays = false;
			if( time != NO_PICK )
			{
				ArrayList<Float> around = new ArrayList<Float>();
				for( int j = Math.max( 0, i - NEIGHBOURS ); j <= Math.min( n - 1, i + NEIGHBOURS ); j++ )
				{
					float other = ensemble.trace( j ).header().getFloat( entry );
					if( j != i && other != NO_PICK ) around.add( other );
				}
				if( !around.isEmpty() )
				{
					float[] values = new float[around.size()];
					for( int k = 0; k < values.length; k++ ) values[k] = around.get( k );
					Arrays.sort( values );
					float median = values.length % 2 == 1 ? values[values.length / 2]
						: 0.5f * ( values[values.length / 2 - 1] + values[values.length / 2] );
					strays = Math.abs( time - median ) > maxDifference;
				}
			}
			trace.header().putInt( flag, strays ? 1 : 0 );
		}
	}

	//--------------------------------------------------------------------------
	// Keeps the picks of the traces whose offset lies in [minOffset,
	// maxOffset]; the others get NO_PICK. Nothing happens without offsets.
	//--------------------------------------------------------------------------
	public static void limitPicks( Ensemble ensemble, String pick, int minOffset, float maxOffset )
	{
		int entry = ensemble.dictionary().getEntryIndex( PICK_CATEGORY, pick );
		int offsetEntry = offsetEntry( ensemble );
		if( entry < 0 || offsetEntry < 0 ) return;
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			double offset = Math.abs( trace.header().getDouble( offsetEntry ) );
			if( offset < minOffset || offset > maxOffset ) trace.header().putFloat( entry, NO_PICK );
		}
	}

	//--------------------------------------------------------------------------
	// Events of the pick type whose amplitude reaches threshold of the trace's
	// largest amplitude of that sign (0..1), moved to the extremum within
	// width ms after the crossing. With attenuation the samples are first
	// scaled by exp(alpha * t / 1000) (t in ms). With window only [minTime,
	// maxTime] ms is searched.
	//--------------------------------------------------------------------------
	public static void pick( Ensemble ensemble, String pick, PickType type, float threshold, boolean attenuation, float alpha,
		float width, boolean window, double minTime, double maxTime )
	{
		int entry = pickEntry( ensemble, pick );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			float time = NO_PICK;
			if( usable( trace ) )
			{
				FloatArrayWrapper data = trace.data();
				float[] a = Arrays.copyOf( data.array(), data.length() );
				if( attenuation && alpha != 0.0f )
					for( int s = 0; s < a.length; s++ ) a[s] *= (float) Math.exp( alpha * sampleTime( data, s ) / 1000.0 );
				int from = 0, to = a.length;
				if( window )
				{
					from = Math.max( 0, (int) Math.ceil( sampleIndex( data, minTime ) ) );
					to = Math.min( a.length, (int) Math.floor( sampleIndex( data, maxTime ) ) + 1 );
				}
				double level = threshold * signedMaximum( a, from, to, type );
				int widthSamples = Math.round( width / data.getSampleInterval() );
				double index = eventIndex( a, from, to, type, level, widthSamples );
				if( index >= 0 ) time = (float) sampleTime( data, index );
			}
			trace.header().putFloat( entry, time );
		}
	}

	//--------------------------------------------------------------------------
	// Picks into the column: the first event of the type whose amplitude
	// reaches threshold (an amplitude). With a range (1 .. the ranges of the
	// ensemble, in the order they were added) only that range's window is
	// searched. broadcast tells the program that picks changed.
	//--------------------------------------------------------------------------
	public static void pick( Ensemble ensemble, String column, PickType type, float threshold, boolean rangeEnabled, int range,
		boolean broadcast )
	{
		int entry = pickEntry( ensemble, column );
		int[] window = rangeEnabled ? rangeEntries( ensemble, range ) : null;
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			float time = NO_PICK;
			if( usable( trace ) )
			{
				FloatArrayWrapper data = trace.data();
				int from = 0, to = data.length();
				if( window != null )
				{
					double centre = trace.header().getDouble( window[0] );
					double limit = Math.abs( trace.header().getDouble( window[1] ) );
					from = Math.max( 0, (int) Math.ceil( sampleIndex( data, centre - limit ) ) );
					to = Math.min( data.length(), (int) Math.floor( sampleIndex( data, centre + limit ) ) + 1 );
				}
				double index = eventIndex( data.array(), from, to, type, Math.abs( threshold ), data.length() );
				if( index >= 0 ) time = (float) sampleTime( data, index );
			}
			trace.header().putFloat( entry, time );
		}
		if( broadcast ) Messenger.broadcast( Messenger.Message.PicksChanged, null, column );
	}

	//--------------------------------------------------------------------------
	// Picks the first break into FIRST_BREAK: the first event of the type whose
	// amplitude reaches threshold percent of the trace's largest amplitude of
	// that sign.
	//--------------------------------------------------------------------------
	public static void applyPick( Ensemble ensemble, PickType type, float threshold )
	{
		pick( ensemble, FIRST_BREAK, type, Math.min( 1.0f, Math.abs( threshold ) / 100.0f ), false, 0.0f, 0.0f, false, 0.0, 0.0 );
	}

	//--------------------------------------------------------------------------
	// Picks named pick by the method (a PickType name; any other method picks
	// first breaks) at fraction of each trace's largest amplitude.
	//--------------------------------------------------------------------------
	public static void applyPicks( Ensemble ensemble, String method, String pick, float fraction )
	{
		PickType type = PickType.NoEvent;
		for( PickType t : PickType.values() ) if( t.name().equalsIgnoreCase( method ) ) type = t;
		pick( ensemble, pick, type, fraction, false, 0.0f, 0.0f, false, 0.0, 0.0 );
	}

	//--------------------------------------------------------------------------
	// A second pick after the column's pick: where the magnitude first reaches
	// threshold (an amplitude) from offset ms after it on, into (PICK_CATEGORY,
	// column + SECONDARY_SUFFIX).
	//--------------------------------------------------------------------------
	public static void applySecondaryPick( Ensemble ensemble, String column, float threshold, float offset )
	{
		int entry = ensemble.dictionary().getEntryIndex( PICK_CATEGORY, column );
		if( entry < 0 ) return;
		int secondary = pickEntry( ensemble, column + SECONDARY_SUFFIX );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			float first = trace.header().getFloat( entry );
			float time = NO_PICK;
			if( first != NO_PICK && usable( trace ) )
			{
				FloatArrayWrapper data = trace.data();
				int from = Math.max( 0, (int) Math.ceil( sampleIndex( data, first + offset ) ) );
				double index = eventIndex( data.array(), from, data.length(), PickType.NoEvent, Math.abs( threshold ), 0 );
				if( index >= 0 ) time = (float) sampleTime( data, index );
			}
			trace.header().putFloat( secondary, time );
		}
	}

	//--------------------------------------------------------------------------
	// Selects (paintInfo.selected) the traces that have the pick, so that a
	// display shows them; the others are deselected.
	//--------------------------------------------------------------------------
	public static void markPicked( Ensemble ensemble, String pick, PickType type )
	{
		int entry = ensemble.dictionary().getEntryIndex( PICK_CATEGORY, pick );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			trace.paintInfo.selected = entry >= 0 && trace.header().getFloat( entry ) != NO_PICK;
		}
	}

	//--------------------------------------------------------------------------
	// Thins the picks by offset: going out from the smallest offset, a pick is
	// kept only when its offset is at least minSpacing - tolerance beyond the
	// last pick kept. Nothing happens without offsets.
	//--------------------------------------------------------------------------
	public static void enforceSpacing( Ensemble ensemble, String pick, float tolerance, float minSpacing )
	{
		int entry = ensemble.dictionary().getEntryIndex( PICK_CATEGORY, pick );
		int offsetEntry = offsetEntry( ensemble );
		if( entry < 0 || offsetEntry < 0 ) return;

		ArrayList<EnsembleTrace> picked = new ArrayList<EnsembleTrace>();
		for( int i = 0; i < ensemble.traceCount(); i++ )
			if( ensemble.trace( i ).header().getFloat( entry ) != NO_PICK ) picked.add( ensemble.trace( i ) );
		picked.sort( ( a, b ) -> Double.compare( Math.abs( a.header().getDouble( offsetEntry ) ), Math.abs( b.header().getDouble( offsetEntry ) ) ) );

		double last = Double.NEGATIVE_INFINITY;
		for( EnsembleTrace trace : picked )
		{
			double offset = Math.abs( trace.header().getDouble( offsetEntry ) );
			if( offset - last >= minSpacing - tolerance ) last = offset;
			else trace.header().putFloat( entry, NO_PICK );
		}
	}

	//--------------------------------------------------------------------------
	// Adds the range column: on every trace the centre time value and the
	// half-width limit (ms) of a search window.
	//--------------------------------------------------------------------------
	public static void addRange( Ensemble ensemble, String column, float value, float limit )
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int centre = d.addEntry( RANGE_CATEGORY, column, DataType.Float );
		int width = d.addEntry( RANGE_CATEGORY, column + LIMIT_SUFFIX, DataType.Float );
		for( int i = 0; i < ensemble.traceCount(); i++ )
		{
			EnsembleTrace trace = ensemble.trace( i );
			trace.header().putFloat( centre, value );
			trace.header().putFloat( width, limit );
		}
	}

	//==========================================================================
	// Helpers
	//==========================================================================

	protected static int pickEntry( Ensemble ensemble, String pick )
	{
		return ensemble.dictionary().addEntry( PICK_CATEGORY, pick, DataType.Float );
	}

	protected static boolean usable( EnsembleTrace trace )
	{
		return trace.traceOkay() && trace.hasData() && trace.data().getSampleInterval() > 0.0f;
	}

	// the time (ms) of a (fractional) sample index, and back
	protected static double sampleTime( FloatArrayWrapper data, double index )
	{
		return data.getFirstSampleCoord_WithShifts() + index * data.getSampleInterval();
	}

	protected static double sampleIndex( FloatArrayWrapper data, double time )
	{
		return ( time - data.getFirstSampleCoord_WithShifts() ) / data.getSampleInterval();
	}

	// the OFFSET entry, computed from the coordinates when missing; -1 when neither
	protected static int offsetEntry( Ensemble ensemble )
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int entry = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		if( entry < 0 && Tools_Ensemble.computeAzimuthAndOffset( ensemble ) )
			entry = d.getEntryIndex( EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.OFFSET );
		return entry;
	}

	// the centre and limit entries of range number range (from 1); null when there is none
	protected static int[] rangeEntries( Ensemble ensemble, int range )
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int count = 0;
		for( int e = 0; e < d.entryCount(); e++ )
		{
			if( !d.entryCategory( e ).equalsIgnoreCase( RANGE_CATEGORY ) || d.entryName( e ).endsWith( LIMIT_SUFFIX ) ) continue;
			if( ++count == range ) return new int[]{ e, d.getEntryIndex( RANGE_CATEGORY, d.entryName( e ) + LIMIT_SUFFIX ) };
		}
		return null;
	}

	protected static double magnitude( float[] a, int from, int to )
	{
		double max = 0.0;
		for( int i = from; i < to; i++ ) max = Math.max( max, Math.abs( a[i] ) );
		return max;
	}

	// the largest amplitude of the sign the type looks for (magnitude for NoEvent)
	protected static double signedMaximum( float[] a, int from, int to, PickType type )
	{
		double max = 0.0;
		for( int i = from; i < to; i++ ) max = Math.max( max, value( a[i], type ) );
		return max;
	}

	protected static double value( float sample, PickType type )
	{
		if( type == PickType.Peak ) return sample;
		if( type == PickType.Trough ) return -sample;
		return Math.abs( sample );
	}

	//--------------------------------------------------------------------------
	// The (fractional) index of the first event in [from, to): for NoEvent
	// where the magnitude first reaches level (between two samples by linear
	// interpolation); for Peak / Trough the extremum that follows the first
	// sample reaching level, at most widthSamples further on (0: no limit),
	// refined by a parabola through it and its neighbours. -1 when none.
	//--------------------------------------------------------------------------
	protected static double eventIndex( float[] a, int from, int to, PickType type, double level, int widthSamples )
	{
		to = Math.min( to, a.length );
		for( int i = Math.max( 0, from ); i < to; i++ )
		{
			double v = value( a[i], type );
			if( v < level || ( level <= 0.0 && v <= 0.0 && type != PickType.NoEvent ) ) continue;
			if( type == PickType.NoEvent )
			{
				if( i == from || level <= 0.0 ) return i;
				double before = value( a[i - 1], type );
				return ( v > before ) ? ( i - 1 ) + ( level - before ) / ( v - before ) : i;
			}
			int last = widthSamples > 0 ? Math.min( to - 1, i + widthSamples ) : to - 1;
			int top = i;
			while( top < last && value( a[top + 1], type ) >= value( a[top], type ) ) top++;
			if( top <= 0 || top >= a.length - 1 ) return top;
			double y0 = value( a[top - 1], type ), y1 = value( a[top], type ), y2 = value( a[top + 1], type );
			double curvature = y0 - 2.0 * y1 + y2;
			if( curvature >= 0.0 ) return top;
			double shift = 0.5 * ( y0 - y2 ) / curvature;
			return top + Math.max( -0.5, Math.min( 0.5, shift ) );
		}
		return -1.0;
	}
}

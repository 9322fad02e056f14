package com.SoldeBex.Ensemble;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;

//------------------------------------------------------------------------------
// One trace of an ensemble: its header values (indexed by the ensemble's
// dictionary), its samples, extra curves and its state flags.
//------------------------------------------------------------------------------
public class EnsembleTrace
{
	/** the state of a trace on a display */
	public static class PaintInfo
	{
		public boolean selected = false;
		public boolean highlighted = false;
	}

	/** an extra curve carried with the trace (e.g. an attribute) */
	public static class SupplementalData
	{
		public final float[] values;
		public final float sampleInterval;
		public final float firstSampleCoord;

		public SupplementalData( float[] values, float sampleInterval, float firstSampleCoord )
		{
			this.values = values;
			this.sampleInterval = sampleInterval;
			this.firstSampleCoord = firstSampleCoord;
		}
	}

	protected Column_Abstract header = new Column_Abstract();
	protected FloatArrayWrapper data = new FloatArrayWrapper();
	protected final Map<String, SupplementalData> supplemental = new LinkedHashMap<String, SupplementalData>();

	/** the station (shot or receiver id) the trace belongs to */
	public int A = 0;
	/** raw bytes of the trace as read from its file */
	public ByteBuffer z = null;
	public PaintInfo paintInfo = new PaintInfo();

	public boolean masked = false;
	public boolean noisy = false;
	public boolean biased = false;
	public boolean excluded = false;
	public boolean ignored = false;
	public boolean rejected = false;
	public boolean dead = false;
	public boolean muted = false;

	//--------------------------------------------------------------------------
	public Column_Abstract header(){ return header; }
	public FloatArrayWrapper data(){ return data; }

	public boolean hasData()
	{
		return data.length() > 0;
	}

	//--------------------------------------------------------------------------
	// a trace that is to be used: not dead, muted, excluded, rejected or ignored
	//--------------------------------------------------------------------------
	public boolean traceOkay()
	{
		return !( dead || muted || excluded || rejected || ignored );
	}

	//--------------------------------------------------------------------------
	// the samples scaled so that the largest magnitude is 1 (a copy)
	//--------------------------------------------------------------------------
	public float[] normalize()
	{
		float[] out = data.toArray();
		float max = data.absoluteMax();
		if( max > 0 ) for( int i = 0; i < out.length; i++ ) out[i] /= max;
		return out;
	}

	//--------------------------------------------------------------------------
	public void putSupplementalData( String name, float[] values, float sampleInterval, float firstSampleCoord )
	{
		supplemental.put( name, new SupplementalData( values.clone(), sampleInterval, firstSampleCoord ) );
	}

	public Map<String, SupplementalData> supplementalData()
	{
		return supplemental;
	}

	//--------------------------------------------------------------------------
	public void copyFrom( EnsembleTrace other )
	{
		header.copyFrom( other.header );
		data.copyFrom( other.data );
		supplemental.clear();
		supplemental.putAll( other.supplemental );
		A = other.A;
		z = other.z;
		masked = other.masked; noisy = other.noisy; biased = other.biased; excluded = other.excluded;
		ignored = other.ignored; rejected = other.rejected; dead = other.dead; muted = other.muted;
	}
}

package com.BrasaLin.Refraction.DelayTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;

//------------------------------------------------------------------------------
// A delay-time solution as a layered model at its stations: per station (shot
// or receiver) and layer n the velocity, the delay time (ms; layer 0 has none)
// and the elevation of the layer's top (layer 0: the surface; layer n: the
// top of refractor n). Missing values are DelayTimeSolver.NO_VALUE. The
// elevations follow from the surface, the velocities and the delays:
//     delay n = 1000 sum_{i<n} h_i sqrt(1/v_i^2 - 1/v_n^2),
// so that changing a velocity moves the refractors below it, and moving a
// refractor changes the velocity of the layer above it (its delays are kept).
//------------------------------------------------------------------------------
public class DelayTimeResult
{
	public static final double NO_VALUE = DelayTimeSolver.NO_VALUE;

	public static class Station
	{
		public final int id;
		public final boolean shot;
		public final double x, y;
		public double[] velocity, delay, elevation;

		public Station( int id, boolean shot, double x, double y, int layers )
		{
			this.id = id;
			this.shot = shot;
			this.x = x;
			this.y = y;
			velocity = filled( layers );
			delay = filled( layers );
			elevation = filled( layers );
			delay[0] = 0.0;
		}

		public Station copy()
		{
			Station s = new Station( id, shot, x, y, velocity.length );
			s.velocity = velocity.clone();
			s.delay = delay.clone();
			s.elevation = elevation.clone();
			return s;
		}

		/** the thickness of layer n (from its top to the next refractor); NO_VALUE when unknown */
		public double thickness( int n )
		{
			if( n + 1 >= elevation.length || elevation[n] == NO_VALUE || elevation[n + 1] == NO_VALUE ) return NO_VALUE;
			return elevation[n] - elevation[n + 1];
		}
	}

	protected int layers;
	protected final ArrayList<Station> stations = new ArrayList<Station>();

	/** layers: the surface layer and the refractors below it */
	public DelayTimeResult( int layers )
	{
		this.layers = Math.max( 1, layers );
	}

	public int layerCount(){ return layers; }
	public ArrayList<Station> stations(){ return stations; }

	public Station add( int id, boolean shot, double x, double y )
	{
		Station s = new Station( id, shot, x, y, layers );
		stations.add( s );
		return s;
	}

	public DelayTimeResult copy()
	{
		DelayTimeResult r = new DelayTimeResult( layers );
		for( Station s : stations ) r.stations.add( s.copy() );
		return r;
	}

	//--------------------------------------------------------------------------
	// The solution in the station tables (id, x, y in the first three
	// columns; Vel<n>, DT<n>, Elev<n> of the delay-time run); a row without
	// a refractor velocity is no station of the solution. The surface of a
	// station is its first refractor's elevation plus the thickness that its
	// delay and velocities give; unknown (and the elevations as the table
	// has them) when they give none.
	//--------------------------------------------------------------------------
	public static DelayTimeResult fromTables( Table_Abstract shots, Table_Abstract receivers )
	{
		int refractors = Math.max( refractorCount( shots ), refractorCount( receivers ) );
		DelayTimeResult r = new DelayTimeResult( refractors + 1 );
		r.read( shots, true );
		r.read( receivers, false );
		return r;
	}

	public static int refractorCount( Table_Abstract table )
	{
		int n = 0;
		while( table.column_indexOfColumn( Pecos.getColNameDT( n + 1 ) ) >= 0 ) n++;
		return n;
	}

	protected void read( Table_Abstract table, boolean shot )
	{
		if( table.column_count() < 3 ) return;
		int[] vel = new int[layers], dt = new int[layers], elev = new int[layers];
		for( int n = 0; n < layers; n++ )
		{
			vel[n] = table.column_indexOfColumn( Pecos.getColNameVel( n ) );
			dt[n] = n > 0 ? table.column_indexOfColumn( Pecos.getColNameDT( n ) ) : -1;
			elev[n] = n > 0 ? table.column_indexOfColumn( Pecos.getColNameElev( n ) ) : -1;
		}
		for( int row = 0; row < table.row_count(); row++ )
		{
			// a station of the solution has a refractor velocity
			boolean solved = false;
			for( int n = 1; n < layers; n++ ) solved |= vel[n] >= 0 && table.getDouble( row, vel[n] ) > 0.0;
			if( !solved ) continue;
			Station s = add( table.getInt( row, 0 ), shot, table.getDouble( row, 1 ), table.getDouble( row, 2 ) );
			for( int n = 0; n < layers; n++ )
			{
				if( vel[n] >= 0 ) s.velocity[n] = positive( table.getDouble( row, vel[n] ) );
				if( dt[n] >= 0 ) s.delay[n] = table.getDouble( row, dt[n] );
				if( elev[n] >= 0 ) s.elevation[n] = table.getDouble( row, elev[n] );
			}
			double[] h = DelayTimeSolver.thicknesses( s.velocity, s.delay );
			if( layers > 1 && s.elevation[1] != NO_VALUE && h.length > 0 && !Double.isNaN( h[0] ) )
			{
				s.elevation[0] = s.elevation[1] + h[0];
				recompute( s );
			}
		}
	}

	//--------------------------------------------------------------------------
	// the refractor elevations of every station from its surface, velocities
	// and delays
	//--------------------------------------------------------------------------
	public void recompute()
	{
		for( Station s : stations ) recompute( s );
	}

	protected void recompute( Station s )
	{
		if( s.elevation[0] == NO_VALUE ) return;
		double[] h = DelayTimeSolver.thicknesses( s.velocity, s.delay );
		for( int n = 1; n < layers; n++ )
		{
			boolean known = s.elevation[n - 1] != NO_VALUE && !Double.isNaN( h[n - 1] );
			s.elevation[n] = known ? s.elevation[n - 1] - h[n - 1] : NO_VALUE;
		}
	}

	//--------------------------------------------------------------------------
	// edits
	//--------------------------------------------------------------------------

	/** one velocity for the layer at every station; the refractors below move */
	public void setVelocity( int layer, double velocity )
	{
		if( layer < 0 || layer >= layers || !( velocity > 0.0 ) ) return;
		for( Station s : stations ) s.velocity[layer] = velocity;
		recompute();
	}

	//--------------------------------------------------------------------------
	// moves the top of the layer so that its mean elevation is the value:
	// the surface (layer 0) moves with everything below it; a refractor moves
	// alone, and the velocity of the layer above it at each station becomes
	// the one its delay calls for; the refractors below follow
	//--------------------------------------------------------------------------
	public void setElevation( int layer, double meanElevation )
	{
		if( layer < 0 || layer >= layers ) return;
		double current = meanElevation( layer );
		if( current == NO_VALUE ) return;
		double shift = meanElevation - current;
		for( Station s : stations )
		{
			if( s.elevation[layer] == NO_VALUE ) continue;
			if( layer == 0 )
			{
				for( int n = 0; n < layers; n++ ) if( s.elevation[n] != NO_VALUE ) s.elevation[n] += shift;
				continue;
			}
			double h = s.elevation[layer - 1] - ( s.elevation[layer] + shift );
			double v = velocityAbove( s, layer, h );
			if( v > 0.0 ) s.velocity[layer - 1] = v;
		}
		recompute();
	}

	// the velocity of layer n-1 that gives refractor n its delay with layer n-1 h thick
	protected static double velocityAbove( Station s, int n, double h )
	{
		double vn = s.velocity[n];
		if( !( h > 0.0 ) || !( vn > 0.0 ) || s.delay[n] == NO_VALUE ) return NO_VALUE;
		double rest = s.delay[n];
		for( int i = 0; i < n - 1; i++ )
		{
			double hi = s.thickness( i );
			if( hi == NO_VALUE || !( s.velocity[i] > 0.0 ) ) return NO_VALUE;
			rest -= 1000.0 * hi * DelayTimeSolver.verticalSlowness( s.velocity[i], vn );
		}
		if( !( rest > 0.0 ) ) return NO_VALUE;
		double q = rest / ( 1000.0 * h );
		return 1.0 / Math.sqrt( q * q + 1.0 / ( vn * vn ) );
	}

	//--------------------------------------------------------------------------
	// means over the stations that have the value
	//--------------------------------------------------------------------------
	public double meanVelocity( int layer ){ return mean( layer, 0 ); }
	public double meanDelay( int layer ){ return mean( layer, 1 ); }
	public double meanElevation( int layer ){ return mean( layer, 2 ); }
	public double meanThickness( int layer ){ return mean( layer, 3 ); }

	protected double mean( int layer, int what )
	{
		if( layer < 0 || layer >= layers ) return NO_VALUE;
		double sum = 0.0;
		int count = 0;
		for( Station s : stations )
		{
			double v = what == 0 ? s.velocity[layer] : what == 1 ? s.delay[layer] : what == 2 ? s.elevation[layer] : s.thickness( layer );
			if( v == NO_VALUE ) continue;
			sum += v;
			count++;
		}
		return count > 0 ? sum / count : NO_VALUE;
	}

	//--------------------------------------------------------------------------
	// a station as one line of words: S|R id x y, then per layer velocity,
	// delay and elevation; and back
	//--------------------------------------------------------------------------
	public static String format( Station s )
	{
		StringBuilder b = new StringBuilder();
		b.append( s.shot ? 'S' : 'R' ).append( ' ' ).append( s.id ).append( ' ' ).append( number( s.x ) ).append( ' ' ).append( number( s.y ) );
		for( int n = 0; n < s.velocity.length; n++ )
			b.append( ' ' ).append( number( s.velocity[n] ) ).append( ' ' ).append( number( s.delay[n] ) ).append( ' ' ).append( number( s.elevation[n] ) );
		return b.toString();
	}

	public Station parse( String[] words, int first )
	{
		Station s = add( Integer.parseInt( words[first + 1] ), words[first].equals( "S" ), Double.parseDouble( words[first + 2] ), Double.parseDouble( words[first + 3] ) );
		for( int n = 0; n < layers && first + 6 + 3 * n < words.length; n++ )
		{
			s.velocity[n] = Double.parseDouble( words[first + 4 + 3 * n] );
			s.delay[n] = Double.parseDouble( words[first + 5 + 3 * n] );
			s.elevation[n] = Double.parseDouble( words[first + 6 + 3 * n] );
		}
		return s;
	}

	protected static String number( double v )
	{
		return v == NO_VALUE ? "-999999" : String.format( Locale.ROOT, "%.4f", v );
	}

	protected static double positive( double v ){ return v > 0.0 ? v : NO_VALUE; }

	protected static double[] filled( int n )
	{
		double[] v = new double[n];
		Arrays.fill( v, NO_VALUE );
		return v;
	}
}

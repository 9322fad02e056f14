package com.BrasaLin.Refraction.DelayTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import com.BrasaLin.Refraction.DelayTime.DelayModeSet.DelayMode;

//------------------------------------------------------------------------------
// The delay-time (time-term) solver. First-break picks (ms) between shots and
// receivers are split into offset windows, one per branch: the direct wave
// of the surface layer, then one window per refractor. In the window of
// refractor n every pick is fitted as
//     t = delay(shot) + delay(receiver) + offset * s(azimuth),
//     s(azimuth) = s0 + a * cos 2(azimuth - theta),
// a sparse least-squares problem in the station delays and the refractor's
// slowness; picks whose residual exceeds a multiple of the robust spread are
// rejected and the window solved again. How the shot delays are tied to the
// receivers' follows the delay mode: beside a shot the shot delay is the
// receiver delay less the uphole time (softly, firmly), or, with None, only
// the mean shot delay equals the mean receiver delay.
// From the delays and the velocities each station gets its layer depths:
// h1 = delay1 v0 v1 / sqrt(v1^2 - v0^2), and deeper layers recursively from
// the delay less the part the layers above explain.
//------------------------------------------------------------------------------
public class DelayTimeSolver
{
	public static final double NO_VALUE = -999999.0;

	//--------------------------------------------------------------------------
	// a shot or receiver station and what the solve gives it per layer
	// (index 0 = the surface layer, n = refractor n)
	//--------------------------------------------------------------------------
	public static class Station
	{
		public final int id;
		public final double x, y, z;
		public double uphole = Double.NaN;

		public double[] velocity, delay, elevation, error, anisotropyAzimuth, anisotropyMagnitude;
		public int[] count;

		protected int unknown = -1;

		public Station( int id, double x, double y, double z )
		{
			this.id = id;
			this.x = x;
			this.y = y;
			this.z = z;
		}

		protected void reset( int layers )
		{
			velocity = new double[layers];
			delay = new double[layers];
			elevation = new double[layers];
			error = new double[layers];
			count = new int[layers];
			anisotropyAzimuth = new double[layers];
			anisotropyMagnitude = new double[layers];
			Arrays.fill( velocity, NO_VALUE );
			Arrays.fill( delay, NO_VALUE );
			Arrays.fill( elevation, NO_VALUE );
			Arrays.fill( error, NO_VALUE );
			delay[0] = 0.0;
			elevation[0] = z;
		}

		protected void anisotropy( int layer, double azimuth, double magnitude )
		{
			anisotropyAzimuth[layer] = azimuth;
			anisotropyMagnitude[layer] = magnitude;
		}
	}

	//--------------------------------------------------------------------------
	// a pick: its stations, time (ms) and geometry; branch 0 = direct wave,
	// n = refractor n, -1 = outside every zone
	//--------------------------------------------------------------------------
	public static class Pick
	{
		public final Station shot, receiver;
		public final double time, offset, azimuth, midX, midY;
		public int branch = -1;
		public boolean rejected = false;
		public double residual = 0.0;

		protected Pick( Station shot, Station receiver, double time )
		{
			this.shot = shot;
			this.receiver = receiver;
			this.time = time;
			double dx = receiver.x - shot.x, dy = receiver.y - shot.y;
			offset = Math.sqrt( dx * dx + dy * dy );
			azimuth = Math.atan2( dx, dy );
			midX = 0.5 * ( shot.x + receiver.x );
			midY = 0.5 * ( shot.y + receiver.y );
		}
	}

	//--------------------------------------------------------------------------
	// settings
	//--------------------------------------------------------------------------
	/** the layers of the model: the surface layer and the refractors below it */
	public int layerCount = 2;
	public DelayMode mode = DelayMode.SoftwareDeterminesBest;
	/** picks further than factor * robust spread (and the minimum, ms) from the fit are rejected */
	public double rejectFactor = 3.0;
	public double minimumReject = 2.0;
	/** rejection passes after the first fit */
	public int passes = 2;
	/** whether a refractor may have an azimuth-dependent slowness */
	public boolean anisotropy = true;
	/** the branches of the picks; null = crossovers found from the picks */
	public DelayTimeData zones = null;

	//--------------------------------------------------------------------------
	// results: per layer the velocity (m/s or ft/s), the anisotropy
	// (azimuth in degrees from north, magnitude relative to the slowness),
	// the rms residual (ms) and the picks used; the crossover offsets
	//--------------------------------------------------------------------------
	public double[] velocities = new double[0];
	public double[] anisotropyAzimuth = new double[0];
	public double[] anisotropyMagnitude = new double[0];
	public double[] rms = new double[0];
	public int[] used = new int[0];
	public double[] crossovers = new double[0];
	public String message = "";

	protected final ArrayList<Station> shots = new ArrayList<Station>();
	protected final ArrayList<Station> receivers = new ArrayList<Station>();
	protected final HashMap<Integer, Station> shotMap = new HashMap<Integer, Station>();
	protected final HashMap<Integer, Station> receiverMap = new HashMap<Integer, Station>();
	protected final ArrayList<Pick> picks = new ArrayList<Pick>();

	//--------------------------------------------------------------------------
	// input
	//--------------------------------------------------------------------------
	public Station addShot( int id, double x, double y, double z, double uphole )
	{
		Station s = shotMap.get( id );
		if( s == null )
		{
			s = new Station( id, x, y, z );
			shotMap.put( id, s );
			shots.add( s );
		}
		s.uphole = uphole;
		return s;
	}

	public Station addReceiver( int id, double x, double y, double z )
	{
		Station r = receiverMap.get( id );
		if( r == null )
		{
			r = new Station( id, x, y, z );
			receiverMap.put( id, r );
			receivers.add( r );
		}
		return r;
	}

	// a pick between known stations; false when a station is unknown or the time is not usable
	public boolean addPick( int shotId, int receiverId, double time )
	{
		Station s = shotMap.get( shotId ), r = receiverMap.get( receiverId );
		if( s == null || r == null || !( time > 0.0 ) || Double.isInfinite( time ) ) return false;
		Pick p = new Pick( s, r, time );
		if( !( p.offset > 0.0 ) ) return false;
		picks.add( p );
		return true;
	}

	public ArrayList<Station> shots(){ return shots; }
	public ArrayList<Station> receivers(){ return receivers; }
	public ArrayList<Pick> picks(){ return picks; }
	public Station shot( int id ){ return shotMap.get( id ); }
	public Station receiver( int id ){ return receiverMap.get( id ); }

	//==========================================================================
	// the solve
	//==========================================================================
	public boolean solve()
	{
		int layers = Math.max( 2, layerCount );
		velocities = new double[layers];
		anisotropyAzimuth = new double[layers];
		anisotropyMagnitude = new double[layers];
		rms = new double[layers];
		used = new int[layers];
		Arrays.fill( velocities, NO_VALUE );
		for( Station s : shots ) s.reset( layers );
		for( Station r : receivers ) r.reset( layers );
		message = "";
		if( picks.size() < 3 )
		{
			message = "too few picks";
			return false;
		}

		assignBranches( layers );
		solveSurfaceLayer();
		for( int n = 1; n < layers; n++ ) solveRefractor( n );
		for( Station s : shots ) computeDepths( s, layers );
		for( Station r : receivers ) computeDepths( r, layers );
		return velocities[1] > 0.0;
	}

	//--------------------------------------------------------------------------
	// the branch of every pick: from the zones, or from crossovers found by a
	// segmented fit of the time-offset curve
	//--------------------------------------------------------------------------
	protected void assignBranches( int layers )
	{
		if( zones != null && zones.getCount() > 0 )
		{
			for( Pick p : picks ) p.branch = Math.min( layers, zones.getZone( p.midX, p.midY, p.offset ) ) - 1;
			if( zones.zone( 0 ).crossovers.length > 0 ) crossovers = zones.zone( 0 ).crossovers.clone();
			return;
		}
		crossovers = findCrossovers( layers );
		for( Pick p : picks )
		{
			int b = 0;
			for( double c : crossovers ) if( p.offset >= c ) b++;
			p.branch = b;
		}
	}

	//--------------------------------------------------------------------------
	// crossover offsets of a segmented straight-line fit of the picks, the
	// first segment through the origin: the picks are grouped by offset into
	// groups of equal count, and the group medians are split into segments
	//--------------------------------------------------------------------------
	protected double[] findCrossovers( int layers )
	{
		double[] x = new double[picks.size()], t = new double[picks.size()];
		for( int k = 0; k < x.length; k++ )
		{
			x[k] = picks.get( k ).offset;
			t[k] = picks.get( k ).time;
		}
		SegmentedFit fit = SegmentedFit.fitPoints( x, t, layers, Math.min( 80, Math.max( 2 * layers, x.length / 4 ) ) );
		double[] result = new double[layers - 1];
		Arrays.fill( result, Double.MAX_VALUE );
		System.arraycopy( fit.crossovers, 0, result, 0, fit.crossovers.length );
		return result;
	}

	//--------------------------------------------------------------------------
	// the surface layer: t = offset / v0 through the origin over the direct
	// picks, per station the median of the picks' slownesses
	//--------------------------------------------------------------------------
	protected void solveSurfaceLayer()
	{
		double sxt = 0.0, sxx = 0.0;
		int n = 0;
		for( Pick p : picks )
		{
			if( p.branch != 0 ) continue;
			sxt += p.offset * p.time;
			sxx += p.offset * p.offset;
			n++;
		}
		if( n < 1 || !( sxt > 0.0 ) ) return;
		double s0 = sxt / sxx;
		velocities[0] = 1000.0 / s0;
		used[0] = n;
		double e = 0.0;
		HashMap<Station, ArrayList<Double>> slownesses = new HashMap<Station, ArrayList<Double>>();
		for( Pick p : picks )
		{
			if( p.branch != 0 ) continue;
			p.residual = p.time - s0 * p.offset;
			e += p.residual * p.residual;
			for( Station st : new Station[] { p.shot, p.receiver } )
			{
				ArrayList<Double> list = slownesses.get( st );
				if( list == null ) slownesses.put( st, list = new ArrayList<Double>() );
				list.add( p.time / p.offset );
			}
		}
		rms[0] = Math.sqrt( e / n );
		for( Station st : allStations() )
		{
			ArrayList<Double> list = slownesses.get( st );
			st.velocity[0] = velocities[0];
			if( list == null ) continue;
			double[] v = new double[list.size()];
			for( int k = 0; k < v.length; k++ ) v[k] = list.get( k );
			double s = median( v );
			if( s > 0.5 * s0 && s < 2.0 * s0 ) st.velocity[0] = 1000.0 / s;
			st.count[0] = v.length;
		}
	}

	//--------------------------------------------------------------------------
	// refractor n: the station delays and slowness of its window
	//--------------------------------------------------------------------------
	protected void solveRefractor( int n )
	{
		ArrayList<Pick> window = new ArrayList<Pick>();
		for( Pick p : picks ) if( p.branch == n ) window.add( p );
		if( window.size() < 3 ) return;

		// unknowns: the stations with picks, the slowness and the anisotropy
		ArrayList<Station> windowShots = new ArrayList<Station>(), windowReceivers = new ArrayList<Station>();
		for( Station s : allStations() ) s.unknown = -1;
		int unknowns = 0;
		for( Pick p : window )
		{
			if( p.shot.unknown < 0 ) { p.shot.unknown = unknowns++; windowShots.add( p.shot ); }
			if( p.receiver.unknown < 0 ) { p.receiver.unknown = unknowns++; windowReceivers.add( p.receiver ); }
		}
		// shared positions of the shot and receiver lists are separate unknowns
		int slownessColumn = unknowns++;
		boolean useAnisotropy = anisotropy && azimuthSpread( window ) > 0.3;
		int cosColumn = useAnisotropy ? unknowns++ : -1;
		int sinColumn = useAnisotropy ? unknowns++ : -1;

		for( Pick p : window ) p.rejected = false;
		double[] x = null;
		for( int pass = 0; pass <= passes; pass++ )
		{
			SparseLeastSquares lsq = new SparseLeastSquares( unknowns );
			for( Pick p : window )
			{
				if( p.rejected ) continue;
				lsq.addRow( pickColumns( p, slownessColumn, cosColumn, sinColumn ), pickValues( p, useAnisotropy ), p.time, 1.0 );
			}
			addTies( lsq, windowShots, windowReceivers );
			x = lsq.solve( 20 * unknowns + 200, 1.0e-12 );

			// residuals and the robust spread of the used picks
			double[] abs = new double[window.size()];
			int m = 0;
			for( Pick p : window )
			{
				p.residual = p.time - SparseLeastSquares.evaluate( pickColumns( p, slownessColumn, cosColumn, sinColumn ), pickValues( p, useAnisotropy ), x );
				if( !p.rejected ) abs[m++] = Math.abs( p.residual );
			}
			if( pass == passes ) break;
			double spread = 1.4826 * median( Arrays.copyOf( abs, m ) );
			double limit = Math.max( rejectFactor * spread, minimumReject );
			boolean changed = false;
			for( Pick p : window )
			{
				boolean reject = Math.abs( p.residual ) > limit;
				if( reject != p.rejected ) changed = true;
				p.rejected = reject;
			}
			if( !changed ) break;
		}

		double s0 = x[slownessColumn];
		if( !( s0 > 0.0 ) ) return;
		velocities[n] = 1000.0 / s0;
		if( useAnisotropy )
		{
			double c = x[cosColumn], s = x[sinColumn];
			anisotropyMagnitude[n] = Math.sqrt( c * c + s * s ) / s0;
			double theta = Math.toDegrees( 0.5 * Math.atan2( s, c ) );
			anisotropyAzimuth[n] = theta < 0.0 ? theta + 180.0 : theta;
		}

		// per station: its delay, picks, rms residual and local velocity
		HashMap<Station, double[]> sums = new HashMap<Station, double[]>();
		double e = 0.0;
		int count = 0;
		for( Pick p : window )
		{
			if( p.rejected ) continue;
			e += p.residual * p.residual;
			count++;
			for( Station st : new Station[] { p.shot, p.receiver } )
			{
				double[] sum = sums.get( st );
				if( sum == null ) sums.put( st, sum = new double[4] );
				sum[0] += 1.0;
				sum[1] += p.residual * p.residual;
				sum[2] += p.residual * p.offset;
				sum[3] += p.offset * p.offset;
			}
		}
		rms[n] = count > 0 ? Math.sqrt( e / count ) : 0.0;
		used[n] = count;
		for( Station st : allStations() )
		{
			if( st.unknown < 0 ) continue;
			st.delay[n] = x[st.unknown];
			double[] sum = sums.get( st );
			st.velocity[n] = velocities[n];
			st.anisotropy( n, anisotropyAzimuth[n], anisotropyMagnitude[n] );
			if( sum == null ) continue;
			st.count[n] = (int) sum[0];
			st.error[n] = Math.sqrt( sum[1] / sum[0] );
			double local = s0 + ( sum[3] > 0.0 ? sum[2] / sum[3] : 0.0 );
			local = Math.max( 0.5 * s0, Math.min( 2.0 * s0, local ) );
			st.velocity[n] = 1000.0 / local;
		}
	}

	protected static int[] pickColumns( Pick p, int slowness, int cos, int sin )
	{
		if( cos < 0 ) return new int[] { p.shot.unknown, p.receiver.unknown, slowness };
		return new int[] { p.shot.unknown, p.receiver.unknown, slowness, cos, sin };
	}

	protected static double[] pickValues( Pick p, boolean anisotropic )
	{
		if( !anisotropic ) return new double[] { 1.0, 1.0, p.offset };
		return new double[] { 1.0, 1.0, p.offset, p.offset * Math.cos( 2.0 * p.azimuth ), p.offset * Math.sin( 2.0 * p.azimuth ) };
	}

	// how far the doubled azimuths are from all lying in one direction (0..1)
	protected static double azimuthSpread( ArrayList<Pick> window )
	{
		double c = 0.0, s = 0.0;
		for( Pick p : window )
		{
			c += Math.cos( 2.0 * p.azimuth );
			s += Math.sin( 2.0 * p.azimuth );
		}
		return 1.0 - Math.sqrt( c * c + s * s ) / window.size();
	}

	//--------------------------------------------------------------------------
	// the rows that tie the shot delays to the receiver delays
	//--------------------------------------------------------------------------
	protected void addTies( SparseLeastSquares lsq, ArrayList<Station> windowShots, ArrayList<Station> windowReceivers )
	{
		if( windowShots.isEmpty() || windowReceivers.isEmpty() ) return;
		int ties = 0;
		if( mode != DelayMode.None )
		{
			double weight = mode == DelayMode.JustUseUpholeTime ? 10.0 : 1.0;
			double reach = 1.5 * receiverSpacing( windowReceivers );
			for( Station s : windowShots )
			{
				Station nearest = null;
				double best = Double.MAX_VALUE;
				for( Station r : windowReceivers )
				{
					double d = Math.hypot( r.x - s.x, r.y - s.y );
					if( d < best )
					{
						best = d;
						nearest = r;
					}
				}
				if( nearest == null || best > reach ) continue;
				double uphole = Double.isNaN( s.uphole ) ? 0.0 : s.uphole;
				lsq.addRow( new int[] { s.unknown, nearest.unknown }, new double[] { 1.0, -1.0 }, -uphole, weight );
				ties++;
			}
		}
		if( ties > 0 ) return;
		int[] cols = new int[windowShots.size() + windowReceivers.size()];
		double[] values = new double[cols.length];
		int k = 0;
		for( Station s : windowShots ) { cols[k] = s.unknown; values[k++] = 1.0 / windowShots.size(); }
		for( Station r : windowReceivers ) { cols[k] = r.unknown; values[k++] = -1.0 / windowReceivers.size(); }
		lsq.addRow( cols, values, 0.0, 10.0 * Math.sqrt( cols.length ) );
	}

	// the median distance of a receiver to its nearest neighbour (from up to 500 receivers)
	protected static double receiverSpacing( ArrayList<Station> list )
	{
		int n = list.size();
		int step = Math.max( 1, n / 500 );
		ArrayList<Double> d = new ArrayList<Double>();
		for( int i = 0; i < n; i += step )
		{
			Station a = list.get( i );
			double best = Double.MAX_VALUE;
			for( int j = 0; j < n; j++ )
			{
				if( j == i ) continue;
				Station b = list.get( j );
				double dist = Math.hypot( a.x - b.x, a.y - b.y );
				if( dist > 1.0e-6 && dist < best ) best = dist;
			}
			if( best < Double.MAX_VALUE ) d.add( best );
		}
		if( d.isEmpty() ) return 1.0;
		double[] v = new double[d.size()];
		for( int k = 0; k < v.length; k++ ) v[k] = d.get( k );
		return Math.max( median( v ), 1.0e-3 );
	}

	//--------------------------------------------------------------------------
	// layer depths of a station from its delays and velocities
	//--------------------------------------------------------------------------
	protected void computeDepths( Station st, int layers )
	{
		double[] v = new double[layers];
		double[] delays = new double[layers];
		for( int n = 0; n < layers; n++ )
		{
			v[n] = st.velocity[n] > 0.0 ? st.velocity[n] : velocities[n];
			delays[n] = st.delay[n];
		}
		double[] h = thicknesses( v, delays );
		double elevation = st.z;
		for( int n = 1; n < layers; n++ )
		{
			if( Double.isNaN( h[n - 1] ) ) break;
			elevation -= h[n - 1];
			st.elevation[n] = elevation;
		}
	}

	//--------------------------------------------------------------------------
	// the thicknesses h[0..n-2] of the layers above each refractor from the
	// one-way delays (ms) delays[1..n-1] and the velocities v[0..n-1]:
	// delay n = 1000 sum_{i<n} h_i sqrt(1/v_i^2 - 1/v_n^2). NaN where a delay
	// is missing or the velocities do not increase.
	//--------------------------------------------------------------------------
	public static double[] thicknesses( double[] v, double[] delays )
	{
		int layers = v.length;
		double[] h = new double[Math.max( 0, layers - 1 )];
		Arrays.fill( h, Double.NaN );
		DelayTimeCalculator above = new DelayTimeCalculator();
		if( layers > above.velocities.length ) return h;
		for( int n = 1; n < layers; n++ )
		{
			if( delays[n] == NO_VALUE || !( v[n] > v[n - 1] ) || !( v[n - 1] > 0.0 ) ) break;
			// the delay the layers above layer n-1 give refractor n
			above.layerCount = n;
			for( int i = 0; i <= n; i++ ) above.velocities[i] = v[i];
			for( int i = 0; i < n; i++ ) above.thicknesses[i] = i < n - 1 ? h[i] : 0.0;
			double thickness = ( delays[n] - above.delayTime( n ) ) / ( 1000.0 * verticalSlowness( v[n - 1], v[n] ) );
			h[n - 1] = Math.max( 0.0, thickness );
		}
		return h;
	}

	// sqrt(1/v^2 - 1/vRefractor^2): the delay per unit thickness (s per m or ft)
	public static double verticalSlowness( double v, double vRefractor )
	{
		double q = 1.0 / ( v * v ) - 1.0 / ( vRefractor * vRefractor );
		return q > 0.0 ? Math.sqrt( q ) : 0.0;
	}

	//--------------------------------------------------------------------------
	// the solution's zone: everywhere, with the crossovers and velocities
	//--------------------------------------------------------------------------
	public DelayTimeData createData()
	{
		DelayTimeData data = new DelayTimeData();
		int layers = velocities.length;
		data.setLayerCount( Math.max( 0, layers - 1 ) );
		DelayTimeData.Zone zone = new DelayTimeData.Zone();
		zone.crossovers = Arrays.copyOf( crossovers, Math.max( 0, layers - 1 ) );
		zone.velocities = velocities.clone();
		data.addZone( zone );
		return data;
	}

	protected ArrayList<Station> allStations()
	{
		ArrayList<Station> all = new ArrayList<Station>( shots );
		all.addAll( receivers );
		return all;
	}

	protected static double median( double[] values )
	{
		return SegmentedFit.median( values );
	}
}

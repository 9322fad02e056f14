package com.BrasaLin.Refraction.FWI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import com.SoldeBex.Data.History;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.VelocityVolume;

//------------------------------------------------------------------------------
// A full-waveform inversion result of the project: the folder <name> of the
// session's FWI folder holding
//     model.grid      the velocity model (VelocityVolume; z is elevation)
//     update.grid     the last velocity update of the run (optional)
//     shots.txt, receivers.txt   "id delay" lines: the station delays (ms)
//     history.txt     the model's history
// It gives the model's sizes and spacing, map slices as PlotData on a grid
// of the model's nodes, applies a fraction of the update to the model, and
// interpolates the vertical time through the model below a point.
//------------------------------------------------------------------------------
public class FwiModel
{
	public static final String MODEL_FILE = "model.grid";
	public static final String UPDATE_FILE = "update.grid";
	public static final String SHOTS_FILE = "shots.txt";
	public static final String RECEIVERS_FILE = "receivers.txt";
	public static final String HISTORY_FILE = "history.txt";

	public static class ReceiverRecord
	{
		public final int id;
		public double delay;

		public ReceiverRecord( int id, double delay )
		{
			this.id = id;
			this.delay = delay;
		}
	}

	public HashMap_Integers<ReceiverRecord> shotRecords = new HashMap_Integers<ReceiverRecord>();
	public HashMap_Integers<ReceiverRecord> receiverRecords = new HashMap_Integers<ReceiverRecord>();
	/** the result of the last interpolate */
	public double value = 0.0;

	protected final String name;
	protected final String folder;
	protected VelocityVolume model = null;
	protected VelocityVolume update = null;
	protected History history;
	protected TomographyGrid grid = null;

	public FwiModel( String name )
	{
		this.name = name == null ? "" : name;
		folder = new File( RefractionSession.getInstance().fwiDirectory(), this.name ).getPath() + File.separator;
		history = new History( folder + HISTORY_FILE );
		try
		{
			if( new File( folder + MODEL_FILE ).isFile() ) model = VelocityVolume.read( folder + MODEL_FILE );
			if( new File( folder + UPDATE_FILE ).isFile() ) update = VelocityVolume.read( folder + UPDATE_FILE );
			readRecords( folder + SHOTS_FILE, shotRecords );
			readRecords( folder + RECEIVERS_FILE, receiverRecords );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected static void readRecords( String path, HashMap_Integers<ReceiverRecord> records ) throws Exception
	{
		records.clear();
		if( !new File( path ).isFile() ) return;
		BufferedReader in = new BufferedReader( new FileReader( path ) );
		try
		{
			for( String line = in.readLine(); line != null; line = in.readLine() )
			{
				String[] w = line.trim().split( "[\\s,]+" );
				if( w.length < 2 || w[0].startsWith( "#" ) ) continue;
				int id = Integer.parseInt( w[0] );
				records.put( new ReceiverRecord( id, Double.parseDouble( w[1] ) ), id );
			}
		}
		finally
		{
			in.close();
		}
	}

	public String name(){ return name; }
	public String folder(){ return folder; }
	public History history(){ return history; }
	public boolean isValid(){ return model != null; }

	public int nx(){ return model == null ? 0 : model.nx; }
	public int ny(){ return model == null ? 0 : model.ny; }
	public int nz(){ return model == null ? 0 : model.nz; }
	public double horizontalSpacing(){ return model == null ? 0.0 : model.dx; }
	public double verticalSpacing(){ return model == null ? 0.0 : model.dz; }
	public double zOrigin(){ return model == null ? 0.0 : model.z0; }

	//--------------------------------------------------------------------------
	// map slices: a PlotData whose cells are the model's x, y nodes
	//--------------------------------------------------------------------------
	protected PlotData emptyPlot()
	{
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setOrigin( model.x0, model.y0 );
		grid.setBinSize( Math.abs( model.dx ) > 0.0 ? Math.abs( model.dx ) : 1.0, Math.abs( model.dy ) > 0.0 ? Math.abs( model.dy ) : 1.0 );
		return new PlotData( grid, 0, 0, model.nx, model.ny );
	}

	protected PlotData plot( double[][] values )
	{
		PlotData plot = emptyPlot();
		for( int i = 0; i < model.nx; i++ )
			for( int j = 0; j < model.ny; j++ )
				if( !Double.isNaN( values[i][j] ) ) plot.addPoint( plot.xAt( i, j ), plot.yAt( i, j ), (float) values[i][j], 1.0f );
		plot.fill( 4 );
		return plot;
	}

	// the harmonic mean velocity of every column (its vertical time average)
	public PlotData overviewPlot()
	{
		if( model == null ) return null;
		double[][] v = new double[model.nx][model.ny];
		for( int i = 0; i < model.nx; i++ )
		{
			for( int j = 0; j < model.ny; j++ )
			{
				double slowness = 0.0;
				int n = 0;
				for( int k = 0; k < model.nz; k++ )
				{
					float f = model.get( i, j, k );
					if( !( f > 0.0f ) ) continue;
					slowness += 1.0 / f;
					n++;
				}
				v[i][j] = n > 0 ? n / slowness : Double.NaN;
			}
		}
		return plot( v );
	}

	public PlotData sliceAt( int index )
	{
		return slice( model, index );
	}

	// the update's slice (zero without an update)
	public PlotData updateSliceAt( int index )
	{
		if( model == null ) return null;
		if( update == null )
		{
			PlotData plot = emptyPlot();
			plot.fill( 0.0f );
			return plot;
		}
		return slice( update, index );
	}

	protected PlotData slice( VelocityVolume volume, int index )
	{
		if( volume == null ) return null;
		int k = Math.max( 0, Math.min( volume.nz - 1, index ) );
		double[][] v = new double[volume.nx][volume.ny];
		for( int i = 0; i < volume.nx; i++ )
			for( int j = 0; j < volume.ny; j++ ) v[i][j] = volume.get( i, j, k );
		return plot( v );
	}

	// the slice at an elevation, linear between the z nodes
	public PlotData sliceAtDepth( float z )
	{
		if( model == null ) return null;
		double[][] v = new double[model.nx][model.ny];
		for( int i = 0; i < model.nx; i++ )
			for( int j = 0; j < model.ny; j++ ) v[i][j] = model.interpolate( model.x( i ), model.y( j ), z );
		return plot( v );
	}

	//--------------------------------------------------------------------------
	// adds percent % of the update to the model (velocities stay positive);
	// saved with a history line when asked
	//--------------------------------------------------------------------------
	public void updateVelocity( float percent, boolean save )
	{
		try
		{
			if( model == null || update == null ) return;
			double f = percent / 100.0;
			for( int k = 0; k < model.nz; k++ )
				for( int j = 0; j < model.ny; j++ )
					for( int i = 0; i < model.nx; i++ )
					{
						double v = model.get( i, j, k ) + f * update.interpolate( model.x( i ), model.y( j ), model.z( k ) );
						model.set( i, j, k, (float) Math.max( 1.0, v ) );
					}
			grid = null;
			if( !save ) return;
			model.write( folder + MODEL_FILE );
			history.addWithTime( "velocity update applied: " + percent + " %" );
			history.save();
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// value = the vertical one-way time (ms) through the model from elevation
	// z down to zmin, averaged over the model columns whose distance from
	// (x, y) lies between the minimum and maximum offset (the column at
	// (x, y) when none does)
	//--------------------------------------------------------------------------
	public void interpolate( double x, double y, double z, double zmin, double minOffset, double maxOffset )
	{
		value = 0.0;
		if( model == null ) return;
		double sum = 0.0;
		int n = 0;
		for( int i = 0; i < model.nx; i++ )
		{
			for( int j = 0; j < model.ny; j++ )
			{
				double d = Math.hypot( model.x( i ) - x, model.y( j ) - y );
				if( d < minOffset || d > maxOffset ) continue;
				sum += verticalTime( model.x( i ), model.y( j ), z, zmin );
				n++;
			}
		}
		value = n > 0 ? sum / n : verticalTime( x, y, z, zmin );
	}

	protected double verticalTime( double x, double y, double z, double zmin )
	{
		double top = Math.max( z, zmin ), bottom = Math.min( z, zmin );
		double step = Math.max( 1.0e-3, 0.25 * Math.abs( model.dz ) );
		int steps = Math.max( 1, (int) Math.ceil( ( top - bottom ) / step ) );
		double h = ( top - bottom ) / steps;
		double t = 0.0;
		for( int s = 0; s < steps; s++ )
		{
			double v = model.interpolate( x, y, top - ( s + 0.5 ) * h );
			if( v > 0.0 ) t += h / v;
		}
		return 1000.0 * t;
	}

	//--------------------------------------------------------------------------
	// the velocities as a tomography grid: a cell around every node
	//--------------------------------------------------------------------------
	public TomographyGrid tomographyGrid()
	{
		if( model == null ) return null;
		if( grid != null ) return grid;
		double w = Math.abs( model.dx ) > 0.0 ? Math.abs( model.dx ) : 1.0;
		double h = Math.abs( model.dz ) > 0.0 ? Math.abs( model.dz ) : 1.0;
		int ny = 1 + (int) Math.round( ( model.ny - 1 ) * Math.abs( model.dy ) / w );
		TomographyGrid g = new TomographyGrid( model.x0 - 0.5 * w, model.y0 - 0.5 * w, model.top() + 0.5 * h, w, h, model.nx, ny, model.nz, 2000.0 );
		for( int k = 0; k < model.nz; k++ )
		{
			double z = model.top() - k * h;
			for( int j = 0; j < ny; j++ )
				for( int i = 0; i < model.nx; i++ )
				{
					double v = model.interpolate( g.originX + ( i + 0.5 ) * w, g.originY + ( j + 0.5 ) * w, z );
					g.slowness[g.index( i, j, k )] = (float) ( v > 0.0 ? 1.0 / v : 0.0 );
				}
		}
		grid = g;
		return grid;
	}
}

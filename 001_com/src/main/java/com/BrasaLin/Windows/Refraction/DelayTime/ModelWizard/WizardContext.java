package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;
import com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.ReferenceType;

//------------------------------------------------------------------------------
// What the model wizard collects for a delay-time model (DelayTimeData2, the
// pages' data), with the model it belongs to. apply() gives the model these
// settings and turns it into statics: per station, in ms, the time that
// takes the layers above the base refractor away and puts the reference
// (replacement) velocity between the base refractor and the datum:
//     static = -1000 ( sum_{i<base} h_i / v_i + (E_base - E_datum) / V_ref )
// The datum follows the depth reference: a fixed elevation, a fixed depth
// below the surface, the base refractor itself (optionally at a fixed depth
// and velocity), the surface (optionally with a surface layer of its own
// velocity and depth), or the elevation a project table gives the station
// (its first column the station id, its last the elevation). The statics
// then get zero mean, or the mean of another model's statics, as the
// reference mode says, and are written into the shot and receiver tables as
// the column of the model name.
//------------------------------------------------------------------------------
public class WizardContext extends DelayTimeData2
{
	public static final double NO_VALUE = DelayTimeResult.NO_VALUE;

	protected final DelayModel model;
	/** the refractor below the weathering that the statics replace */
	public int baseLayer = 1;

	public WizardContext( DelayModel model )
	{
		this.model = model;
		reset();
		loadFromModel();
	}

	public DelayModel getModel(){ return model; }

	/** the settings as a new model has them */
	public void reset()
	{
		DelayTimeData2 d = new DelayTimeData2();
		shotCount = d.shotCount;
		tableName = d.tableName;
		depthReference = d.depthReference;
		fixedDepth = d.fixedDepth;
		fixedElevation = d.fixedElevation;
		shotNumber = d.shotNumber;
		useRefractorOverride = d.useRefractorOverride;
		refractorVelocity = d.refractorVelocity;
		refractorDepth = d.refractorDepth;
		surfaceVelocity = d.surfaceVelocity;
		surfaceDepth = d.surfaceDepth;
		modelName = d.modelName;
		reductionMode = d.reductionMode;
		referenceMode = d.referenceMode;
		tiedModelName = d.tiedModelName;
		baseLayer = 1;
	}

	//--------------------------------------------------------------------------
	// the model's settings and stations (the table the pages show)
	//--------------------------------------------------------------------------
	public void loadFromModel()
	{
		try
		{
			if( model == null ) return;
			modelName = model.getSetting( "modelName", modelName );
			tableName = model.getSetting( "tableName", tableName );
			depthReference = DepthReference.valueOf( model.getSetting( "depthReference", depthReference.name() ) );
			fixedDepth = number( "fixedDepth", fixedDepth );
			fixedElevation = number( "fixedElevation", fixedElevation );
			useRefractorOverride = Boolean.parseBoolean( model.getSetting( "useRefractorOverride", Boolean.toString( useRefractorOverride ) ) );
			refractorVelocity = number( "refractorVelocity", refractorVelocity );
			refractorDepth = number( "refractorDepth", refractorDepth );
			surfaceVelocity = number( "surfaceVelocity", surfaceVelocity );
			surfaceDepth = number( "surfaceDepth", surfaceDepth );
			reductionMode = ReductionMode.valueOf( model.getSetting( "reductionMode", reductionMode.name() ) );
			referenceMode = ReferenceMode.valueOf( model.getSetting( "referenceMode", referenceMode.name() ) );
			tiedModelName = model.getSetting( "tiedModelName", tiedModelName );
			baseLayer = (int) number( "baseLayer", baseLayer );
			sourceData = stationTable( model.getResult() );
			shotCount = 0;
			for( DelayTimeResult.Station s : model.getResult().stations() ) if( s.shot ) shotCount++;
			shotCount = Math.max( 1, shotCount );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	protected double number( String key, double fallback )
	{
		try{ return Double.parseDouble( model.getSetting( key, Double.toString( fallback ) ) ); }
		catch( Exception e ){ return fallback; }
	}

	// the stations of the model as a table: side, id, x, y, then velocity, delay and elevation per layer
	public static Table_Memory stationTable( DelayTimeResult result )
	{
		Table_Memory t = new Table_Memory();
		t.setName( "stations" );
		int side = t.column_append( "side", DataType.Text );
		int id = t.column_append( "id", DataType.Int );
		int x = t.column_append( "x", DataType.Double );
		int y = t.column_append( "y", DataType.Double );
		int[][] c = new int[result.layerCount()][3];
		for( int n = 0; n < result.layerCount(); n++ )
		{
			c[n][0] = t.column_append( "v" + n, DataType.Double );
			c[n][1] = t.column_append( "delay" + n, DataType.Double );
			c[n][2] = t.column_append( "elevation" + n, DataType.Double );
		}
		for( DelayTimeResult.Station s : result.stations() )
		{
			int r = t.row_increment();
			t.putString( r, side, s.shot ? "S" : "R" );
			t.putInt( r, id, s.id );
			t.putDouble( r, x, s.x );
			t.putDouble( r, y, s.y );
			for( int n = 0; n < result.layerCount(); n++ )
			{
				t.putDouble( r, c[n][0], s.velocity[n] );
				t.putDouble( r, c[n][1], s.delay[n] );
				t.putDouble( r, c[n][2], s.elevation[n] );
			}
		}
		return t;
	}

	//--------------------------------------------------------------------------
	// the settings into the model, its statics into the station tables
	//--------------------------------------------------------------------------
	public void apply()
	{
		try
		{
			if( model == null ) return;
			model.setSetting( "modelName", modelName );
			model.setSetting( "tableName", tableName );
			model.setSetting( "depthReference", depthReference.name() );
			model.setSetting( "fixedDepth", Double.toString( fixedDepth ) );
			model.setSetting( "fixedElevation", Double.toString( fixedElevation ) );
			model.setSetting( "useRefractorOverride", Boolean.toString( useRefractorOverride ) );
			model.setSetting( "refractorVelocity", Double.toString( refractorVelocity ) );
			model.setSetting( "refractorDepth", Double.toString( refractorDepth ) );
			model.setSetting( "surfaceVelocity", Double.toString( surfaceVelocity ) );
			model.setSetting( "surfaceDepth", Double.toString( surfaceDepth ) );
			model.setSetting( "reductionMode", reductionMode.name() );
			model.setSetting( "referenceMode", referenceMode.name() );
			model.setSetting( "tiedModelName", tiedModelName );
			model.setSetting( "baseLayer", Integer.toString( baseLayer ) );
			if( modelName != null && modelName.length() > 0 ) writeStatics( modelName, computeStatics() );
			if( model.getName().length() > 0 ) model.save( model.getName(), true );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//--------------------------------------------------------------------------
	// the static of every station of the model, in its order (NO_VALUE where
	// the model lacks what the static needs)
	//--------------------------------------------------------------------------
	public double[] computeStatics()
	{
		DelayTimeResult result = model.getResult();
		ArrayList<DelayTimeResult.Station> stations = result.stations();
		int base = Math.max( 1, Math.min( baseLayer, result.layerCount() - 1 ) );
		double[] statics = new double[stations.size()];
		java.util.Arrays.fill( statics, NO_VALUE );
		if( result.layerCount() < 2 ) return statics;
		RefractionSession session = RefractionSession.getInstance();
		ReferenceType type = session.getReferenceType();
		double meanBaseVelocity = result.meanVelocity( base );
		HashMap<Integer, Double> datums = depthReference == DepthReference.DatabaseColumn ? tableDatums( tableName ) : null;
		for( int i = 0; i < stations.size(); i++ )
		{
			DelayTimeResult.Station s = stations.get( i );
			double z = s.elevation[0], eBase = s.elevation[base], vBase = s.velocity[base];
			if( z == NO_VALUE || eBase == NO_VALUE ) continue;
			double weathering = 0.0;
			boolean known = true;
			for( int n = 0; n < base; n++ )
			{
				double h = s.thickness( n );
				if( h == NO_VALUE || !( s.velocity[n] > 0.0 ) ) known = false;
				else weathering += h / s.velocity[n];
			}
			if( depthReference == DepthReference.RefractorSurface && useRefractorOverride )
			{
				if( refractorDepth > 0.0 && s.velocity[0] > 0.0 )
				{
					weathering = refractorDepth / s.velocity[0];
					eBase = z - refractorDepth;
					known = true;
				}
				vBase = refractorVelocity;
			}
			if( depthReference == DepthReference.Surface && surfaceDepth > 0.0 && surfaceVelocity > 0.0 )
			{
				weathering = surfaceDepth / surfaceVelocity;
				eBase = z - surfaceDepth;
				known = true;
			}
			if( !known ) continue;
			double datum;
			switch( depthReference )
			{
				case FixedElevation: datum = fixedElevation; break;
				case FixedDepth: datum = z - fixedDepth; break;
				case RefractorSurface: datum = eBase; break;
				case Surface: datum = z; break;
				default:
					Double d = datums == null ? null : datums.get( s.id );
					if( d == null ) continue;
					datum = d;
			}
			double reference = type == ReferenceType.RefractorVelocity ? vBase : type == ReferenceType.MeanRefractorVelocity ? meanBaseVelocity : session.getReferenceValue();
			if( !( reference > 0.0 ) ) continue;
			statics[i] = -1000.0 * ( weathering + ( eBase - datum ) / reference );
		}
		reference( statics, stations );
		return statics;
	}

	// zero mean, or the mean of the tied model's statics over the same stations
	protected void reference( double[] statics, ArrayList<DelayTimeResult.Station> stations )
	{
		if( referenceMode == ReferenceMode.None ) return;
		double sum = 0.0, tied = 0.0;
		int count = 0, tiedCount = 0;
		RefractionSession session = RefractionSession.getInstance();
		for( int i = 0; i < statics.length; i++ )
		{
			if( statics[i] == NO_VALUE ) continue;
			sum += statics[i];
			count++;
			if( referenceMode != ReferenceMode.TieToAnother ) continue;
			DelayTimeResult.Station s = stations.get( i );
			double other = stationValue( s.shot ? session.shotTable() : session.receiverTable(), s.shot ? session.getShotIndexMap() : session.getReceiverIndexMap(), s.id, tiedModelName );
			if( other == NO_VALUE ) continue;
			tied += other;
			tiedCount++;
		}
		if( count == 0 ) return;
		double shift = -sum / count;
		if( referenceMode == ReferenceMode.TieToAnother )
		{
			if( tiedCount == 0 ) return;
			shift += tied / tiedCount;
		}
		for( int i = 0; i < statics.length; i++ ) if( statics[i] != NO_VALUE ) statics[i] += shift;
	}

	protected static double stationValue( Table_Abstract table, HashMap_Integer rows, int id, String column )
	{
		int c = column == null ? -1 : table.column_indexOfColumn( column );
		if( c < 0 || !rows.containsKey( id ) ) return NO_VALUE;
		return table.getDouble( rows.get( id ), c );
	}

	// the datum of each station id from the table of that name: a station table or a table of the project folder
	protected static HashMap<Integer, Double> tableDatums( String name )
	{
		HashMap<Integer, Double> datums = new HashMap<Integer, Double>();
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			Table_Abstract table = null;
			if( name != null && name.equals( session.shotTable().name() ) ) table = session.shotTable();
			else if( name != null && name.equals( session.receiverTable().name() ) ) table = session.receiverTable();
			else if( name != null ) table = Table_Memory.readTable( session.getProjectPath() + ProjectCreator.metadataSubdirectory(), name );
			if( table == null || table.column_count() < 2 ) return datums;
			int last = table.column_count() - 1;
			for( int r = 0; r < table.row_count(); r++ ) datums.put( table.getInt( r, 0 ), table.getDouble( r, last ) );
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
		return datums;
	}

	//--------------------------------------------------------------------------
	// the statics as the column of that name of the shot and receiver tables
	// (stations without a static get NO_VALUE); the tables are saved
	//--------------------------------------------------------------------------
	public void writeStatics( String column, double[] statics ) throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		if( !session.isOpen() ) return;
		ArrayList<DelayTimeResult.Station> stations = model.getResult().stations();
		Table_Abstract shots = session.shotTable(), receivers = session.receiverTable();
		int shotColumn = shots.column_append( column, DataType.Double );
		int receiverColumn = receivers.column_append( column, DataType.Double );
		for( int r = 0; r < shots.row_count(); r++ ) shots.putDouble( r, shotColumn, NO_VALUE );
		for( int r = 0; r < receivers.row_count(); r++ ) receivers.putDouble( r, receiverColumn, NO_VALUE );
		HashMap_Integer shotRows = session.getShotIndexMap(), receiverRows = session.getReceiverIndexMap();
		for( int i = 0; i < stations.size(); i++ )
		{
			DelayTimeResult.Station s = stations.get( i );
			if( s.shot && shotRows.containsKey( s.id ) ) shots.putDouble( shotRows.get( s.id ), shotColumn, statics[i] );
			if( !s.shot && receiverRows.containsKey( s.id ) ) receivers.putDouble( receiverRows.get( s.id ), receiverColumn, statics[i] );
		}
		String folder = session.getProjectPath() + ProjectCreator.metadataSubdirectory();
		shots.saveToPath( folder );
		receivers.saveToPath( folder );
		Messenger.broadcast( Messenger.Message.ColumnsModified, this, column );
	}

	//--------------------------------------------------------------------------
	// the history lines of the model
	//--------------------------------------------------------------------------
	public String describeModel()
	{
		return String.format( Locale.ROOT, "model %s: %d stations, %d layers, datum %s%s", modelName, model == null ? 0 : model.getResult().stations().size(),
				model == null ? 0 : model.getLayerCount(), depthReference.Description, datumText() );
	}

	protected String datumText()
	{
		switch( depthReference )
		{
			case FixedElevation: return " " + fixedElevation;
			case FixedDepth: return " " + fixedDepth;
			case RefractorSurface: return useRefractorOverride ? " (velocity " + refractorVelocity + ", depth " + refractorDepth + ")" : "";
			case Surface: return surfaceDepth > 0.0 ? " (velocity " + surfaceVelocity + ", depth " + surfaceDepth + ")" : "";
			default: return " " + tableName;
		}
	}

	public String describeLayers()
	{
		StringBuilder b = new StringBuilder( "layers:" );
		if( model == null ) return b.toString();
		DelayTimeResult r = model.getResult();
		for( int n = 0; n < r.layerCount(); n++ )
			b.append( String.format( Locale.ROOT, " [%d: v %.1f, elevation %.2f]", n, r.meanVelocity( n ), r.meanElevation( n ) ) );
		return b.append( ", base refractor " ).append( baseLayer ).toString();
	}

	public String describeOptions()
	{
		RefractionSession session = RefractionSession.getInstance();
		return "options: reduction " + reductionMode.Description + ", reference " + referenceMode.Description
				+ ( referenceMode == ReferenceMode.TieToAnother ? " " + tiedModelName : "" ) + ", " + session.getReferenceType().Description + " " + session.getReferenceValue();
	}
}

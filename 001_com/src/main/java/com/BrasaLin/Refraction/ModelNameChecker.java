package com.BrasaLin.Refraction;

import java.util.ArrayList;
import java.util.Collections;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;

//------------------------------------------------------------------------------
// The models of a project: named columns of its shot and receiver tables
// (delay times, velocities, elevations ...), found by name or name prefix.
//------------------------------------------------------------------------------
public class ModelNameChecker
{
	protected static int[] flags = new int[0];

	public static int[] getFlags(){ return flags; }

	//--------------------------------------------------------------------------
	// the model columns whose names start with the prefix, in the shot and
	// receiver tables, each name once, sorted
	//--------------------------------------------------------------------------
	public static ArrayList<String> getNames( String prefix )
	{
		RefractionSession session = RefractionSession.getInstance();
		ArrayList<String> names = new ArrayList<String>();
		for( Table_Abstract t : new Table_Abstract[]{ session.shotTable(), session.receiverTable() } )
		{
			for( int c = 0; c < t.column_count(); c++ )
			{
				String name = t.column_name( c );
				if( name.toLowerCase().startsWith( prefix.toLowerCase() ) && !names.contains( name ) ) names.add( name );
			}
		}
		Collections.sort( names );
		return names;
	}

	public static ArrayList<String> listNames( String prefix ){ return getNames( prefix ); }
	public static ArrayList<String> getAllNames(){ return getNames( "" ); }

	public static boolean modelExists( String name, boolean shots, boolean receivers )
	{
		RefractionSession session = RefractionSession.getInstance();
		return ( shots && session.shotTable().column_exists( name ) ) || ( receivers && session.receiverTable().column_exists( name ) );
	}

	//--------------------------------------------------------------------------
	// the range of a model's values over the shot and/or receiver tables
	//--------------------------------------------------------------------------
	public static Range_Double getRange( String name, boolean shots, boolean receivers )
	{
		RefractionSession session = RefractionSession.getInstance();
		Range_Double range = new Range_Double();
		if( shots ) include( range, session.shotTable(), name );
		if( receivers ) include( range, session.receiverTable(), name );
		return range;
	}

	public static Range_Double getPriceRange( String name, boolean shots, boolean receivers ){ return getRange( name, shots, receivers ); }

	protected static void include( Range_Double range, Table_Abstract table, String name )
	{
		int c = table.column_indexOfColumn( name );
		if( c < 0 ) return;
		for( int r = 0; r < table.row_count(); r++ ) range.include( table.getDouble( r, c ) );
	}

	//--------------------------------------------------------------------------
	// the project's bin grid
	//--------------------------------------------------------------------------
	public static Grid3D_Conversion currentGeometry()
	{
		return RefractionSession.getInstance().gridConversion();
	}

	// --- actions
	//--------------------------------------------------------------------------
	// Makes the table's column names fit for a database and for the model
	// lists: letters, digits and '_' only (others become '_'), not starting
	// with a digit, not empty and unique without case (a number is added).
	// Returns the number of columns renamed.
	//--------------------------------------------------------------------------
	public static int checkModelNames( Table_Abstract table )
	{
		int renamed = 0;
		java.util.HashSet<String> used = new java.util.HashSet<String>();
		for( int c = 0; c < table.column_count(); c++ )
		{
			String name = table.column_name( c );
			StringBuilder b = new StringBuilder();
			for( char ch : name.toCharArray() ) b.append( Character.isLetterOrDigit( ch ) || ch == '_' ? ch : '_' );
			if( b.length() == 0 ) b.append( "COLUMN" );
			if( Character.isDigit( b.charAt( 0 ) ) ) b.insert( 0, '_' );
			String valid = b.toString();
			for( int n = 2; used.contains( valid.toLowerCase() ); n++ ) valid = b.toString() + "_" + n;
			used.add( valid.toLowerCase() );
			if( !valid.equals( name ) )
			{
				table.column_rename( c, valid );
				renamed++;
			}
		}
		return renamed;
	}

	//--------------------------------------------------------------------------
	// A model as a grid: the project's bin grid with the given bin sizes,
	// covering every shot and receiver (x and y are the station tables'
	// second and third columns, as TableParser lays them out). A bin holds
	// the mean of the model's station values in it (-9999 and below count
	// as missing); the other bins take the inverse-distance mean of the
	// nearest ones, unless keepEmpty.
	//--------------------------------------------------------------------------
	public static com.BrasaLin.Math.PlotData loadGrid( double inlineSpacing, double crosslineSpacing, String columnName, boolean keepEmpty )
	{
		RefractionSession session = RefractionSession.getInstance();
		Grid3D_Conversion grid = session.gridConversion().clone();
		grid.setBinSize( inlineSpacing, crosslineSpacing );
		Table_Abstract[] tables = { session.shotTable(), session.receiverTable() };

		int minP = Integer.MAX_VALUE, maxP = Integer.MIN_VALUE, minQ = Integer.MAX_VALUE, maxQ = Integer.MIN_VALUE;
		for( Table_Abstract t : tables )
		{
			if( t.column_count() < 3 ) continue;
			for( int r = 0; r < t.row_count(); r++ )
			{
				grid.setWorldLocation( t.getDouble( r, 1 ), t.getDouble( r, 2 ) );
				minP = Math.min( minP, grid.P );
				maxP = Math.max( maxP, grid.P );
				minQ = Math.min( minQ, grid.Q );
				maxQ = Math.max( maxQ, grid.Q );
			}
		}
		com.BrasaLin.Math.PlotData plot = minP > maxP ? new com.BrasaLin.Math.PlotData( grid )
				: new com.BrasaLin.Math.PlotData( grid, minP, minQ, maxP - minP + 1, maxQ - minQ + 1 );

		for( Table_Abstract t : tables )
		{
			int c = t.column_indexOfColumn( columnName );
			if( c < 0 || t.column_count() < 3 ) continue;
			for( int r = 0; r < t.row_count(); r++ )
			{
				double v = t.getDouble( r, c );
				if( v > -9998.5 ) plot.addPoint( t.getDouble( r, 1 ), t.getDouble( r, 2 ), (float) v, 1.0f );
			}
		}
		if( keepEmpty ) plot.interpolate( 0.0, true );
		else plot.fill( 4 );
		return plot;
	}

	// --- stacking view
	//--------------------------------------------------------------------------
	// A map layer of the stations of the project's table of that name: the
	// shot table, else the receiver table; null when neither has the name.
	//--------------------------------------------------------------------------
	public static com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas getLayer( String tableName )
	{
		RefractionSession session = RefractionSession.getInstance();
		for( Table_Abstract t : new Table_Abstract[]{ session.shotTable(), session.receiverTable() } )
		{
			if( !t.getName().equalsIgnoreCase( tableName == null ? "" : tableName ) ) continue;
			com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas layer = new com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas();
			layer.setTable( t );
			layer.drawLines = false;
			layer.color = t == session.shotTable() ? java.awt.Color.RED : java.awt.Color.BLUE;
			return layer;
		}
		return null;
	}

	// --- refraction windows
	//--------------------------------------------------------------------------
	// Checks a bin grid before it is used: its inline angle is brought into
	// [0, 360) degrees. False when its bin sizes or origin are not usable.
	//--------------------------------------------------------------------------
	public static boolean check( Grid3D_Conversion geometry )
	{
		if( geometry == null ) return false;
		double angle = geometry.inlineAngle() % 360.0;
		if( angle < 0.0 ) angle += 360.0;
		geometry.setInlineAngle( angle );
		return geometry.inlineBinSize() > 0.0 && geometry.crosslineBinSize() > 0.0
			&& !Double.isNaN( geometry.originX() ) && !Double.isNaN( geometry.originY() )
			&& !Double.isInfinite( geometry.originX() ) && !Double.isInfinite( geometry.originY() );
	}

	//--------------------------------------------------------------------------
	// A map layer of the stations of the project's table of that name (the
	// shot table, else the receiver table, names compared without case):
	// shots as red crosses, receivers as blue pluses; null when no table has
	// the name.
	//--------------------------------------------------------------------------
	public static com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas createLayer( String name )
	{
		RefractionSession session = RefractionSession.getInstance();
		boolean shots = session.shotTable().name().equalsIgnoreCase( name );
		if( !shots && !session.receiverTable().name().equalsIgnoreCase( name ) ) return null;
		com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas layer = new com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas();
		layer.setTable( shots ? session.shotTable() : session.receiverTable() );
		layer.setTitle( name );
		layer.drawLines = false;
		layer.pointSize = 3;
		layer.color = shots ? java.awt.Color.RED : java.awt.Color.BLUE;
		layer.symbol = shots ? com.SoldeBex.Windows.Java2D.Java2D_PointSymbol.X : com.SoldeBex.Windows.Java2D.Java2D_PointSymbol.Plus;
		return layer;
	}

	public static com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas load( String name ){ return createLayer( name ); }

	// --- GLI, tomography and FWI windows
	//--------------------------------------------------------------------------
	// The station layer of the table of that name (createLayer), coloured by
	// the values of a column of the table when it has that column.
	//--------------------------------------------------------------------------
	public static com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas createLayer( String name, String valueColumn )
	{
		com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas layer = createLayer( name );
		if( layer != null && valueColumn != null && layer.getTable().column_exists( valueColumn ) )
		{
			layer.setValueField( valueColumn );
			layer.colorByValue = true;
		}
		return layer;
	}

	public static com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas createPaintable( String name, String valueColumn ){ return createLayer( name, valueColumn ); }

	// a model column as a grid on the project's bin grid (its bin sizes; the default size where it has none)
	public static com.BrasaLin.Math.PlotData loadPlotData( String columnName )
	{
		Grid3D_Conversion grid = currentGeometry();
		double inline = grid.inlineBinSize() > 0.0 ? grid.inlineBinSize() : com.SoldeBex.Shared.Pecos.DEFAULT_GRID_SIZE;
		double crossline = grid.crosslineBinSize() > 0.0 ? grid.crosslineBinSize() : com.SoldeBex.Shared.Pecos.DEFAULT_GRID_SIZE;
		return loadGrid( inline, crossline, columnName, false );
	}

	// the windows that show model columns are told to show the column
	public static void openColumn( String name )
	{
		com.SoldeBex.Shared.Messenger.broadcast( com.SoldeBex.Shared.Messenger.Message.ColumnsModified, RefractionSession.getInstance(), name );
	}
}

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
}

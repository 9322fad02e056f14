package com.SoldeBex.Ensemble;

import java.util.ArrayList;

import com.SoldeBex.Data.DataType;

//------------------------------------------------------------------------------
// The header entries of an ensemble's traces: each entry is a (category,
// name) pair with a type; its index is the position of its value in every
// trace header.
//------------------------------------------------------------------------------
public class EnsembleHeaderDictionary
{
	/** the category and names of the geometry entries that Tools_Ensemble computes */
	public static final String GEOMETRY = "GEOMETRY";
	public static final String SOURCE_X = "SOURCE_X";
	public static final String SOURCE_Y = "SOURCE_Y";
	public static final String RECEIVER_X = "RECEIVER_X";
	public static final String RECEIVER_Y = "RECEIVER_Y";
	public static final String OFFSET = "OFFSET";
	public static final String AZIMUTH = "AZIMUTH";

	protected final ArrayList<String> categories = new ArrayList<String>();
	protected final ArrayList<String> names = new ArrayList<String>();
	protected final ArrayList<DataType> types = new ArrayList<DataType>();

	//--------------------------------------------------------------------------
	// the index of the entry, added when missing (an existing entry keeps
	// its index and type)
	//--------------------------------------------------------------------------
	public int addEntry( String category, String name, DataType type )
	{
		int index = getEntryIndex( category, name );
		if( index >= 0 ) return index;
		categories.add( category == null ? "" : category );
		names.add( name == null ? "" : name );
		types.add( type == null ? DataType.Double : type );
		return names.size() - 1;
	}

	//--------------------------------------------------------------------------
	// -1 when there is no such entry; names compare without case
	//--------------------------------------------------------------------------
	public int getEntryIndex( String category, String name )
	{
		for( int i = 0; i < names.size(); i++ )
		{
			if( categories.get( i ).equalsIgnoreCase( category == null ? "" : category )
				&& names.get( i ).equalsIgnoreCase( name == null ? "" : name ) ) return i;
		}
		return -1;
	}

	public boolean containsEntry( String category, String name )
	{
		return getEntryIndex( category, name ) >= 0;
	}

	//--------------------------------------------------------------------------
	public int entryCount(){ return names.size(); }
	public String entryCategory( int i ){ return categories.get( i ); }
	public String entryName( int i ){ return names.get( i ); }
	public DataType entryType( int i ){ return types.get( i ); }

	//--------------------------------------------------------------------------
	public void clear()
	{
		categories.clear();
		names.clear();
		types.clear();
	}

	public void copyFrom( EnsembleHeaderDictionary other )
	{
		clear();
		categories.addAll( other.categories );
		names.addAll( other.names );
		types.addAll( other.types );
	}
}

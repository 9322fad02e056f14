package com.SoldeBex.Data;

//------------------------------------------------------------------------------
// The type of a table column or an ensemble header entry.
//------------------------------------------------------------------------------
public enum DataType
{
	Bool,
	Short,
	Int,
	Long,
	Float,
	FloatIBM,
	Double,
	Text;

	/** the name shown to the user and written to mapping files */
	public final String Description = name();

	//--------------------------------------------------------------------------
	public static DataType typeFromDescription( String description )
	{
		for( DataType t : values() )
		{
			if( t.Description.equalsIgnoreCase( description == null ? "" : description.trim() ) ) return t;
		}
		return Double;
	}

	//--------------------------------------------------------------------------
	public boolean isInteger()
	{
		return this == Bool || this == Short || this == Int || this == Long;
	}
}

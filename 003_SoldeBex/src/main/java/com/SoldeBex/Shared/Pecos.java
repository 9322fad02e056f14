package com.SoldeBex.Shared;

//------------------------------------------------------------------------------
// Shared constants and names of the refraction statics data: the column names
// of the delay-time results per refractor layer, query limits and grid sizes.
//------------------------------------------------------------------------------
public class Pecos
{
	/** no limit on the rows a database query returns */
	public static final int B = Integer.MAX_VALUE;

	/** the row limit used for interactive queries */
	public static int queryMode = B;

	/** the program version that stamps what it writes */
	public static final String E = ChangeLog_Flatirons.singleton().currentVersion();

	/** bin size used when a grid size name carries no number */
	public static final double DEFAULT_GRID_SIZE = 25.0;

	//--------------------------------------------------------------------------
	public static String getColNameVel( int layer ){ return "Vel" + layer; }
	public static String getColNameDT( int layer ){ return "DT" + layer; }
	public static String getColNameElev( int layer ){ return "Elev" + layer; }
	public static String getColNameDtAnisAz( int layer ){ return "DtAnisAz" + layer; }
	public static String getColNameDtAnisMag( int layer ){ return "DtAnisMag" + layer; }
	public static String getColNameError( int layer ){ return "Error" + layer; }
	public static String getColNameCount( int layer ){ return "Count" + layer; }

	//--------------------------------------------------------------------------
	// A grid size name holds its bin side (e.g. "12.5"); without a number
	// the default size is used.
	//--------------------------------------------------------------------------
	public static double gridSize( String name )
	{
		if( name != null )
		{
			java.util.regex.Matcher m = java.util.regex.Pattern.compile( "[0-9]+(\\.[0-9]+)?" ).matcher( name );
			if( m.find() )
			{
				double size = Double.parseDouble( m.group() );
				if( size > 0 ) return size;
			}
		}
		return DEFAULT_GRID_SIZE;
	}
}

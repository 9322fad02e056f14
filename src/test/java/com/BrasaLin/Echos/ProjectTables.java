package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

// Shot and receiver tables as a project holds them: the station number in the
// first column, then the station's values.
class ProjectTables
{
	// stations 101..100+n: elevation 10*i, x 25*i
	static Table_Memory stations( int n )
	{
		Table_Memory t = new Table_Memory();
		t.column_append( "STATION", DataType.Int );
		t.column_append( "ELEVATION", DataType.Double );
		t.column_append( "X", DataType.Double );
		for( int i = 1; i <= n; i++ ) add( t, 100 + i, 10.0 * i );
		return t;
	}

	static void add( Table_Memory t, int station, double elevation )
	{
		int r = t.row_increment();
		t.putInt( r, 0, station );
		t.putDouble( r, 1, elevation );
		t.putDouble( r, 2, 2.5 * elevation );
	}

	static EchoResponse response( String... names )
	{
		EchoResponse r = EchoResponse.createPrimary();
		for( String n : names ) r.addAttribute( n );
		return r;
	}
}

package com.BrasaLin.Echos;

import java.util.ArrayList;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: a list of
// strings handed to the interface (the environment's start arguments).
//------------------------------------------------------------------------------
public class XtStringList
{
	private final ArrayList<String> items = new ArrayList<String>();

	public void add( String value ){ items.add( value == null ? "" : value ); }
	int size(){ return items.size(); }
	String get( int i ){ return items.get( i ); }
}

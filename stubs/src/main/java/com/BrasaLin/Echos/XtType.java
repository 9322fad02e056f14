package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the type of a
// trace header value. The 002 part names the same type XtDataType.
//------------------------------------------------------------------------------
public enum XtType
{
	XtTypeInt,
	XtTypeFloat,
	XtTypeDouble;

	// the type named in a trace file: int, float or double; null for another name
	static XtType fromName( String name )
	{
		switch( name.trim().toLowerCase() )
		{
			case "int": return XtTypeInt;
			case "float": return XtTypeFloat;
			case "double": return XtTypeDouble;
			default: return null;
		}
	}
}

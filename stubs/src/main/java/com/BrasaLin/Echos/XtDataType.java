package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: XtType under
// the name the 002 part uses.
//------------------------------------------------------------------------------
public final class XtDataType
{
	public static final XtType XtTypeInt = XtType.XtTypeInt;
	public static final XtType XtTypeFloat = XtType.XtTypeFloat;
	public static final XtType XtTypeDouble = XtType.XtTypeDouble;

	private XtDataType(){}
}

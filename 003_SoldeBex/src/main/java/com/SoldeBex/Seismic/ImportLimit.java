package com.SoldeBex.Seismic;

//------------------------------------------------------------------------------
// One range of a SEG-Y import (from the import wizard's ranges): the value
// limits low..high in steps, over the lines startLine..endLine.
//------------------------------------------------------------------------------
public class ImportLimit
{
	public double lowLimit = 0.0;
	public double highLimit = 0.0;
	public double stepLimit = 0.0;
	public double startLine = 0.0;
	public double endLine = 0.0;
}

package com.BrasaLin.Refraction;

//------------------------------------------------------------------------------
// The kind of project data a database view shows.
//------------------------------------------------------------------------------
public enum ViewType
{
	Geometry
}

package com.SoldeBex.Shared;

//------------------------------------------------------------------------------
// A program's change log: its current version.
//------------------------------------------------------------------------------
public interface IChangeLog
{
	public String currentVersion();
}

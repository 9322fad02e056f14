package com.SoldeBex.Shared;

//------------------------------------------------------------------------------
// Lets an embedding program give the projects folder in place of the user's
// settings (SharedApplicationData.staticsProjectPath()).
//------------------------------------------------------------------------------
public interface IAppDataOverride
{
	public String overrideProjectsPath();
}

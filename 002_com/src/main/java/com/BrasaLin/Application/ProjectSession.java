package com.BrasaLin.Application;

import com.SoldeBex.Shared.IChangeLog;

//------------------------------------------------------------------------------
// The program's start-up session: it prepares the licence manager and loads
// the licence of a feature; without it the program does not run.
//------------------------------------------------------------------------------
public class ProjectSession
{
	protected static ProjectSession instance = null;

	public static synchronized ProjectSession current()
	{
		if( instance == null ) instance = new ProjectSession();
		return instance;
	}

	// reads the user's licence settings
	public void prepare()
	{
		LicenseManager.getInstance().loadPreferences();
	}

	// checks out the feature's licence for the program's version
	public boolean load( String feature, IChangeLog changeLog )
	{
		return LicenseManager.getInstance().verifyLicense( feature, changeLog );
	}
}

/*
 * Keeps the released version strings in one shared instance that is created on first use.
 * currentVersion returns the first entry, and getListModel copies every entry, in array order,
 * into a new Swing list model for display.
 */
package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

//------------------------------------------------------------------------------
// The change log of the refraction statics program: the versions released,
// newest first. The newest is the current version.
//------------------------------------------------------------------------------
public class ChangeLog_Flatirons implements IChangeLog
{
	protected static ChangeLog_Flatirons instance = null;

	/**
	 * Newest first: currentVersion reads index 0, so a new release goes at the front. An empty
	 * array would make currentVersion throw.
	 */
	protected final String[] versions = { "1.0.0" };

	//--------------------------------------------------------------------------
	public static synchronized ChangeLog_Flatirons singleton()
	{
		// Synchronized, so two threads calling at once still get the same instance.
		if( instance == null ) instance = new ChangeLog_Flatirons();
		return instance;
	}

	//--------------------------------------------------------------------------
	@Override
	public String currentVersion()
	{
		return versions[0];
	}

	//--------------------------------------------------------------------------
	public ListModel<String> getListModel()
	{
		DefaultListModel<String> model = new DefaultListModel<String>();
		for( String v : versions ) model.addElement( v );
		return model;
	}
}

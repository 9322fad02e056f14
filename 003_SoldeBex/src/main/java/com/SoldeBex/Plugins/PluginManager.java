package com.SoldeBex.Plugins;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// The list of installed import plug-ins and the current one. None is
// installed by default.
//------------------------------------------------------------------------------
public class PluginManager
{
	protected static PluginManager instance = null;

	protected final List<Plugin> plugins = new ArrayList<Plugin>();
	protected Plugin current = null;

	//--------------------------------------------------------------------------
	public static synchronized PluginManager singleton()
	{
		if( instance == null ) instance = new PluginManager();
		return instance;
	}

	//--------------------------------------------------------------------------
	// finds the installed plug-ins
	//--------------------------------------------------------------------------
	public void loadList()
	{
		plugins.clear();
		try
		{
			for( Plugin p : ServiceLoader.load( Plugin.class ) ) plugins.add( p );
		}
		catch( Exception e ){ ExceptionMonitor.add( e ); }
	}

	public List<Plugin> plugins()
	{
		return plugins;
	}

	//--------------------------------------------------------------------------
	// makes the first installed plug-in the current one (none: null)
	//--------------------------------------------------------------------------
	public void loadCurrentPlugin()
	{
		if( plugins.isEmpty() ) loadList();
		current = plugins.isEmpty() ? null : plugins.get( 0 );
	}

	public Plugin currentPlugin()
	{
		return current;
	}

	//--------------------------------------------------------------------------
	// the current plug-in's configuration service passes its check
	//--------------------------------------------------------------------------
	public boolean checkConfig()
	{
		if( current == null || current.getConfigService() == null ) return false;
		return current.getConfigService().checkConfig();
	}

	//--------------------------------------------------------------------------
	// a plug-in is current and its configuration is in order
	//--------------------------------------------------------------------------
	public boolean overrideOK()
	{
		return checkConfig();
	}
}

package com.BrasaLin.Action.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Plugins.Plugin;
import com.SoldeBex.Plugins.PluginManager;

//------------------------------------------------------------------------------
// A new project from the files of an import plug-in (SEG-Y files, as
// Sei2DImportAction reads them): the plug-in adds its first-break values to
// the headers of every shot (ProjectCreator does so itself for the current
// plug-in).
//------------------------------------------------------------------------------
public class PluginImportAction extends Sei2DImportAction
{
	protected final Plugin plugin;

	public PluginImportAction( Plugin plugin )
	{
		this.plugin = plugin;
		if( plugin != null ) title = plugin.getName();
	}

	@Override
	protected void prepareShot( Ensemble shot )
	{
		super.prepareShot( shot );
		if( plugin != null && plugin != PluginManager.singleton().currentPlugin() ) plugin.addFBPTraceHeaderValues( shot );
	}
}

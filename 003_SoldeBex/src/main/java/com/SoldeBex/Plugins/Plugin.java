package com.SoldeBex.Plugins;

import com.SoldeBex.Ensemble.Ensemble;

//------------------------------------------------------------------------------
// An import plug-in: it names the files it imports and adds its own values to
// the trace headers of what it imports. Plug-ins are installed as Java
// service providers of this interface (META-INF/services).
//------------------------------------------------------------------------------
public interface Plugin
{
	public String getName();

	public String getImportFileLabel();

	public void addFBPTraceHeaderValues( Ensemble ensemble );

	public void setConfigService( IPluginConfigService service );

	public IPluginConfigService getConfigService();
}

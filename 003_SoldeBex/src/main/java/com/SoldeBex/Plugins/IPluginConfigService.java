package com.SoldeBex.Plugins;

//------------------------------------------------------------------------------
// A service a plug-in uses to check its outside configuration: start it, run
// a check, stop it.
//------------------------------------------------------------------------------
public interface IPluginConfigService
{
	public boolean start();

	public boolean stop();

	public boolean run();

	public boolean reset();

	public boolean checkConfig();
}

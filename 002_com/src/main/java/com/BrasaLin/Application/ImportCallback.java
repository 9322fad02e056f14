package com.BrasaLin.Application;

import com.BrasaLin.Windows.Refraction.RefractionFrame;
import com.SoldeBex.Shared.SharedApplicationData;

//------------------------------------------------------------------------------
// What a program that embeds this one hands to Launcher.startApplication: its
// application data, the project to open, and what to do with the window.
//------------------------------------------------------------------------------
public interface ImportCallback
{
	public Object getTarget();

	public SharedApplicationData apply( Object target );

	public String getPath();

	public void run( String title, String[] args );

	public void onFrame( RefractionFrame frame );
}

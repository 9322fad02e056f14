package com.BrasaLin.Application;

//------------------------------------------------------------------------------
// The program's start: keeps the command-line arguments for the parts that
// read them and starts the application through the launcher.
//------------------------------------------------------------------------------
public class StartupArguments
{
	protected static String[] arguments = null;

	public static String[] getArguments()
	{
		return arguments;
	}

	public static void main( String[] args )
	{
		arguments = args == null ? new String[0] : args;
		Launcher.startApplication( "Refraction statics", arguments, null );
	}
}

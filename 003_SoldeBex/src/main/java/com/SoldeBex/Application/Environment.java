/*
 * Static holder of run-time facts about the program. The platform, runtime and version fields are
 * filled when the class loads. init must run before print for the arguments and host fields to
 * hold values. init stores the arguments keyed by position, then the host name, a hex id derived
 * from it, and the first usable hardware address. print writes all of these to standard output.
 */
package com.SoldeBex.Application;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;

//------------------------------------------------------------------------------
// What the program knows of where it runs: its command line, the environment
// variables, the host, the platform and its own version.
//------------------------------------------------------------------------------
public class Environment
{
	/** the command-line arguments, by position */
	public static Map<String, String> options = new HashMap<String, String>();
	/** the environment variables */
	public static Map<String, String> e = new HashMap<String, String>( System.getenv() );

	/**
	 * Taken from the change log when the class loads.
	 */
	public static String version = ChangeLog_Flatirons.singleton().currentVersion();
	/**
	 * Set by init to the hex hashCode of the host name, so renaming the host changes it.
	 */
	public static String hostId = "";
	public static String hostLabel = "";
	public static String macAddress = "";
	public static String systemInfo = System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" );
	public static String platformInfo = System.getProperty( "os.arch" );
	public static String runtimeInfo = System.getProperty( "java.vendor" ) + " " + System.getProperty( "java.version" );

	/**
	 * modeFlag starts at 1 and has a setter; stateFlag has only a getter here.
	 */
	protected static int modeFlag = 1;
	protected static int stateFlag = 0;

	//--------------------------------------------------------------------------
	public static void init( String[] args )
	{
		// Clearing first keeps arguments of an earlier init from lingering; keys are positions as
		// text, so args {"-d", "x"} give "0"→"-d" and "1"→"x".
		options.clear();
		if( args != null ) for( int i = 0; i < args.length; i++ ) options.put( Integer.toString( i ), args[i] );
		try
		{
			// Any failure from here on is logged, and the host fields not reached keep their
			// earlier values.
			InetAddress local = InetAddress.getLocalHost();
			hostLabel = local.getHostName();
			hostId = Integer.toHexString( hostLabel.hashCode() );
			for( NetworkInterface ni : Collections.list( NetworkInterface.getNetworkInterfaces() ) )
			{
				byte[] mac = ni.getHardwareAddress();
				// Loopback interfaces and those without a 6-byte address are skipped; the first
				// match is kept.
				if( mac == null || mac.length != 6 || ni.isLoopback() ) continue;
				StringBuilder b = new StringBuilder();
				// Each byte becomes two upper-case hex digits with no separator, giving 12
				// characters.
				for( byte x : mac ) b.append( String.format( "%02X", x ) );
				macAddress = b.toString();
				break;
			}
		}
		catch( Exception ex ){ ExceptionMonitor.add( ex ); }
	}

	//--------------------------------------------------------------------------
	public static void print()
	{
		System.out.println( version );
		System.out.println( hostLabel + " " + hostId + " " + macAddress );
		System.out.println( systemInfo + " " + platformInfo );
		System.out.println( runtimeInfo );
		// HashMap order, so arguments may print out of position order.
		for( Map.Entry<String, String> o : options.entrySet() ) System.out.println( o.getKey() + " " + o.getValue() );
	}

	//--------------------------------------------------------------------------
	public static int getModeFlag(){ return modeFlag; }
	public static void setModeFlag( int f ){ modeFlag = f; }
	public static int getStateFlag(){ return stateFlag; }
}

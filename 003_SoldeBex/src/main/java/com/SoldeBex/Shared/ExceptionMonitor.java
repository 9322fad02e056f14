/*
 * Records caught exceptions in a static list and prints each stack trace; add, entries and clear
 * all lock the class. Callers read a snapshot copy or empty the list. A separate integer counter
 * is changed only through setCounter and is returned unchanged by getCounter, getCurrentCount and
 * getCount. Nothing here ties that counter to the number of stored entries.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
// Collects the exceptions that the application catches, so that they can be
// reported; each one is also printed to the error stream.
//------------------------------------------------------------------------------
public class ExceptionMonitor
{
	protected static final List<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected static int counter = 0;

	//--------------------------------------------------------------------------
	public static synchronized void add( Exception e )
	{
		// A null exception is ignored, so it is neither stored nor printed.
		if( e == null ) return;
		entries.add( new ExceptionMonitorEntry( e ) );
		e.printStackTrace();
	}

	//--------------------------------------------------------------------------
	public static synchronized List<ExceptionMonitorEntry> entries()
	{
		// Returns a copy, so callers can iterate it while other threads keep adding entries.
		return new ArrayList<ExceptionMonitorEntry>( entries );
	}

	//--------------------------------------------------------------------------
	public static synchronized void clear()
	{
		entries.clear();
	}

	//--------------------------------------------------------------------------
	public static int getCounter()
	{
		return counter;
	}

	//--------------------------------------------------------------------------
	public static int getCurrentCount()
	{
		return getCounter();
	}

	//--------------------------------------------------------------------------
	public static int getCount()
	{
		return getCounter();
	}

	//--------------------------------------------------------------------------
	public static void setCounter( int c )
	{
		counter = c;
	}
}

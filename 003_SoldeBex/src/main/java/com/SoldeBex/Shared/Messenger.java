/*
 * Sends messages through one shared instance that is created on first use. broadcast and its typed
 * helpers all call send, which delivers the message to each registered listener on the caller's
 * thread. Listeners are held by weak references, so registering does not keep them alive. A
 * listener that has been garbage collected drops out of the list on the next send or
 * removeListener.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
// Application-wide notifications: a listener registers once and hears every
// message that any part of the program broadcasts.
//------------------------------------------------------------------------------
public class Messenger
{
	public enum Message
	{
		ColumnsModified,
		EikonalModelChanged,
		MoveoutTrendModified,
		PickColumnAdded,
		PicksChanged,
		ProjectPolygonModified,
		ProjectVersionChanged,
		Rebinned,
		ReceiverGeometryChanged,
		ReceiverKilled,
		ShotGeometryChanged,
		ShotKilled,
		TomoVNSModelChanged,
		TraceTableReloaded,
		ShotSelected,
		ReceiverSelected,
		Bin2DSelected,
		Bin3DSelected,
		ReloadAllGathers
	}

	public interface Listener
	{
		public void handleMessenger( Message message, Object sender, Object data );
	}

	protected static Messenger instance = null;

	/**
	 * A listener must stay reachable elsewhere; otherwise it stops receiving messages without any
	 * error.
	 */
	protected final List<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	//--------------------------------------------------------------------------
	public static synchronized Messenger singleton()
	{
		if( instance == null ) instance = new Messenger();
		return instance;
	}

	//--------------------------------------------------------------------------
	public synchronized void addListener( Listener l )
	{
		if( l == null ) return;
		// Registering the same object twice is ignored, so it hears each broadcast once.
		for( WeakReference<Listener> ref : listeners ) if( ref.get() == l ) return;
		listeners.add( new WeakReference<Listener>( l ) );
	}

	//--------------------------------------------------------------------------
	public synchronized void removeListener( Listener l )
	{
		// Also prunes entries whose listener has already been collected.
		listeners.removeIf( ref -> ref.get() == null || ref.get() == l );
	}

	//--------------------------------------------------------------------------
	protected void send( Message message, Object sender, Object data )
	{
		// The list is copied under the lock and the listeners are called outside it. A handler can
		// then add or remove listeners without a ConcurrentModificationException, and it does not
		// hold the lock while it runs.
		List<Listener> current = new ArrayList<Listener>();
		synchronized( this )
		{
			listeners.removeIf( ref -> ref.get() == null );
			for( WeakReference<Listener> ref : listeners ) current.add( ref.get() );
		}
		for( Listener l : current )
		{
			// Each listener's exception goes to ExceptionMonitor, so the listeners after it still
			// get the message.
			try{ l.handleMessenger( message, sender, data ); }
			catch( Exception e ){ ExceptionMonitor.add( e ); }
		}
	}

	//--------------------------------------------------------------------------
	public static void broadcast( Message message, Object sender, Object data )
	{
		singleton().send( message, sender, data );
	}

	public static void broadcastShotSelected( Object sender, int index )
	{
		// The index arrives in data as a boxed Integer, which handlers cast back.
		broadcast( Message.ShotSelected, sender, index );
	}

	public static void broadcastReceiverSelected( Object sender, int index )
	{
		broadcast( Message.ReceiverSelected, sender, index );
	}

	public static void broadcastBin2DSelected( Object sender, int bin )
	{
		broadcast( Message.Bin2DSelected, sender, bin );
	}

	public static void broadcastBin3DSelected( Object sender, int line, int station )
	{
		broadcast( Message.Bin3DSelected, sender, new int[]{ line, station } );
	}

	public static void broadcastReloadAllGathers( Object sender )
	{
		broadcast( Message.ReloadAllGathers, sender, null );
	}
}

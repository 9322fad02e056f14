package com.BrasaLin.Application;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// Drives the modal dialogs a launcher path shows, as a user would: a thread
// watches the windows that show; a window that a handler was given for is
// handed to it once (on the Swing thread), and a message box is closed and
// its message kept.
class UiDriver implements AutoCloseable
{
	protected static class Handler
	{
		final Predicate<Window> matches;
		final Consumer<Window> action;
		boolean done = false;

		Handler( Predicate<Window> matches, Consumer<Window> action )
		{
			this.matches = matches;
			this.action = action;
		}
	}

	final List<String> messages = Collections.synchronizedList( new ArrayList<String>() );
	protected final List<Handler> handlers = Collections.synchronizedList( new ArrayList<Handler>() );
	protected final Set<Window> seen = Collections.newSetFromMap( new WeakHashMap<Window, Boolean>() );
	protected volatile boolean running = true;
	protected final Thread thread = new Thread( this::watch, "UiDriver" );

	UiDriver()
	{
		thread.setDaemon( true );
		thread.start();
	}

	/** the first window that matches (and is not a message box) goes to the action */
	UiDriver on( Predicate<Window> matches, Consumer<Window> action )
	{
		handlers.add( new Handler( matches, action ) );
		return this;
	}

	/** the next file chooser chooses the file */
	UiDriver choose( File file )
	{
		return on( w -> !find( w, JFileChooser.class ).isEmpty(), w -> {
			JFileChooser chooser = find( w, JFileChooser.class ).get( 0 );
			chooser.setSelectedFile( file );
			chooser.approveSelection();
		} );
	}

	protected void watch()
	{
		while( running )
		{
			for( Window w : Window.getWindows() )
			{
				if( !w.isShowing() || seen.contains( w ) ) continue;
				List<JOptionPane> panes = find( w, JOptionPane.class );
				if( w instanceof JDialog && !panes.isEmpty() )
				{
					seen.add( w );
					messages.add( String.valueOf( panes.get( 0 ).getMessage() ) );
					SwingUtilities.invokeLater( w::dispose );
					continue;
				}
				synchronized( handlers )
				{
					for( Handler h : handlers )
					{
						if( h.done || !h.matches.test( w ) ) continue;
						h.done = true;
						seen.add( w );
						SwingUtilities.invokeLater( () -> h.action.accept( w ) );
						break;
					}
				}
			}
			try{ Thread.sleep( 100 ); }
			catch( InterruptedException e ){ return; }
		}
	}

	@Override
	public void close()
	{
		running = false;
		thread.interrupt();
	}

	//--------------------------------------------------------------------------
	// the components of a kind within a container, in the order they are laid out
	//--------------------------------------------------------------------------
	static <T> List<T> find( Component root, Class<T> type )
	{
		ArrayList<T> found = new ArrayList<T>();
		collect( root, type, found );
		return found;
	}

	protected static <T> void collect( Component c, Class<T> type, List<T> found )
	{
		if( type.isInstance( c ) ) found.add( type.cast( c ) );
		if( c instanceof Container ) for( Component child : ( (Container) c ).getComponents() ) collect( child, type, found );
	}

	/** clicks the button of that text in the window */
	static void click( Component root, String text )
	{
		for( AbstractButton b : find( root, AbstractButton.class ) )
			if( text.equals( b.getText() ) )
			{
				b.doClick();
				return;
			}
		throw new IllegalStateException( "no button " + text );
	}
}

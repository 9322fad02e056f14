/*
 * Keeps a list of listeners held through weak references and, on broadcast, hands a pair of
 * objects to each listener that is still alive. Listeners that have been garbage collected are
 * dropped from the list during that pass. addListener ignores null and any listener equal to one
 * already registered, and removeAllListeners clears the list. A static name array shared by the
 * class is read at the start of broadcast and addListener; when it is null, both methods stop
 * early.
 */
package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
public class GenericObjectListener
{
    /**
     * Weak references do not keep a listener alive, so the registering code must hold its own
     * reference or the listener disappears.
     */
    protected ArrayList< WeakReference< Listener > > listeners         = new ArrayList< WeakReference< Listener > >();

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void broadcast( Object obj1, Object obj2 )
    {
      String[] names = getDefaultNames();
      try{
      // Walks from the end so that removing index i does not shift entries still to be visited.
      for( int i=listeners.size()-1; i>=0; i-- )
      {
          WeakReference< Listener > ref = listeners.get( i );
          Listener l = ref.get();
          try{
          // A null name array returns before any listener is notified; the class initializer sets
          // it, so this happens only after setDefaultNames(null).
          if(names == null)return;
          if(l != null)
          {
              // An exception thrown by a listener passes unchanged to the outer catch, which
              // records it and skips every listener at a lower index.
              l.handleGenericObjectListener( obj1, obj2 );
              if(names == null)return;
          } else
          {
              // The referent has been collected, so its empty reference is pruned here rather than
              // on add.
              listeners.remove( i );
          }
      
          if(names == null)return;
      }
             catch(Exception e){throw passThrough(e);}
      }
      }
      catch(Exception e){ExceptionMonitor.add(e);}
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void addListener( Listener _l )
    {
      String[] names = getDefaultNames();
      try{
        // A null listener is ignored and nothing is added.
        if( _l == null ){return;}
    
        for( WeakReference< Listener > ref : listeners )
        {
            Listener l = ref.get();
            try{
            // For a collected reference, l is null, and equals is expected to return false for
            // null, so the loop moves on to the next entry.
            boolean equals = _l.equals( l );
            if(names == null)return;
            if(equals){return;}
            }
            catch(Exception e){throw passThrough(e);}
            if(names == null)break;
        }
    
        // Reached only when no live entry matched, so each listener is registered once.
        listeners.add( new WeakReference< Listener >( _l ) );
      }catch(Exception e){ExceptionMonitor.add(e);}
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public void removeAllListeners()
    {
        listeners.clear();
    }

    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    //--------------------------------------------------------------------------
    public interface Listener
    {
        public void handleGenericObjectListener( Object obj1, Object obj2 );
    }


private static Exception passThrough(Exception e){
    return e;
}


    /**
     * Sets the shared name array.
     * @param g String[]
     */
    public static void setDefaultNames(String[] g){
        // Accepts null, which makes broadcast stop before notifying anyone and makes addListener
        // return without adding whenever the list is non-empty.
        defaultNames = g;
    }
    /**
     *
     * @return String[]
     */
    public static String[] getDefaultNames(){
        return defaultNames;
    }
static{
    // When the class loads, the field has no value yet, so this always installs a four-element
    // array whose slots are all null.
    String[] names = getDefaultNames();
    if(names == null)setDefaultNames(new String[4]);
}
//--------------------------------------------------------------------------
private static String[] defaultNames;
}

package com.BrasaLin.Action;

import java.util.ArrayList;
import java.util.List;

//------------------------------------------------------------------------------
// A queue of jobs, run in order by an ActionRunner. The queue filled last is
// the one the queue panels show when they are not handed one.
// ActionList is another name of this class.
//------------------------------------------------------------------------------
public class ActionManager
{
	protected static ActionManager current = null;

	protected final ArrayList<ActionBase> actions = new ArrayList<ActionBase>();

	//--------------------------------------------------------------------------
	// the queue a job was added to last; null when none yet
	//--------------------------------------------------------------------------
	public static synchronized ActionManager current()
	{
		return current;
	}

	//--------------------------------------------------------------------------
	public synchronized void add( ActionBase action )
	{
		if( action == null ) return;
		actions.add( action );
		synchronized( ActionManager.class ){ current = this; }
	}

	public synchronized void clear()
	{
		actions.clear();
	}

	//--------------------------------------------------------------------------
	// empties the queue and clears the state of the jobs that were in it
	//--------------------------------------------------------------------------
	public synchronized void reset()
	{
		for( ActionBase a : actions )
		{
			a.cancelled = false;
			a.failed = false;
			a.errorMessage = "";
		}
		actions.clear();
	}

	//--------------------------------------------------------------------------
	public synchronized int size()
	{
		return actions.size();
	}

	public synchronized ActionBase get( int index )
	{
		return actions.get( index );
	}

	/** a copy of the queue, in order */
	public synchronized List<ActionBase> actions()
	{
		return new ArrayList<ActionBase>( actions );
	}
}

package com.SoldeBex.Ensemble.Worker;

import java.util.ArrayList;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

//------------------------------------------------------------------------------
// An ordered list of workers. work runs them one after the other on an
// ensemble, each on the output of the one before. The sequence listens to its
// workers and relays what they broadcast to its own listeners with itself as
// source (the panels run it again when settings.autoUpdate is on); changes to
// the list are broadcast as MessageType.SequenceModified.
// An interactive sequence works on a gather a window shows; a processing
// sequence starts with a source worker that makes the ensembles.
//------------------------------------------------------------------------------
public class EnsembleWorker_Sequence extends GenericObjectListener implements GenericObjectListener.Listener
{
	public enum SequenceType
	{
		Interactive,
		Processing
	}

	public enum MessageType
	{
		SequenceModified,
		SelectionChanged
	}

	public static class Settings
	{
		/** the window runs the sequence again when a worker's settings change */
		public boolean autoUpdate = true;
	}

	public final SequenceType type;
	public final Settings settings = new Settings();
	/** set while a file is read: the workers' messages are not relayed */
	public boolean loading = false;

	protected final ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	protected int selectedIndex = -1;
	protected boolean dirty = false;

	//--------------------------------------------------------------------------
	public EnsembleWorker_Sequence( SequenceType type )
	{
		this.type = type == null ? SequenceType.Interactive : type;
	}

	public SequenceType getType(){ return type; }

	//--------------------------------------------------------------------------
	// the workers
	//--------------------------------------------------------------------------
	public int size(){ return workers.size(); }
	public EnsembleWorker_Base worker( int i ){ return workers.get( i ); }
	public int indexOf( EnsembleWorker_Base worker ){ return workers.indexOf( worker ); }

	public void add( EnsembleWorker_Base worker )
	{
		insert( workers.size(), worker );
	}

	public void insert( int index, EnsembleWorker_Base worker )
	{
		if( worker == null ) return;
		worker.sequence = this;
		worker.addListener( this );
		workers.add( Math.max( 0, Math.min( index, workers.size() ) ), worker );
		changed();
	}

	public void remove( int index )
	{
		if( index < 0 || index >= workers.size() ) return;
		EnsembleWorker_Base worker = workers.remove( index );
		worker.sequence = null;
		if( index < selectedIndex ) selectedIndex--;
		if( selectedIndex >= workers.size() ) selectedIndex = workers.size() - 1;
		changed();
	}

	// moves the worker at index by step places (-1 up, +1 down)
	public void move( int index, int step )
	{
		int to = index + step;
		if( index < 0 || index >= workers.size() || to < 0 || to >= workers.size() ) return;
		workers.add( to, workers.remove( index ) );
		if( selectedIndex == index ) selectedIndex = to;
		else if( selectedIndex == to ) selectedIndex = index;
		changed();
	}

	public void clear()
	{
		for( EnsembleWorker_Base worker : workers ) worker.sequence = null;
		workers.clear();
		selectedIndex = -1;
		changed();
	}

	//--------------------------------------------------------------------------
	// the worker whose editor is shown
	//--------------------------------------------------------------------------
	public int getSelectedIndex(){ return selectedIndex; }

	public EnsembleWorker_Base selectedWorker()
	{
		return selectedIndex >= 0 && selectedIndex < workers.size() ? workers.get( selectedIndex ) : null;
	}

	public void setSelectedIndex( int index )
	{
		selectedIndex = workers.isEmpty() ? -1 : Math.max( 0, Math.min( index, workers.size() - 1 ) );
		if( !loading ) broadcast( this, MessageType.SelectionChanged );
	}

	//--------------------------------------------------------------------------
	// changes
	//--------------------------------------------------------------------------
	public boolean isDirty(){ return dirty; }
	public void setDirty( boolean value ){ dirty = value; }

	public void emit( MessageType message, Object data )
	{
		broadcast( this, message );
	}

	protected void changed()
	{
		dirty = true;
		if( !loading ) emit( MessageType.SequenceModified, null );
	}

	// a worker's broadcast: its settings changed
	@Override
	public void handleGenericObjectListener( Object source, Object message )
	{
		if( loading ) return;
		dirty = true;
		broadcast( this, message );
	}

	//--------------------------------------------------------------------------
	// Runs the workers on the ensemble, each on the output of the one before,
	// and returns the last output. A worker that gives no output (or fails)
	// hands its input on, so that one worker does not break the chain.
	//--------------------------------------------------------------------------
	public Ensemble work( Ensemble ensemble )
	{
		Ensemble current = ensemble;
		for( EnsembleWorker_Base worker : new ArrayList<EnsembleWorker_Base>( workers ) )
		{
			try
			{
				worker.performWork( current );
				Ensemble output = worker.outputCount() > 0 && worker.outputValid( 0 ) ? worker.output( 0 ) : null;
				if( output != null ) current = output;
			}
			catch( Exception e )
			{
				ExceptionMonitor.add( e );
			}
		}
		return current;
	}

	// the end of a run: the workers close what they keep open
	public void finishWork()
	{
		for( EnsembleWorker_Base worker : workers ) worker.finishWork();
	}
}

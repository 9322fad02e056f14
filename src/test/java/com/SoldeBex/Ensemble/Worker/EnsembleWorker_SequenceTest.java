/*
 * Tests EnsembleWorker_Sequence with a small worker, Step, which adds a constant to sample 0 of
 * each trace and can withhold its output. The first test chains three Steps and checks that each
 * works on the ensemble handed on by the one before. A worker with no output passes its input
 * along. The second test checks that a worker's broadcast reaches the sequence's listeners with
 * the sequence as source and marks the sequence dirty. It also checks that removing the only
 * worker leaves SequenceModified as the last message.
 */
package com.SoldeBex.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.GenericObjectListener;

class EnsembleWorker_SequenceTest
{
	// adds its step to the first sample of every trace; with forget it gives no output
	static class Step extends EnsembleWorker_Base
	{
		final float step;
		final boolean forget;
		/**
		 * Set by work to the ensemble it changed, or to null when forget is true; outputValid and
		 * output both read it.
		 */
		Ensemble output;

		Step( float step, boolean forget ){ this.step = step; this.forget = forget; }

		@Override public String uniqueID(){ return "step"; }
		@Override protected void work( Ensemble e )
		{
			for( int i = 0; i < e.traceCount(); i++ ) e.trace( i ).data().put( 0, e.trace( i ).data().get( 0 ) + step );
			output = forget ? null : e;
		}
		@Override public boolean hasEditorWidget(){ return false; }
		@Override public JComponent editorWidget(){ return null; }
		@Override public void getParametersFromWidget(){ }
		@Override public void reloadEditorWidgetFromParams(){ }
		@Override public int outputCount(){ return 1; }
		@Override public boolean outputValid( int i ){ return output != null; }
		@Override public String outputName( int i ){ return ""; }
		@Override public Ensemble output( int i ){ return output; }
	}

	static Ensemble oneTrace()
	{
		Ensemble e = new Ensemble();
		// One trace of two zero samples, so sample 0 ends up as the sum of the steps that ran on
		// it.
		e.addTrace().data().insertArray( new float[]{ 0.0f, 0.0f }, 2 );
		return e;
	}

	@Test
	void workersRunInOrderOnTheOutputBefore()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Interactive );
		sequence.add( new Step( 1.0f, false ) );
		sequence.add( new Step( 10.0f, true ) );	// no output: its input goes on
		sequence.add( new Step( 100.0f, false ) );
		Ensemble e = oneTrace();
		// 1 + 10 + 100 = 111: the middle step still changes the shared ensemble in place although
		// it reports no output, and the same object comes back from the sequence.
		assertSame( e, sequence.work( e ) );
		assertEquals( 111.0f, e.trace( 0 ).data().get( 0 ), 0.0f );
	}

	@Test
	void workerMessagesAreRelayedWithTheSequenceAsSource()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence( EnsembleWorker_Sequence.SequenceType.Interactive );
		Step worker = new Step( 1.0f, false );
		sequence.add( worker );
		ArrayList<Object[]> heard = new ArrayList<Object[]>();
		GenericObjectListener.Listener listener = ( source, message ) -> heard.add( new Object[]{ source, message } );
		sequence.addListener( listener );
		// Cleared first, so the check below shows that the relayed message is what set the flag.
		sequence.setDirty( false );
		worker.broadcast( worker, "changed" );
		assertEquals( 1, heard.size() );
		assertSame( sequence, heard.get( 0 )[0] );
		assertEquals( "changed", heard.get( 0 )[1] );
		assertEquals( true, sequence.isDirty() );

		sequence.move( 0, 1 );	// nothing to move past
		sequence.remove( 0 );
		assertEquals( 0, sequence.size() );
		// The last message heard is the one sent by remove, after the earlier relayed "changed".
		assertEquals( EnsembleWorker_Sequence.MessageType.SequenceModified, heard.get( heard.size() - 1 )[1] );
	}
}

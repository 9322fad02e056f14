/*
 * Runs a queue of logging jobs through ActionRunner and checks the outcome of three cases: all
 * jobs succeed, one fails, or the run is cancelled. Each Step adds its title to a shared list and
 * reports it to the monitor, so the list shows which jobs ran and in what order. The runner's
 * succeeded, completedCount and failedAction fields, and each job's own failed and errorMessage,
 * carry the result.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.TestProjects;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

public class ActionRunnerTest
{
	// a job that logs its run and reports through the monitor
	static class Step extends ActionBase
	{
		/**
		 * Shared with the test, which reads it afterwards to see which jobs ran and in what order.
		 */
		final ArrayList<String> log;
		final boolean succeeds;

		Step( String name, ArrayList<String> log, boolean succeeds )
		{
			title = name;
			this.log = log;
			this.succeeds = succeeds;
		}

		@Override
		public boolean execute( IProgressMonitor monitor )
		{
			log.add( title );
			// TestProjects.Monitor collects these level-1 messages, so the test can compare them
			// with the run order.
			monitor.setMessage_Level1( title );
			monitor.setPercentDone( 100.0 );
			// errorMessage is set only on failure, and the queue must keep it after the run.
			if( !succeeds ) errorMessage = "no data";
			return succeeds;
		}
	}

	@Test
	public void runsAQueueOfTwoInOrder()
	{
		ArrayList<String> log = new ArrayList<String>();
		ActionManager queue = new ActionManager();
		queue.add( new Step( "export", log, true ) );
		queue.add( new Step( "import", log, true ) );
		TestProjects.Monitor monitor = new TestProjects.Monitor();

		ActionRunner runner = ActionRunner.runWithMonitor( queue, monitor );
		assertTrue( runner.succeeded );
		assertEquals( 2, runner.completedCount );
		// The order "export" before "import" shows the jobs ran in the order they were added.
		assertEquals( java.util.List.of( "export", "import" ), log );
		assertEquals( java.util.List.of( "export", "import" ), monitor.messages );

		// without a display the constructor runs the queue on the calling thread
		log.clear();
		// The same queue is run a second time, and log was cleared just before, so a size of 2
		// counts only this run.
		assertTrue( new ActionRunner( queue, "p1" ).succeeded );
		assertEquals( 2, log.size() );
	}

	@Test
	public void aFailureStopsTheQueueAndKeepsItsError()
	{
		ArrayList<String> log = new ArrayList<String>();
		ActionManager queue = new ActionManager();
		Step failing = new Step( "export", log, false );
		queue.add( failing );
		queue.add( new Step( "import", log, true ) );

		ActionRunner runner = ActionRunner.runWithMonitor( queue, new TestProjects.Monitor() );
		assertFalse( runner.succeeded );
		// The runner records the job that returned false, and the job's failed flag is set as
		// well.
		assertSame( failing, runner.failedAction );
		assertTrue( failing.failed );
		assertEquals( "no data", failing.errorMessage );
		// Only "export" is logged, so "import" never started after the failure.
		assertEquals( java.util.List.of( "export" ), log );
	}

	@Test
	public void cancelStopsTheRunningJobAndTheRest()
	{
		ArrayList<String> log = new ArrayList<String>();
		ActionManager queue = new ActionManager();
		// The runner is built before any job exists because the first job's body calls it. The
		// queue is still empty here, and the jobs below run only when run is called.
		ActionRunner runner = new ActionRunner( queue, null, false );
		queue.add( new ActionBase()
		{
			@Override
			public boolean execute( IProgressMonitor monitor )
			{
				runner.cancel();
				// cancelled is the job's own inherited field, so "true" here shows that cancel
				// reached the job already running.
				log.add( "first saw cancel " + cancelled );
				return true;
			}
		} );
		queue.add( new Step( "second", log, true ) );

		// run reports false even though the cancelled job returned true. failedAction stays null
		// because no job failed, and "second" is never logged.
		assertFalse( runner.run( new TestProjects.Monitor() ) );
		assertNull( runner.failedAction );
		assertEquals( java.util.List.of( "first saw cancel true" ), log );
	}
}

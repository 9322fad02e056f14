/*
 * Checks the worker factory's menus and worker creation. The menu helper walks every category the
 * factory lists for a sequence type and collects the class names of the workers it offers. The
 * tests compare that set with the factory's class list, create each listed class by name, and
 * contrast interactive menus with plain processing menus. Each test reaches the factory through
 * its shared instance.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType;

class WorkerFactoryTest
{
	/**
	 * Collects fully qualified class names across every category listed with the first flag true
	 * for the given type; the set drops repeats, so a worker found under two categories counts
	 * once.
	 */
	static HashSet<String> menu( SequenceType type )
	{
		WorkerFactory factory = WorkerFactory.getInstance();
		HashSet<String> offered = new HashSet<String>();
		for( String category : factory.getCategories( true, type ) )
			for( EnsembleWorker_Base worker : factory.getWorkers( category ) ) offered.add( worker.getClass().getName() );
		return offered;
	}

	@Test
	void addMenuOffersEveryWorker()
	{
		HashSet<String> offered = menu( SequenceType.Processing );
		for( String name : WorkerFactory.WORKER_CLASSES ) assertTrue( offered.contains( name ), name );
		// The factory's class collection must be exactly as long as the name array, so an extra or
		// missing registration fails here even when every listed name is offered.
		assertEquals( WorkerFactory.WORKER_CLASSES.length, WorkerFactory.getInstance().workerClasses().size() );
	}

	@Test
	void createWorkerMakesANewWorkerOfTheClass()
	{
		WorkerFactory factory = WorkerFactory.getInstance();
		for( String name : WorkerFactory.WORKER_CLASSES ) assertEquals( name, factory.createWorker( name ).getClass().getName() );
		// An unknown class name gives null rather than an exception.
		assertEquals( null, factory.createWorker( "no such worker" ) );
	}

	@Test
	void interactiveMenusLeaveOutSourcesAndPlainMenusTheDisabledWorkers()
	{
		HashSet<String> interactive = new HashSet<String>();
		HashSet<String> plain = new HashSet<String>();
		WorkerFactory factory = WorkerFactory.getInstance();
		// The interactive set is built with the flag true and the plain set with the flag false
		// and the processing type; both are keyed by simple class name for the checks below.
		for( String category : factory.getCategories( true, SequenceType.Interactive ) )
			for( EnsembleWorker_Base worker : factory.getWorkers( category, true, SequenceType.Interactive ) ) interactive.add( worker.getClass().getSimpleName() );
		for( String category : factory.getCategories( false, SequenceType.Processing ) )
			for( EnsembleWorker_Base worker : factory.getWorkers( category, false, SequenceType.Processing ) ) plain.add( worker.getClass().getSimpleName() );
		assertFalse( interactive.contains( "SyntheticWorker" ) );
		assertFalse( interactive.contains( "GridEnsembleImporter" ) );
		assertTrue( interactive.contains( "AgcWorker" ) );
		assertFalse( plain.contains( "TraceRemovalWorker" ) );	// disabled by default
		assertTrue( plain.contains( "SyntheticWorker" ) );
	}
}

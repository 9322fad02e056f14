package com.BrasaLin.Ensemble.Worker.TimeShift;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.Gathers;

// The parameter keys, rule sub-trees and header categories are hidden strings ("").
class TimeShiftWorkersTest
{
	@Test
	void constantShiftMovesEveryTrace()
	{
		Ensemble e = Gathers.shot( Gathers.line( 4, 100.0 ), 10, 4.0f, ( i, t ) -> 1.0f );
		ConstantTimeShiftWorker worker = new ConstantTimeShiftWorker();
		worker.parameterTree().double_put( "", 50.0 );
		Gathers.run( worker, e );
		for( float t : Gathers.times( e ) ) assertEquals( 50.0, t, 1e-4 );
	}

	@Test
	void flagRulesChooseTheTracesToShift()
	{
		// a rule without a range takes every trace that has the header (max defaults to +1E20)
		Ensemble e = Gathers.shot( Gathers.line( 4, 100.0 ), 10, 4.0f, ( i, t ) -> 1.0f );
		Gathers.header( e, "FLAG", "FLAG", DataType.Double, 1.0, 2.0, 3.0, 2.0 );
		ConstantTimeShiftWorker worker = new ConstantTimeShiftWorker();
		worker.advancedMode = true;
		worker.parameterTree().double_put( "", 50.0 );
		ParameterTree rule = worker.parameterTree().ParameterTree_get( "" );
		rule.bool_put( "", true );
		rule.string_put( "", "FLAG" );	// header category and name
		Gathers.run( worker, e );
		for( float t : Gathers.times( e ) ) assertEquals( 50.0, t, 1e-4 );

		// a range [2, 2] (minimum and maximum share the key) takes the traces of value 2 only
		e = Gathers.shot( Gathers.line( 4, 100.0 ), 10, 4.0f, ( i, t ) -> 1.0f );
		Gathers.header( e, "FLAG", "FLAG", DataType.Double, 1.0, 2.0, 3.0, 2.0 );
		rule.double_put( "", 2.0 );
		Gathers.run( worker, e );
		float[] t = Gathers.times( e );
		assertEquals( 0.0, t[0], 1e-4 );
		assertEquals( 50.0, t[1], 1e-4 );
		assertEquals( 0.0, t[2], 1e-4 );
		assertEquals( 50.0, t[3], 1e-4 );
	}

	@Test
	void headerShiftAddsTheChosenHeaderOncePerCategory()
	{
		// the two header categories the worker reads are both "": the header is added twice
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 10, 4.0f, ( i, t ) -> 1.0f );
		Gathers.header( e, "", "DELAY", DataType.Double, 10.0, 20.0 );
		HeaderTimeShiftWorker worker = new HeaderTimeShiftWorker();
		worker.parameterTree().string_put( "", "DELAY" );
		Gathers.run( worker, e );
		float[] t = Gathers.times( e );
		assertEquals( 2 * 10.0, t[0], 1e-4 );
		assertEquals( 2 * 20.0, t[1], 1e-4 );
	}
}

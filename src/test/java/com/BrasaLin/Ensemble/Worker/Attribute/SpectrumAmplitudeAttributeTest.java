/*
 * Checks that the spectrum attribute worker, run on a two-trace 50 Hz gather, leaves a
 * supplemental curve on every trace under the empty name.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Ensemble.Worker.Gathers;

class SpectrumAmplitudeAttributeTest
{
	@Test
	void eachTraceGetsItsSpectrumCurvePerSample()
	{
		// the two curve names are hidden (""): the second curve takes the first one's place
		Ensemble e = Gathers.shot( Gathers.line( 2, 100.0 ), 250, 4.0f, ( i, t ) -> Gathers.sine( 50.0, t ) );
		Gathers.run( new SpectrumAmplitudeAttribute(), e );
		for( int i = 0; i < 2; i++ )
		{
			EnsembleTrace.SupplementalData curve = e.trace( i ).supplementalData().get( "" );
			assertTrue( curve != null );
			// The curve holds one value per input sample (250) and carries the trace's 4 ms
			// interval, so it lines up with the trace's time axis.
			assertEquals( 250, curve.values.length );
			assertEquals( 4.0f, curve.sampleInterval, 0.0f );
		}
	}
}

/*
 * Checks FFT_1D_Wrapper's spike removal on 1024 samples of seeded Gaussian noise plus a sine of
 * amplitude 5. The sine makes exactly 100 cycles per trace, so the tone falls in a single
 * frequency bin.
 */
package com.SoldeBex.FFT;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

public class FFT_1D_WrapperTest
{
	@Test
	public void removesASpikeAtOneFrequency()
	{
		int n = 1024;
		Random random = new Random( 3 );
		float[] noise = new float[n];
		float[] trace = new float[n];
		for( int i = 0; i < n; i++ )
		{
			noise[i] = (float) random.nextGaussian();
			trace[i] = noise[i] + 5.0f * (float) Math.sin( 2 * Math.PI * 100 * i / n );
		}
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper( n );
		float before = fft.computeFrequencySpike( trace );
		assertTrue( before > 5 * fft.computeFrequencySpike( noise.clone() ) );

		fft.removeFrequencySpikes( trace, 3.0f );
		assertTrue( fft.computeFrequencySpike( trace ) < 3.5f );
		double rest = 0;
		for( int i = 0; i < n; i++ ) rest += ( trace[i] - noise[i] ) * ( trace[i] - noise[i] );
		// The RMS of the trace minus the original noise measures what is left of the tone plus
		// anything else the removal changed.
		assertTrue( Math.sqrt( rest / n ) < 0.5, "only the tone is taken out" );
	}
}

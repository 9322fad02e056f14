/*
 * Fits a layered velocity model to first-break picks. The parameter vector holds ln v for each
 * layer, followed by the thicknesses of all layers but the last. solve builds a start from
 * SegmentedFit and DelayTimeSolver, then runs the seeded search. The result is decoded into a
 * LayeredModel, whose travelTime uses GliHelper, the same function misfit scores with. showDialog
 * copies the spinner values into the public fields layers and iterations, takes the picks from the
 * session's PickModel, and sets model and accepted for the caller to read.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;
import com.BrasaLin.Refraction.DelayTime.SegmentedFit;
import com.BrasaLin.Refraction.GLI.GliHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;

//------------------------------------------------------------------------------
// Variable-neighbourhood search of a layered model (velocities and
// thicknesses) against first-break picks: from the model of a segmented
// straight-line fit, the search shakes k parameters of the best model at
// random (k = 1 .. all), improves the shaken model by a coordinate descent
// with shrinking steps, and keeps it when its rms misfit is lower (back to
// k = 1), else widens the neighbourhood. showDialog asks for the layers and
// the iterations and solves the picks of the session's interactive model.
//------------------------------------------------------------------------------
public class VnsSolver
{
	public enum Mode { InteractivePicks }

	//--------------------------------------------------------------------------
	// the result: the model, its misfit and the picks it was fitted to
	//--------------------------------------------------------------------------
	public static class LayeredModel
	{
		/**
		 * Velocities from the top down. As solve fills it, thicknesses has one entry fewer,
		 * because the bottom layer has no thickness.
		 */
		public double[] velocities;
		public double[] thicknesses;
		/**
		 * The rms difference between the picked times and the model's times, in the picks' time
		 * units.
		 */
		public double rms;
		public int iterations;
		/**
		 * Copies of the offsets and times the model was fitted to.
		 */
		public double[] offsets;
		public double[] times;

		public double travelTime( double offset )
		{
			return GliHelper.travelTime( offset, velocities, thicknesses );
		}
	}

	/**
	 * True only after OK was pressed and solve returned a model.
	 */
	public boolean accepted = false;
	public int layers = 2;
	/**
	 * The number of shake steps solve runs. The dialog limits it to 10..100000 and layers to 2..6.
	 */
	public int iterations = 300;
	/**
	 * The search is seeded, so the same picks and settings always give the same model.
	 */
	public long seed = 1L;

	protected final Mode mode;
	protected LayeredModel model = null;

	public VnsSolver( Mode mode )
	{
		this.mode = mode;
	}

	public Mode mode(){ return mode; }
	public LayeredModel getModel(){ return model; }

	//--------------------------------------------------------------------------
	// asks for the layers and iterations; OK solves the picks
	//--------------------------------------------------------------------------
	public void showDialog()
	{
		// Cleared first, so Cancel, closing the window or an exception all leave it false.
		accepted = false;
		try
		{
			// A modal dialog: setVisible below blocks until OK or Cancel disposes it.
			final JDialog dialog = new JDialog( (Dialog) null, "VNS", true );
			JSpinner layerSpinner = new JSpinner( new SpinnerNumberModel( layers, 2, 6, 1 ) );
			JSpinner iterationSpinner = new JSpinner( new SpinnerNumberModel( iterations, 10, 100000, 10 ) );
			JPanel fields = new JPanel( new GridLayout( 2, 2, 6, 6 ) );
			fields.add( new JLabel( "Layers" ) );
			fields.add( layerSpinner );
			fields.add( new JLabel( "Iterations" ) );
			fields.add( iterationSpinner );
			JButton ok = new JButton( "OK" ), cancel = new JButton( "Cancel" );
			// A one-element array, so the listener lambda can set a value that the code after
			// setVisible reads.
			final boolean[] pressed = { false };
			ok.addActionListener( e -> { pressed[0] = true; dialog.dispose(); } );
			cancel.addActionListener( e -> dialog.dispose() );
			JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
			buttons.add( ok );
			buttons.add( cancel );
			dialog.getContentPane().setLayout( new BorderLayout() );
			dialog.getContentPane().add( fields, BorderLayout.CENTER );
			dialog.getContentPane().add( buttons, BorderLayout.SOUTH );
			dialog.pack();
			dialog.setLocationRelativeTo( null );
			dialog.setVisible( true );
			// Unless OK was pressed, layers, iterations and model keep their previous values.
			if( !pressed[0] ) return;
			layers = (Integer) layerSpinner.getValue();
			iterations = (Integer) iterationSpinner.getValue();

			PickModel picks = RefractionSession.getInstance().getPickModel();
			// preparePicks runs before allPicks. Row 0 is passed as the offsets and row 1 as the
			// times.
			picks.preparePicks();
			double[][] p = picks.allPicks();
			model = solve( p[0], p[1], layers );
			accepted = model != null;
		}
		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	//==========================================================================
	// the search
	//==========================================================================
	public LayeredModel solve( double[] offsets, double[] times, int layerCount )
	{
		final int n = offsets.length;
		// There are 2·layers − 1 unknowns, so fewer picks than that gives null; three layers need
		// at least 5 picks.
		final int layers = Math.max( 2, layerCount );
		if( n < 2 * layers - 1 ) return null;

		// the start: the segmented fit
		SegmentedFit fit = SegmentedFit.fitPoints( offsets, times, layers, 80 );
		double[] v = new double[layers], delays = new double[layers];
		for( int k = 0; k < layers; k++ )
		{
			boolean have = k < fit.segments && fit.slowness[k] > 0.0;
			// A layer that has a fitted segment with positive slowness gets 1000 / slowness. A
			// missing layer below the first gets 1.5 times the layer above; a missing first layer
			// gets the mean apparent velocity.
			v[k] = have ? 1000.0 / fit.slowness[k] : k > 0 ? 1.5 * v[k - 1] : apparentVelocity( offsets, times );
			// Velocities are forced to increase downward. A value not above the layer above (this
			// includes NaN) becomes 1.2 times that layer; 800 then 700 gives 800 then 960.
			if( k > 0 && !( v[k] > v[k - 1] ) ) v[k] = 1.2 * v[k - 1];
			// The delay is half the segment's intercept, never below 0. Layers without a segment
			// get NO_VALUE.
			delays[k] = k < fit.segments ? Math.max( 0.0, 0.5 * fit.intercept[k] ) : DelayTimeSolver.NO_VALUE;
		}
		double[] h = DelayTimeSolver.thicknesses( v, delays );
		double maxOffset = 0.0;
		// The largest signed offset, which is 0 when every offset is ≤ 0.
		for( double x : offsets ) maxOffset = Math.max( maxOffset, x );
		// A thickness the delay-time solution could not give starts at 5% of the largest offset; a
		// largest offset of 120 gives 6.
		for( int k = 0; k < h.length; k++ ) if( Double.isNaN( h[k] ) ) h[k] = 0.05 * maxOffset;

		int parameters = 2 * layers - 1;
		double[] best = new double[parameters];
		double[] step = new double[parameters];
		for( int k = 0; k < layers; k++ )
		{
			// Velocities are searched as logarithms, so they stay positive, and a step of 0.2
			// scales a velocity by about 1.22.
			best[k] = Math.log( v[k] );
			step[k] = 0.2;
		}
		for( int k = 0; k < layers - 1; k++ )
		{
			best[layers + k] = h[k];
			// The step is half the thickness, but at least 0.5% of the largest offset; a zero
			// thickness with a largest offset of 200 gets a step of 1.
			step[layers + k] = 0.5 * Math.max( h[k], 0.01 * maxOffset );
		}
		// The start is descended first, so every shake begins from a local minimum.
		best = descend( best, step, offsets, times, layers );
		double bestMisfit = misfit( best, offsets, times, layers );

		Random random = new Random( seed );
		int iteration = 0;
		int k = 1;
		while( iteration < iterations )
		{
			iteration++;
			// shake k parameters of the best model
			double[] trial = best.clone();
			int[] chosen = choose( random, parameters, k );
			// The shake grows with k: each chosen parameter moves uniformly within ±step·(1 +
			// 2k/P). With P = 5 and k = 2, the bound is 1.8 steps; with k = P, it is 3 steps.
			double scale = (double) k / parameters;
			for( int c : chosen ) trial[c] += ( 2.0 * random.nextDouble() - 1.0 ) * step[c] * ( 1.0 + 2.0 * scale );
			// Shaken thicknesses are clipped to 0, because descend refuses any move below zero.
			for( int c = layers; c < parameters; c++ ) trial[c] = Math.max( 0.0, trial[c] );
			trial = descend( trial, step, offsets, times, layers );
			double m = misfit( trial, offsets, times, layers );
			// The 1e-9 margin keeps rounding-level gains from counting as an improvement and
			// resetting k.
			if( m < bestMisfit - 1.0e-9 )
			{
				best = trial;
				bestMisfit = m;
				k = 1;
			}
			else if( ++k > parameters ) k = 1;
		}

		LayeredModel result = new LayeredModel();
		result.velocities = new double[layers];
		result.thicknesses = new double[layers - 1];
		for( int c = 0; c < layers; c++ ) result.velocities[c] = Math.exp( best[c] );
		// Thicknesses are clipped as misfit clips them, so the reported model is the one that was
		// scored.
		for( int c = 0; c < layers - 1; c++ ) result.thicknesses[c] = Math.max( 0.0, best[layers + c] );
		result.rms = bestMisfit;
		result.iterations = iteration;
		result.offsets = offsets.clone();
		result.times = times.clone();
		return result;
	}

	// mean apparent velocity of the picks, in the units of 1000 / slowness
	private static double apparentVelocity( double[] offsets, double[] times )
	{
		// The sum of absolute offsets divided by the sum of absolute times, scaled by 1000 like
		// 1000 / slowness above.
		double x = 0.0, t = 0.0;
		for( int i = 0; i < offsets.length; i++ )
		{
			x += Math.abs( offsets[i] );
			t += Math.abs( times[i] );
		}
		return 1000.0 * x / t;
	}

	/**
	 * A partial Fisher–Yates shuffle: the first k slots of the shuffled index list are k distinct
	 * parameter indices, each subset equally likely. With P = 3 and k = 2, it returns two
	 * different indices out of 0..2.
	 */
	protected static int[] choose( Random random, int parameters, int k )
	{
		int[] all = new int[parameters];
		for( int i = 0; i < parameters; i++ ) all[i] = i;
		for( int i = 0; i < k; i++ )
		{
			int j = i + random.nextInt( parameters - i );
			int t = all[i];
			all[i] = all[j];
			all[j] = t;
		}
		return Arrays.copyOf( all, k );
	}

	// coordinate descent: each parameter moves by its step while that helps; steps halve down to 1/1000
	protected static double[] descend( double[] start, double[] steps, double[] offsets, double[] times, int layers )
	{
		// Both arrays are cloned, so neither the caller's start nor its steps change; the steps
		// halve only within this call.
		double[] p = start.clone();
		double[] step = steps.clone();
		double f = misfit( p, offsets, times, layers );
		// Only a round in which nothing moved halves the steps, so twelve rounds allow at most
		// twelve halvings, a factor of 1/4096.
		for( int round = 0; round < 12; round++ )
		{
			boolean moved = false;
			for( int c = 0; c < p.length; c++ )
			{
				for( int direction = -1; direction <= 1; direction += 2 )
				{
					while( true )
					{
						double[] q = p.clone();
						q[c] += direction * step[c];
						// A thickness step that would go below zero is refused.
						if( c >= layers && q[c] < 0.0 ) break;
						double g = misfit( q, offsets, times, layers );
						// A coordinate keeps stepping in one direction while each step strictly
						// lowers the misfit, then tries the other direction. A NaN misfit also
						// stops it.
						if( !( g < f ) ) break;
						p = q;
						f = g;
						moved = true;
					}
				}
			}
			if( !moved ) for( int c = 0; c < step.length; c++ ) step[c] *= 0.5;
		}
		return p;
	}

	// rms misfit (ms) of the picks for parameters ln v0..ln vn, h0..h(n-1)
	protected static double misfit( double[] p, double[] offsets, double[] times, int layers )
	{
		double[] v = new double[layers], h = new double[layers - 1];
		for( int c = 0; c < layers; c++ ) v[c] = Math.exp( p[c] );
		// A negative thickness is scored as 0.
		for( int c = 0; c < layers - 1; c++ ) h[c] = Math.max( 0.0, p[layers + c] );
		double e = 0.0;
		for( int i = 0; i < offsets.length; i++ )
		{
			double r = times[i] - GliHelper.travelTime( offsets[i], v, h );
			e += r * r;
		}
		// The root of the mean squared residual: residuals 3 and −4 give √(25/2) ≈ 3.54.
		return Math.sqrt( e / offsets.length );
	}
}

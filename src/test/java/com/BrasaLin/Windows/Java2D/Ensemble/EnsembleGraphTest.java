/*
 * Builds an eight-trace gather whose samples are zero up to sample 100 and a sine after it, paints
 * it through a one-track EnsembleGraph, and inspects the image. After the arrival each trace must
 * have dark pixels 3 to 8 pixels to both sides of its position; before it, nothing dark 4 pixels
 * away, yet the trace line itself is dark.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

// A gather of eight traces drawn as wiggles: each trace's line swings both
// ways about its position, and the plot stays white between the traces above
// the first arrivals.
public class EnsembleGraphTest
{
	static final int TRACES = 8;
	static final int SAMPLES = 200;

	@Test
	public void drawsAGather()
	{
		Ensemble gather = new Ensemble();
		for( int t = 0; t < TRACES; t++ )
		{
			EnsembleTrace trace = gather.addTrace();
			float[] a = new float[SAMPLES];
			// Samples 0 to 99 stay zero; from sample 100 the sine advances 0.3 rad per sample, a
			// period of about 21 samples.
			for( int i = 100; i < SAMPLES; i++ ) a[i] = (float) Math.sin( 0.3 * ( i - 100 ) );
			trace.data().insertArray( a, SAMPLES );
			trace.data().setSampleInterval( 2.0f );
		}

		EnsembleGraph graph = new EnsembleGraph( 1 );
		graph.setEnsemble( 0, gather );
		graph.rescale();
		graph.setSize( 500, 400 );
		graph.doLayout();
		ChartTrack track = graph.getTrack( 0 );
		track.doLayout();
		BufferedImage image = new BufferedImage( 500, 400, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = image.createGraphics();
		graph.paint( g );
		g.dispose();

		int ox = track.getX(), oy = track.getY();
		// With a 2 ms interval, sample 100 lies at 200 ms and the last sample, 199, lies at 398
		// ms; top sits 2 pixels below time zero to clear the track's top edge.
		int top = oy + track.toPixelY( 0.0 ) + 2, arrival = oy + track.toPixelY( 200.0 ), bottom = oy + track.toPixelY( 398.0 );
		for( int t = 0; t < TRACES; t++ )
		{
			// Trace t is drawn at horizontal value t + 1.
			int x = ox + track.toPixelX( t + 1 );
			boolean left = false, right = false, quiet = true;
			for( int y = arrival + 2; y < bottom; y++ )
			{
				// Offsets start at 3 so that the trace's own line, near its position, does not
				// count as a swing.
				for( int d = 3; d <= 8; d++ )
				{
					if( dark( image, x - d, y ) ) left = true;
					if( dark( image, x + d, y ) ) right = true;
				}
			}
			for( int y = top; y < arrival - 2; y++ ) if( dark( image, x + 4, y ) || dark( image, x - 4, y ) ) quiet = false;
			assertTrue( left && right, "trace " + t + " swings both ways" );
			assertTrue( quiet, "trace " + t + " is still before its arrival" );
			// Checking x - 1 to x + 1 allows the line to round one pixel either way.
			int y = ( top + arrival ) / 2;
			assertTrue( dark( image, x - 1, y ) || dark( image, x, y ) || dark( image, x + 1, y ), "trace " + t + " line before its arrival" );
		}
	}

	/**
	 * The coordinates must lie inside the image, since getRGB throws outside it.
	 */
	static boolean dark( BufferedImage image, int x, int y )
	{
		int rgb = image.getRGB( x, y );
		// Red, green and blue sit in bits 16 to 23, 8 to 15 and 0 to 7; a pixel is dark when all
		// three are below 160, so grey (128, 128, 128) is dark and white is not.
		return ( ( rgb >> 16 ) & 255 ) < 160 && ( ( rgb >> 8 ) & 255 ) < 160 && ( rgb & 255 ) < 160;
	}
}

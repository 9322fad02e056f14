/*
 * Paints the test project's receivers and shots as two point layers of a basemap canvas into an
 * image, then checks that each station's pixel has both colours near it and that the point between
 * stations has neither. A second test sets a view only one representable step wide and requires
 * the axes and grid to finish painting within ten seconds.
 */
package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.TestProject;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.LayerOptions;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

// The project's shots (red x) and receivers (blue +) drawn on a map.
public class BasemapCanvasTest
{
	/**
	 * A point-only layer: lines off, 4-pixel points of one colour and symbol, so only the station
	 * positions mark the image.
	 */
	static Java2DCanvas layer( com.SoldeBex.Data.Table_Abstract table, Color color, Java2D_PointSymbol symbol )
	{
		Java2DCanvas layer = new Java2DCanvas();
		layer.setTable( table );
		layer.drawLines = false;
		layer.pointSize = 4;
		layer.color = color;
		layer.symbol = symbol;
		return layer;
	}

	/**
	 * Scans the 11 by 11 square centred on (x, y), skipping pixels outside the image, and matches
	 * when every channel differs by less than 60; for example, pixel (210, 40, 30) matches red
	 * (255, 0, 0), since the differences are 45, 40 and 30.
	 */
	static boolean near( BufferedImage image, int x, int y, Color color )
	{
		for( int dx = -5; dx <= 5; dx++ )
			for( int dy = -5; dy <= 5; dy++ )
			{
				int px = x + dx, py = y + dy;
				if( px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight() ) continue;
				Color c = new Color( image.getRGB( px, py ) );
				if( Math.abs( c.getRed() - color.getRed() ) < 60 && Math.abs( c.getGreen() - color.getGreen() ) < 60 && Math.abs( c.getBlue() - color.getBlue() ) < 60 ) return true;
			}
		return false;
	}

	@Test
	public void showsShotsAndReceivers() throws Exception
	{
		RefractionSession session = TestProject.open();
		// The shot table must hold one row per test station, or the loop below would check
		// stations that have no shot.
		assertEquals( TestProject.STATIONS.length, session.shotTable().row_count() );

		BasemapCanvas canvas = new BasemapCanvas( false );
		ChartTrack track = canvas.getTrack();
		// Clearing first leaves only the two layers added next, so no other paintable can add red
		// or blue pixels.
		track.clearPaintables();
		track.addPaintable( layer( session.receiverTable(), Color.BLUE, Java2D_PointSymbol.Plus ), -9999 );
		track.addPaintable( layer( session.shotTable(), Color.RED, Java2D_PointSymbol.X ), -9999 );
		track.getPaintModes().setMode( PaintModes.RenderMode.Basemap );

		BufferedImage image = new BufferedImage( 400, 300, BufferedImage.TYPE_INT_RGB );
		// The canvas is sized to the image and laid out before painting, so the track position and
		// scales used by toPixelX and toPixelY match the pixels drawn.
		canvas.setSize( 400, 300 );
		canvas.doLayout();
		Graphics2D g = image.createGraphics();
		canvas.paint( g );
		g.dispose();

		// map scale: one scale for both axes
		assertEquals( track.getScaleX(), -track.getScaleY(), 1.0e-9 );
		for( double[] s : TestProject.STATIONS )
		{
			// Track pixels are relative to the track, so the track origin is added to reach image
			// coordinates; the plot-area check subtracts it again.
			int x = track.getX() + track.toPixelX( s[0] );
			int y = track.getY() + track.toPixelY( s[1] );
			assertTrue( track.getPlotArea().contains( x - track.getX(), y - track.getY() ) );
			assertTrue( near( image, x, y, Color.RED ), "shot at " + s[0] + "," + s[1] );
			assertTrue( near( image, x, y, Color.BLUE ), "receiver at " + s[0] + "," + s[1] );
		}
		// nothing drawn between the stations
		int cx = track.getX() + track.toPixelX( 50.0 ), cy = track.getY() + track.toPixelY( 25.0 );
		assertTrue( !near( image, cx, cy, Color.RED ) && !near( image, cx, cy, Color.BLUE ) );
	}

	// zoomed in so far that the tick step lies below the precision of the coordinates, the axes and grid still paint
	@Test
	public void axesPaintWhenZoomedInFar()
	{
		ChartTrack track = new BasemapCanvas( false ).getTrack();
		track.setAxesVisible( true, true );
		LayerOptions grid = new LayerOptions();
		grid.showGrid = true;
		track.addPaintable( grid, 0 );
		// Math.nextUp(1.0e6) is the next double above 1.0e6, so each axis spans 2^-33, about
		// 1.16e-10.
		track.setView( 1.0e6, 1.0e6, Math.nextUp( 1.0e6 ), Math.nextUp( 1.0e6 ) );
		track.layoutFor( 400, 300 );
		BufferedImage image = new BufferedImage( 400, 300, BufferedImage.TYPE_INT_RGB );
		Graphics2D g = image.createGraphics();
		// The paint runs on another thread and is abandoned after 10 s, so a tick loop that never
		// advances fails instead of hanging the build.
		assertTimeoutPreemptively( Duration.ofSeconds( 10 ), () -> track.paint( g ) );
		g.dispose();
	}
}

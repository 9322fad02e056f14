/*
 * Opens a one-shot stack project and fills the panel's offset, speed and sample-count fields. It
 * then paints the map track offscreen at 400 × 300 and converts the map point (500, 0) to pixels.
 * It puts those pixels in the point selector and calls the panel's listener directly, as a click
 * would. The checks cover the selected point, the section's traces and the peak velocity.
 */
package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import com.BrasaLin.Stack.StackLayer;
import com.BrasaLin.Windows.Java2D.ChartTrack;

// The stack-layer map of the stacking view: a click selects a point, and the
// section shows the velocity scan of the gather binned there.
public class RefractionPanelTest
{
	@Test
	public void mapSelectsAPointAndShowsItsSection() throws Exception
	{
		StackProjects.open( 1 );
		RefractionPanel panel = new RefractionPanel();
		panel.minOffsetField.setText( "10" );
		panel.maxOffsetField.setText( "3000" );
		panel.maxSpeedField.setText( "4000" );
		panel.sampleCountField.setText( "79" );

		ChartTrack map = panel.paintPanel.getTrack();
		map.setSize( 400, 300 );
		BufferedImage image = new BufferedImage( 400, 300, BufferedImage.TYPE_INT_RGB );
		map.paint( image.createGraphics() );
		panel.pointSelector.pixelX = map.toPixelX( 500.0 );
		panel.pointSelector.pixelY = map.toPixelY( 0.0 );
		// Calling the handler directly stands in for a mouse event and needs no display.
		panel.handleGenericObjectListener( panel.pointSelector, null );

		StackLayer layer = panel.stackManager.getLayer( panel.selectedKey );
		assertNotNull( layer.selectedPoint );
		// The 25 m tolerance is half of the 50 m bin spacing that StackProjects sets on the grid.
		assertEquals( 500.0, layer.selectedPoint.x, 25.0 );
		// 24 is the trace count of the single gather that StackProjects writes per shot.
		assertEquals( 24, panel.sectionPanel.ensemble.traceCount() );
		// 2500 m/s is the velocity the gather was built with.
		assertEquals( 2500.0, panel.sectionPanel.peakVelocity, 1e-9 );
	}
}

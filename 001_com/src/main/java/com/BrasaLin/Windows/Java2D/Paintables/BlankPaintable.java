package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/** The ground of a plot: a background fill and a frame round the plot area. */
public class BlankPaintable implements Paintable {

	public boolean fillBackground = false;
	public boolean drawFrame = false;
	public Color background = new Color(250, 250, 245);

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		Rectangle area = track.getPlotArea();
		if (fillBackground) {
			g.setColor(background);
			g.fillRect(area.x, area.y, area.width, area.height);
		}
		if (drawFrame) {
			g.setColor(Color.BLACK);
			g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
		}
	}
}

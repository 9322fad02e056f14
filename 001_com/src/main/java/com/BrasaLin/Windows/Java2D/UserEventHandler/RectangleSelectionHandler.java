/*
 * Keeps the world corners of a left-button drag, but tells the listeners only of key presses.
 * Mouse events just update the position and the rectangle. keyPressed copies the last mouse
 * position into selectionX, selectionY, notifies the listeners, then clears keyCode. The rectangle
 * lasts until the next press or reset, and paint draws it only once both corners exist.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * A rectangle dragged with the left button, and keys pressed over the plot:
 * a key tells the listeners its code (keyCode) with the mouse position
 * (worldX, worldY = selectionX, selectionY) and the last rectangle
 * (selectionStart, selectionEnd, world corners; null when none was drawn).
 */
public class RectangleSelectionHandler extends ChartEventHandler {

	public Point2D.Double selectionStart = null;
	public Point2D.Double selectionEnd = null;
	public double selectionX = 0.0;
	public double selectionY = 0.0;
	protected boolean dragging = false;

	@Override
	public void mousePressed(MouseEvent e, ChartTrack track) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		locate(e, track);
		selectionStart = new Point2D.Double(worldX, worldY);
		// A new press drops the old rectangle, so nothing is drawn until the first drag event.
		selectionEnd = null;
		dragging = true;
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		selectionEnd = new Point2D.Double(worldX, worldY);
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		dragging = false;
		// A press released without any drag has no end point, so the start is dropped too and both
		// corners read null.
		if (selectionEnd == null) selectionStart = null;
	}

	/**
	 * Moves are tracked so that a key pressed later reports where the mouse is.
	 */
	@Override
	public void mouseMoved(MouseEvent e, ChartTrack track) {
		locate(e, track);
	}

	@Override
	public void keyPressed(KeyEvent e, ChartTrack track) {
		keyCode = e.getKeyCode();
		selectionX = worldX;
		selectionY = worldY;
		notifyListeners();
		// Listeners must read keyCode while they are notified; afterwards it is 0 again.
		keyCode = 0;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track) {
		if (selectionStart == null || selectionEnd == null) return;
		int x0 = track.toPixelX(selectionStart.x), y0 = track.toPixelY(selectionStart.y);
		int x1 = track.toPixelX(selectionEnd.x), y1 = track.toPixelY(selectionEnd.y);
		// Alpha 40 of 255 gives a faint fill; min and abs let the drag go in any direction.
		g.setColor(new Color(0, 0, 255, 40));
		g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
		g.setColor(Color.BLUE);
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[] { 4.0f, 3.0f }, 0.0f));
		g.drawRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
	}

	@Override
	public void reset() {
		dragging = false;
		selectionStart = null;
		selectionEnd = null;
	}
}

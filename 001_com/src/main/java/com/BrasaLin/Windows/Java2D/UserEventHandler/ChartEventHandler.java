package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Base of the mouse and key handlers of a ChartTrack. The track hands it its
 * events; the handler keeps what happened (the last position in world and
 * pixel coordinates, the last key) and tells its listeners
 * (GenericObjectListener.Listener: handleGenericObjectListener(handler, null)).
 * A handler may draw the gesture in progress (paint).
 */
public abstract class ChartEventHandler extends GenericObjectListener {

	public double worldX = 0.0;
	public double worldY = 0.0;
	/** position in the track (pixels); screenX, screenY are the same position */
	public int pixelX = 0;
	public int pixelY = 0;
	public int screenX = 0;
	public int screenY = 0;
	public int keyCode = 0;

	public void mousePressed(MouseEvent e, ChartTrack track) {
	}

	public void mouseDragged(MouseEvent e, ChartTrack track) {
	}

	public void mouseReleased(MouseEvent e, ChartTrack track) {
	}

	public void mouseClicked(MouseEvent e, ChartTrack track) {
	}

	public void mouseMoved(MouseEvent e, ChartTrack track) {
	}

	public void keyPressed(KeyEvent e, ChartTrack track) {
	}

	public void paint(Graphics2D g, ChartTrack track) {
	}

	/** forgets the gesture in progress */
	public void reset() {
	}

	/** keeps the mouse position in pixel and world coordinates */
	protected void locate(MouseEvent e, ChartTrack track) {
		pixelX = e.getX();
		pixelY = e.getY();
		screenX = pixelX;
		screenY = pixelY;
		worldX = track.toWorldX(pixelX);
		worldY = track.toWorldY(pixelY);
	}

	protected void notifyListeners() {
		broadcast(this, null);
	}
}

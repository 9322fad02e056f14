package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Picks a location with a mouse button: a press tells the listeners where, a
 * drag moves the cross-hair, the release tells them the place it ended at
 * (when it moved). broadcast is true when Shift or Ctrl was held: the place is
 * then meant for the whole program (Messenger), not only the listeners.
 */
public class DragEventHandler extends ChartEventHandler {

	public boolean broadcast = false;
	public boolean dragging = false;
	protected final int button;
	protected boolean moved = false;
	protected boolean located = false;

	/** button: the MouseEvent button number (1 = left) */
	public DragEventHandler(int button) {
		this.button = button;
	}

	@Override
	public void mousePressed(MouseEvent e, ChartTrack track) {
		if (e.getButton() != button) return;
		locate(e, track);
		broadcast = e.isShiftDown() || e.isControlDown();
		dragging = true;
		moved = false;
		located = true;
		notifyListeners();
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		moved = true;
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack track) {
		if (!dragging || e.getButton() != button) return;
		locate(e, track);
		dragging = false;
		if (moved) notifyListeners();
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track) {
		if (!located) return;
		int x = track.toPixelX(worldX);
		int y = track.toPixelY(worldY);
		g.setColor(Color.MAGENTA);
		g.setStroke(new BasicStroke(1.5f));
		g.drawLine(x - 8, y, x + 8, y);
		g.drawLine(x, y - 8, x, y + 8);
		g.drawOval(x - 4, y - 4, 8, 8);
	}

	@Override
	public void reset() {
		dragging = false;
		moved = false;
		located = false;
	}
}

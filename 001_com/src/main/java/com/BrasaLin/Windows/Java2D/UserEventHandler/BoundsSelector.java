package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A segment dragged with the left button, that sets a bin grid (origin,
 * direction, bin size) or the ends of a profile or box. The listeners hear of
 * every move and of the release.
 * <ul>
 * <li>start (press) point: x0, y0 and, the same point, x2, y2 and the grid origin t, u;</li>
 * <li>end point: x1, y1 (so x0..x1 and x1..x2 both span the segment);</li>
 * <li>direction: angle = y (radians, counterclockwise from the x axis); length: z;</li>
 * <li>dragging = x: the drag goes on; cancelled = m: Escape dropped it, or it has no length.</li>
 * </ul>
 * On a track with box selection the segment is drawn as the diagonal of a box.
 */
public class BoundsSelector extends ChartEventHandler {

	public double x0 = 0.0;
	public double y0 = 0.0;
	public double x1 = 0.0;
	public double y1 = 0.0;
	public double x2 = 0.0;
	public double y2 = 0.0;
	public double t = 0.0;
	public double u = 0.0;
	public double angle = 0.0;
	public double y = 0.0;
	public double z = 0.0;
	public boolean dragging = false;
	public boolean x = false;
	public boolean cancelled = false;
	public boolean m = false;
	protected boolean shown = false;

	protected void setState(boolean isDragging, boolean isCancelled) {
		dragging = isDragging;
		x = isDragging;
		cancelled = isCancelled;
		m = isCancelled;
	}

	protected void update() {
		double dx = x1 - x0, dy = y1 - y0;
		z = Math.sqrt(dx * dx + dy * dy);
		angle = z > 0.0 ? Math.atan2(dy, dx) : 0.0;
		y = angle;
	}

	@Override
	public void mousePressed(MouseEvent e, ChartTrack track) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		locate(e, track);
		x0 = worldX;
		y0 = worldY;
		x2 = worldX;
		y2 = worldY;
		t = worldX;
		u = worldY;
		x1 = worldX;
		y1 = worldY;
		update();
		shown = true;
		setState(true, false);
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		x1 = worldX;
		y1 = worldY;
		update();
		notifyListeners();
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		x1 = worldX;
		y1 = worldY;
		update();
		setState(false, !(z > 0.0));
		notifyListeners();
	}

	@Override
	public void keyPressed(KeyEvent e, ChartTrack track) {
		keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ESCAPE && dragging) {
			setState(false, true);
			shown = false;
			notifyListeners();
		}
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track) {
		if (!shown) return;
		int px0 = track.toPixelX(x0), py0 = track.toPixelY(y0);
		int px1 = track.toPixelX(x1), py1 = track.toPixelY(y1);
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(1.5f));
		if (track.isBoxSelection()) g.drawRect(Math.min(px0, px1), Math.min(py0, py1), Math.abs(px1 - px0), Math.abs(py1 - py0));
		else g.drawLine(px0, py0, px1, py1);
		g.fillOval(px0 - 3, py0 - 3, 7, 7);
	}

	@Override
	public void reset() {
		setState(false, false);
		shown = false;
	}
}

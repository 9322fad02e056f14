package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickSet;
import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * Picks a refractor on a gather (x = offset, y = time in ms) as a straight
 * line: dragged with the left button, or clicked at its two ends (between the
 * clicks the line follows the mouse: hovering). Its velocity is the inverse
 * slope, in offset units per second; when the gather is shown with a linear
 * moveout removed (shiftEnabled, shiftVelocity) the slope is taken back to
 * true times first. picked: a line was completed; a double click or Enter
 * accepts it (accepted). The listeners hear of each of these.
 */
public class PickHandler extends ChartEventHandler {

	public boolean shiftEnabled = false;
	public double shiftVelocity = 3000.0;
	public boolean picked = false;
	public boolean accepted = false;
	public boolean hovering = false;
	public boolean clicked = false;
	protected boolean anchored = false;
	protected boolean dragging = false;
	protected double startX = 0.0;
	protected double startY = 0.0;
	protected double endX = 0.0;
	protected double endY = 0.0;
	/** the completed line a new press replaced, kept until a double click can take it back */
	private double[] lastLine = null;

	/** the moveout velocity removed from the display, 0 for none */
	protected double reduction() {
		return shiftEnabled && shiftVelocity > 0.0 ? shiftVelocity : 0.0;
	}

	/** the slope of the line in ms per unit of absolute offset, in true times */
	protected double slope() {
		double dx = Math.abs(endX) - Math.abs(startX);
		if (!(Math.abs(dx) > 0.0)) return Double.NaN;
		double s = (endY - startY) / dx;
		double v = reduction();
		return v > 0.0 ? s + 1000.0 / v : s;
	}

	/** the velocity of the line (offset units per second), NaN when there is none */
	public double pickedValue() {
		double s = slope();
		return s > 0.0 ? 1000.0 / s : Double.NaN;
	}

	public boolean isValid() {
		if (!anchored || (endX == startX && endY == startY)) return false;
		double v = pickedValue();
		return !Double.isNaN(v) && !Double.isInfinite(v);
	}

	/** why the line gives no velocity; empty when it does */
	public String errorMessage() {
		if (!anchored || (endX == startX && endY == startY)) return "Pick a line of two points.";
		if (Math.abs(endX) == Math.abs(startX)) return "The line spans no offset.";
		if (Double.isNaN(pickedValue())) return "The line does not rise with offset.";
		return "";
	}

	public void clearPicks() {
		anchored = false;
		dragging = false;
		picked = false;
		accepted = false;
		hovering = false;
		clicked = false;
		lastLine = null;
	}

	/**
	 * the line's two ends as picks in true times: replace = true makes them
	 * the pick set's only picks (a line being shown), false adds them
	 */
	public void exportPicks(PickSet picks, boolean replace) {
		if (picks == null || !anchored) return;
		double v = reduction();
		double t0 = v > 0.0 ? startY + 1000.0 * Math.abs(startX) / v : startY;
		double t1 = v > 0.0 ? endY + 1000.0 * Math.abs(endX) / v : endY;
		if (replace) picks.clearPicks();
		picks.addPick(startX, t0);
		if (endX != startX || endY != startY) picks.addPick(endX, t1);
		picks.prepare();
	}

	/** the two ends of the line in the gather's coordinates (offset, time) */
	public double[] getLine() {
		return new double[] { startX, startY, endX, endY };
	}

	@Override
	public void mousePressed(MouseEvent e, ChartTrack track) {
		if (e.getButton() != MouseEvent.BUTTON1) return;
		locate(e, track);
		if (e.getClickCount() >= 2 && lastLine != null && anchored && !picked && !dragging) {
			startX = lastLine[0];
			startY = lastLine[1];
			endX = lastLine[2];
			endY = lastLine[3];
			lastLine = null;
			picked = true;
			notifyListeners();
			return;
		}
		if (anchored && !picked && !dragging) {
			endX = worldX;
			endY = worldY;
			picked = true;
			clicked = true;
			notifyListeners();
			clicked = false;
			return;
		}
		lastLine = picked ? getLine() : null;
		anchored = true;
		picked = false;
		dragging = true;
		startX = endX = worldX;
		startY = endY = worldY;
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		endX = worldX;
		endY = worldY;
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack track) {
		if (!dragging) return;
		locate(e, track);
		dragging = false;
		endX = worldX;
		endY = worldY;
		int dx = track.toPixelX(endX) - track.toPixelX(startX);
		int dy = track.toPixelY(endY) - track.toPixelY(startY);
		if (dx * dx + dy * dy > 9) {
			picked = true;
			notifyListeners();
		}
	}

	@Override
	public void mouseMoved(MouseEvent e, ChartTrack track) {
		locate(e, track);
		if (!anchored || picked || dragging) return;
		endX = worldX;
		endY = worldY;
		hovering = true;
		notifyListeners();
		hovering = false;
	}

	@Override
	public void mouseClicked(MouseEvent e, ChartTrack track) {
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2 && picked) accept();
	}

	@Override
	public void keyPressed(KeyEvent e, ChartTrack track) {
		keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_ENTER && picked) accept();
		if (keyCode == KeyEvent.VK_ESCAPE) clearPicks();
	}

	protected void accept() {
		accepted = true;
		notifyListeners();
		accepted = false;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track) {
		if (!anchored) return;
		g.setColor(isValid() ? Color.BLUE : Color.RED);
		g.setStroke(new BasicStroke(2.0f));
		int x0 = track.toPixelX(startX), y0 = track.toPixelY(startY);
		g.drawLine(x0, y0, track.toPixelX(endX), track.toPixelY(endY));
		g.fillOval(x0 - 3, y0 - 3, 7, 7);
	}

	@Override
	public void reset() {
		clearPicks();
	}
}

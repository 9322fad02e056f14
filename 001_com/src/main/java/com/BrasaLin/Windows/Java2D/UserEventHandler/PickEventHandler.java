package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.ChartTrack;

import java.awt.event.MouseEvent;

/**
 * A PickHandler whose completed lines give a pick: the end of the line
 * (pickX = offset, pickY = time) and its velocity (pickValue). It reacts only
 * while active.
 */
public class PickEventHandler extends PickHandler {

	public boolean active = false;
	public double pickX = 0.0;
	public double pickY = 0.0;
	public double pickValue = 0.0;
	/** the refraction model the picks are made for (the listeners give them to it) */
	public com.BrasaLin.Refraction.RefractionModel model = null;

	@Override
	protected void notifyListeners() {
		if (picked && !hovering && !accepted) {
			pickX = endX;
			pickY = endY;
			pickValue = pickedValue();
			addPick(endX, endY);
		}
		super.notifyListeners();
	}

	/** keeps a pick (the second window kit lists them) */
	protected void addPick(double offset, double time) {
	}

	@Override
	public void mousePressed(MouseEvent e, ChartTrack track) {
		if (active) super.mousePressed(e, track);
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartTrack track) {
		if (active) super.mouseReleased(e, track);
	}

	@Override
	public void mouseMoved(MouseEvent e, ChartTrack track) {
		if (active) super.mouseMoved(e, track);
	}
}

package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The gather being picked, on the map of a picking view: a line from source to
 * receiver for each trace (showOverlay), or the trace midpoints for bin,
 * sparse and offset gathers. The highlighted trace (highlightRow) is drawn in
 * red when highlightMode is on; counterMode writes the trace count at the
 * gather's first source (shot gathers) or receiver (receiver gathers).
 * horizontalField and verticalField name the map's axes.
 */
public class DrawState implements Paintable {

	public Ensemble ensemble = null;
	public PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	public boolean showOverlay = true;
	public boolean highlightMode = false;
	public boolean counterMode = false;
	/** the highlighted trace, -9999 for none */
	public int highlightRow = -9999;
	/** the highlighted pick column, -9999 for none */
	public int highlightColumn = -9999;
	public String horizontalField = null;
	public String verticalField = null;

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		if (!showOverlay || ensemble == null || ensemble.traceCount() < 1) return;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_X);
		int sy = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.SOURCE_Y);
		int rx = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_X);
		int ry = d.getEntryIndex(EnsembleHeaderDictionary.GEOMETRY, EnsembleHeaderDictionary.RECEIVER_Y);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0) return;
		boolean midpoints = pickPlane == PickPlaneEnum.Bin || pickPlane == PickPlaneEnum.Sparse || pickPlane == PickPlaneEnum.Offset;
		g.setStroke(new BasicStroke(1.0f));
		for (int t = 0; t < ensemble.traceCount(); t++) {
			EnsembleTrace trace = ensemble.trace(t);
			double x0 = trace.header().getDouble(sx), y0 = trace.header().getDouble(sy);
			double x1 = trace.header().getDouble(rx), y1 = trace.header().getDouble(ry);
			boolean highlighted = highlightMode && t == highlightRow;
			g.setColor(highlighted ? Color.RED : trace.traceOkay() ? new Color(0, 0, 160, 120) : new Color(128, 128, 128, 100));
			if (highlighted) g.setStroke(new BasicStroke(2.5f));
			if (midpoints) {
				int mx = track.toPixelX(0.5 * (x0 + x1)), my = track.toPixelY(0.5 * (y0 + y1));
				g.fillOval(mx - 2, my - 2, 5, 5);
			} else {
				g.drawLine(track.toPixelX(x0), track.toPixelY(y0), track.toPixelX(x1), track.toPixelY(y1));
			}
			if (highlighted) g.setStroke(new BasicStroke(1.0f));
		}
		if (counterMode) {
			EnsembleTrace first = ensemble.trace(0);
			boolean receivers = pickPlane == PickPlaneEnum.Receiver;
			double x = first.header().getDouble(receivers ? rx : sx), y = first.header().getDouble(receivers ? ry : sy);
			g.setColor(Color.BLACK);
			g.drawString(Integer.toString(ensemble.traceCount()), track.toPixelX(x) + 6, track.toPixelY(y) - 6);
		}
	}
}

/*
 * Builds a two-column section (distance, value) from the model nodes that have a profile and draws
 * it as a polyline in a ChartTrack. Each node's x, y position is projected onto the principal axis
 * of the scatter. The projections are shifted so the smallest becomes zero, then sorted by
 * distance. SectionLine holds the current points; refresh recomputes them and repaints the track.
 * The constructor registers for model events before the first refresh, so every later change of
 * the model redraws the section.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A section through the nodes of a refraction model that have a profile: the
 * nodes in order along the line they lie on (their principal axis), at their
 * distance along it from the first, with the velocity beyond their last pick
 * (SectionType.Velocity) or the intercept time of that branch (SectionType.Time).
 * It follows the model's changes.
 */
@SuppressWarnings("serial")
public class SectionPanel extends JPanel implements GenericObjectListener.Listener
{
	/**
	 * Selects which profile value fills the second column: velocity() or interceptTime().
	 */
	public enum SectionType
	{
		Velocity, Time
	}

	protected final RefractionModel model;
	protected final SectionType type;
	protected final ChartTrack track = new ChartTrack();
	/**
	 * Added to the track once in the constructor; each refresh only replaces its points array.
	 */
	protected final SectionLine line = new SectionLine();

	public SectionPanel(RefractionModel model, SectionType type)
	{
		super(new BorderLayout());
		this.model = model;
		this.type = type;
		try {
			track.setXTitle("Distance");
			track.setYTitle(type == SectionType.Velocity ? "Velocity" : "Intercept time (ms)");
			track.addPaintable(line, -9999);
			add(track, BorderLayout.CENTER);
			model.events().addListener(this);
			refresh();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the section's points (distance, value) of the model as it is now */
	public double[][] sectionPoints()
	{
		ArrayList<RefractionModel.Node> nodes = new ArrayList<RefractionModel.Node>();
		for (RefractionModel.Node node : model.nodes) if (node.profile != null) nodes.add(node);
		int n = nodes.size();
		double[][] points = new double[n][2];
		// With no profiled nodes, the result has zero rows: nothing is painted and worldBounds
		// returns null.
		if (n == 0) return points;
		// Sums x/n per node, which gives the mean position.
		double mx = 0.0, my = 0.0;
		for (RefractionModel.Node node : nodes) {
			mx += node.x / n;
			my += node.y / n;
		}
		double sxx = 0.0, syy = 0.0, sxy = 0.0;
		for (RefractionModel.Node node : nodes) {
			sxx += (node.x - mx) * (node.x - mx);
			syy += (node.y - my) * (node.y - my);
			sxy += (node.x - mx) * (node.y - my);
		}
		// This is the orientation of the major axis of the covariance. Example: nodes at (0,0),
		// (1,1) and (2,2) give sxx = syy = sxy = 2, so angle = ½·atan2(4, 0) = 45°. The distances
		// come out as 0, 1.414 and 2.828. When all nodes coincide, atan2(0,0) = 0, the axis is x,
		// and every distance is 0.
		double angle = 0.5 * Math.atan2(2.0 * sxy, sxx - syy);
		double cos = Math.cos(angle), sin = Math.sin(angle);
		// The smallest projection becomes distance zero, so the section starts at 0.
		double first = Double.MAX_VALUE;
		for (RefractionModel.Node node : nodes) first = Math.min(first, (node.x - mx) * cos + (node.y - my) * sin);
		for (int i = 0; i < n; i++) {
			RefractionModel.Node node = nodes.get(i);
			points[i][0] = (node.x - mx) * cos + (node.y - my) * sin - first;
			points[i][1] = type == SectionType.Velocity ? node.profile.velocity() : node.profile.interceptTime();
		}
		// Sorting by distance lets the polyline follow the line. The object sort is stable, so
		// points at equal distance keep their node order.
		java.util.Arrays.sort(points, (a, b) -> Double.compare(a[0], b[0]));
		return points;
	}

	public void refresh()
	{
		line.points = sectionPoints();
		track.refresh();
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try {
			// Events from sources other than this model are ignored.
			if (source == model) refresh();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the section drawn as a line through its points */
	protected class SectionLine implements Paintable
	{
		double[][] points = new double[0][2];

		@Override
		public void paint(Graphics2D g, ChartTrack chart, int mode)
		{
			if (points.length == 0) return;
			Path2D.Double path = new Path2D.Double();
			for (int i = 0; i < points.length; i++) {
				// Non-finite values get neither a marker nor a vertex, so the line bridges
				// straight across them.
				if (Double.isInfinite(points[i][1]) || Double.isNaN(points[i][1])) continue;
				double px = chart.pixelX(points[i][0]), py = chart.pixelY(points[i][1]);
				// The first finite point starts the path; every later point extends it.
				if (path.getCurrentPoint() == null) path.moveTo(px, py);
				else path.lineTo(px, py);
				// Markers are filled point by point, and the path is stroked after the loop, on
				// top of them.
				g.setColor(Color.RED);
				g.fillOval((int) px - 3, (int) py - 3, 7, 7);
			}
			g.setColor(Color.BLUE);
			g.setStroke(new BasicStroke(1.5f));
			g.draw(path);
		}

		@Override
		public Rectangle2D worldBounds(int mode)
		{
			// Stays null when no point has a finite value.
			Rectangle2D r = null;
			for (double[] p : points) {
				if (Double.isInfinite(p[1]) || Double.isNaN(p[1])) continue;
				if (r == null) r = new Rectangle2D.Double(p[0], p[1], 0.0, 0.0);
				else r.add(p[0], p[1]);
			}
			return r;
		}
	}
}

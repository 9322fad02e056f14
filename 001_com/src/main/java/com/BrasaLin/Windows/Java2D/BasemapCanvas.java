package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToolBar;

/**
 * A chart (ChartTrack) with its controls: a tool bar (fit, zoom in, zoom
 * out), scroll bars that move the view over the extent of the layers, and a
 * status line with the world position of the mouse. The chart is the map or
 * section the owner fills with layers (getTrack() and its other names).
 */
@SuppressWarnings("serial")
public class BasemapCanvas extends JPanel implements AdjustmentListener {

	protected final ChartTrack track;
	protected final JToolBar toolbar = new JToolBar();
	protected final JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL, 500, 0, 0, 1000);
	protected final JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL, 500, 0, 0, 1000);
	protected final JLabel statusLabel = new JLabel(" ");
	protected final JPanel bottom = new JPanel(new BorderLayout());

	/** toolbar: the tool bar is shown */
	public BasemapCanvas(boolean toolbar) {
		super(new BorderLayout());
		track = createTrack();
		try {
			JButton fit = new JButton("Fit");
			fit.addActionListener(e -> track.zoomToExtents());
			JButton in = new JButton("+");
			in.addActionListener(e -> track.zoom(1.0 / 1.5));
			JButton out = new JButton("-");
			out.addActionListener(e -> track.zoom(1.5));
			this.toolbar.add(fit);
			this.toolbar.add(in);
			this.toolbar.add(out);
			this.toolbar.setFloatable(false);
			horizontalBar.addAdjustmentListener(this);
			verticalBar.addAdjustmentListener(this);
			track.addMouseMotionListener(new MouseAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					if (statusLabel.isVisible()) statusLabel.setText(String.format("%.2f  %.2f", track.toWorldX(e.getX()), track.toWorldY(e.getY())));
				}
			});
			add(this.toolbar, BorderLayout.NORTH);
			add(track, BorderLayout.CENTER);
			add(verticalBar, BorderLayout.EAST);
			bottom.add(horizontalBar, BorderLayout.NORTH);
			bottom.add(statusLabel, BorderLayout.SOUTH);
			add(bottom, BorderLayout.SOUTH);
			this.toolbar.setVisible(toolbar);
			horizontalBar.setVisible(false);
			verticalBar.setVisible(false);
			statusLabel.setVisible(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the chart of this canvas */
	protected ChartTrack createTrack() {
		return new ChartTrack();
	}

	public ChartTrack getTrack() { return track; }
	public ChartTrack chart() { return track; }
	public ChartTrack track() { return track; }
	public ChartTrack getChartTrack() { return track; }
	public ChartTrack getDisplay() { return track; }
	public PlotView getPlot() { return track; }

	public void saveView() { track.saveView(); }
	public void updateView() { track.updateView(); }
	public void setAutoFit(boolean value) { track.setAutoFit(value); }
	public void setInteractive(boolean value) { track.setInteractive(value); }
	public void setZoomEnabled(boolean x, boolean y) { track.setZoomEnabled(x, y); }
	public int toPixelX(double x) { return track.toPixelX(x); }
	public int toPixelY(double y) { return track.toPixelY(y); }

	public void setAxesVisible(boolean x, boolean y) { track.setAxesVisible(x, y); }
	public void showAxes(boolean x, boolean y) { setAxesVisible(x, y); }
	/** scale bars along x and y */
	public void showScale(boolean x, boolean y) { track.setScaleVisible(x, y); }
	public void setLegendVisible(boolean value) { track.setLegendVisible(value); }

	/** axes and legend */
	public void setDisplayOptions(boolean axes, boolean legend) {
		setAxesVisible(axes, axes);
		setLegendVisible(legend);
	}

	public void setToolbarVisible(boolean value) {
		toolbar.setVisible(value);
		revalidate();
	}

	public void setScrollBarsVisible(boolean horizontal, boolean vertical) {
		horizontalBar.setVisible(horizontal);
		verticalBar.setVisible(vertical);
		revalidate();
	}

	/** the tool bar and the scroll bars */
	public void setControls(boolean toolbarVisible, boolean scrollBars) {
		setToolbarVisible(toolbarVisible);
		setScrollBarsVisible(scrollBars, scrollBars);
	}

	public void setStatusVisible(boolean value) {
		statusLabel.setVisible(value);
		revalidate();
	}

	public void setXAxisTitle(String title) { track.setXTitle(title); }
	public void setHorizontalLabel(String title) { setXAxisTitle(title); }
	public void setYAxisTitle(String title) { track.setYTitle(title); }
	public void setVerticalLabel(String title) { setYAxisTitle(title); }

	/** the field shown along x (its name titles the axis) */
	public void setXAxisField(String name) { setXAxisTitle(name); }
	public void setYAxisField(String name) { setYAxisTitle(name); }
	/** the field the layers are coloured by (its name titles the legend) */
	public void setValueField(String name) { track.setValueTitle(name); }

	/** a scroll bar moves the centre of the view across the extent of the layers */
	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		try {
			Rectangle2D bounds = track.getDataBounds();
			if (bounds == null) return;
			Rectangle2D view = track.currentView();
			double cx = view.getCenterX(), cy = view.getCenterY();
			if (e.getSource() == horizontalBar) cx = bounds.getMinX() + bounds.getWidth() * horizontalBar.getValue() / 1000.0;
			if (e.getSource() == verticalBar) cy = bounds.getMaxY() - bounds.getHeight() * verticalBar.getValue() / 1000.0;
			double w = view.getWidth(), h = view.getHeight();
			track.setView(cx - 0.5 * w, cy - 0.5 * h, cx + 0.5 * w, cy + 0.5 * h);
		} catch (Exception x) {
			ExceptionMonitor.add(x);
		}
	}

	// --- delay-time windows
	public ChartTrack getCanvas() { return track; }
}

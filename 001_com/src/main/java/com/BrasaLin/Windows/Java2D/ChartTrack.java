/*
 * Draws a list of layers given in world coordinates into a plot area of a Swing component, framed
 * by axes, a legend and scale bars. Each paint first works out the plot area and a world-to-pixel
 * transform from the current view. That view is a user view set by zoom, pan or setView, or else
 * the padded union of the layers' extents, cached in dataBounds, with fixed ranges from the paint
 * settings overriding it per axis. Layers and then handler overlays are painted inside the plot
 * area, and mouse and key events either pan and zoom or go to the handlers. The coordinate methods
 * reflect the last computeTransform, so they are only meaningful after a paint or layoutFor.
 */
package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * One plot: layers (paintables) drawn in world coordinates over a plot area
 * with axes, a legend and a scale bar. The view is the extent of the layers
 * (or the fixed ranges of the paint settings) until the user zooms (mouse
 * wheel) or pans (right button drag; a right double click shows all again);
 * the event handlers added to it get the mouse and key events of the plot.
 */
@SuppressWarnings("serial")
public class ChartTrack extends JComponent implements PlotView, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener {

	/**
	 * Pairs a paintable with the mode number it was added with; that number is handed back
	 * unchanged to the paintable's paint and worldBounds.
	 */
	protected static class Layer {
		final Paintable paintable;
		final int mode;

		Layer(Paintable paintable, int mode) {
			this.paintable = paintable;
			this.mode = mode;
		}
	}

	/**
	 * Drawing order is insertion order, so later layers paint over earlier ones.
	 */
	protected final ArrayList<Layer> layers = new ArrayList<>();
	/**
	 * Kept free of null and duplicate entries by addUserEventHandler; its entries receive events
	 * and paint their overlays after the layers.
	 */
	protected final ArrayList<ChartEventHandler> handlers = new ArrayList<>();
	/**
	 * The single settings object that every settings getter returns; it supplies the render mode,
	 * fixed axis ranges and tick steps read by currentView, computeTransform and the axis
	 * painters.
	 */
	protected final PaintModes modes = new PaintModes();

	/**
	 * Cache of the layers' union extent; null means getDataBounds recomputes it, which is why
	 * every change to the layers sets it to null.
	 */
	protected Rectangle2D dataBounds = null;
	/**
	 * View chosen by setView, zoom or a pan; while non-null it is shown as is, and null lets the
	 * view follow the data.
	 */
	protected Rectangle2D userView = null;
	/**
	 * Applied by the next clearPaintables only, which then clears it.
	 */
	protected Rectangle2D savedView = null;
	/**
	 * The view used by the last computeTransform; the axis and scale painters read it so ticks
	 * match the transform.
	 */
	protected Rectangle2D view = new Rectangle2D.Double(0.0, 0.0, 1.0, 1.0);
	/**
	 * Pixel = origin + scale * world on each axis; for example scaleX 2 and originX 50 put world x
	 * 10 at pixel 70.
	 */
	protected final Rectangle plotArea = new Rectangle();
	protected double scaleX = 1.0;
	protected double scaleY = 1.0;
	protected double originX = 0.0;
	protected double originY = 0.0;

	protected boolean autoFit = true;
	protected boolean xAxisVisible = true;
	protected boolean yAxisVisible = true;
	protected boolean legendVisible = true;
	protected boolean xScaleVisible = false;
	protected boolean yScaleVisible = false;
	protected boolean zoomX = true;
	protected boolean zoomY = true;
	protected boolean interactive = true;
	protected boolean boxSelection = false;
	/**
	 * While true, paintComponent fills only the background and skips layers, handlers and axes.
	 */
	protected boolean updating = false;
	protected String xTitle = null;
	protected String yTitle = null;
	protected String valueTitle = null;
	/**
	 * Pan state of a right-button drag: the press position and a copy of the view then; a non-null
	 * panView marks a drag in progress.
	 */
	protected int panX = -1;
	protected int panY = -1;
	protected Rectangle2D panView = null;

	/**
	 * The track listens to its own events; it is focusable so that key events reach the handlers
	 * after a mouse press requests focus.
	 */
	public ChartTrack() {
		setOpaque(true);
		setBackground(Color.WHITE);
		setFocusable(true);
		setPreferredSize(new Dimension(300, 250));
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);
	}

	//==========================================================================
	// Layers
	//==========================================================================

	/**
	 * removes every layer; the view follows the new layers (the view saved by
	 * saveView is kept; without auto fit a zoomed view stays)
	 */
	public void clearPaintables() {
		layers.clear();
		// The new layers may have a different extent, so the cache must go.
		dataBounds = null;
		// A saved view takes precedence; otherwise with auto fit the zoom is dropped, and without
		// auto fit userView stays.
		if (savedView != null) userView = savedView;
		else if (autoFit) userView = null;
		// Cleared so the saved view is used for one new set of layers only.
		savedView = null;
		repaint();
	}

	public void clearLayers() { clearPaintables(); }
	public void clearPlots() { clearPaintables(); }
	public void clear() { clearPaintables(); }

	public void addPaintable(Paintable paintable, int mode) {
		// Null paintables are ignored rather than stored.
		if (paintable == null) return;
		layers.add(new Layer(paintable, mode));
		// The new layer may widen the extent, so the union is recomputed at the next paint.
		dataBounds = null;
		repaint();
	}

	public void addLayer(Paintable paintable, int mode) { addPaintable(paintable, mode); }
	public void plot(Paintable paintable, int mode) { addPaintable(paintable, mode); }

	/** a grid of values on the bin grid, drawn as coloured cells */
	public void addPaintable(PlotData plot, int mode) {
		// Wraps the grid in a PlotDataLayer so it is painted and measured like any other layer.
		if (plot != null) addPaintable(new PlotDataLayer(plot), mode);
	}

	public void addLayer(PlotData plot, int mode) { addPaintable(plot, mode); }
	public void addPlot(PlotData plot, int mode) { addPaintable(plot, mode); }

	/** the layers in drawing order */
	public List<Paintable> getPaintables() {
		// A new list built here, so changing it does not change the layers.
		ArrayList<Paintable> result = new ArrayList<>();
		for (Layer layer : layers) result.add(layer.paintable);
		return result;
	}

	/** starts a new set of layers: the current ones go, nothing is drawn until endUpdate */
	public void beginUpdate() {
		// No repaint here: the old layers are gone at once, but the screen only changes at
		// endUpdate.
		updating = true;
		layers.clear();
		dataBounds = null;
	}

	public void endUpdate() {
		updating = false;
		repaint();
	}

	/** reset: no layers, the view follows the data */
	public void reset() {
		layers.clear();
		dataBounds = null;
		// Unlike clearPaintables, both the zoomed view and the saved view are dropped.
		userView = null;
		savedView = null;
		repaint();
	}

	public void initialize() { reset(); }
	public void initView() { reset(); }

	//==========================================================================
	// Extent and view
	//==========================================================================

	/** the extent of the layers is computed again at the next paint */
	public void resetExtents() {
		dataBounds = null;
		repaint();
	}

	public void resetBounds() { resetExtents(); }
	public void resetView() { resetExtents(); }
	public void updateBounds() { resetExtents(); }

	/** the view shows the extent of the layers (and the fixed ranges) */
	public void zoomToExtents() {
		userView = null;
		dataBounds = null;
		repaint();
	}

	public void fitToBounds() { zoomToExtents(); }
	public void fitToData() { zoomToExtents(); }
	public void zoomToFit() { zoomToExtents(); }

	/** keeps the current view for the next set of layers (clearPaintables) */
	public void saveView() {
		// A copy, because currentView may hand back userView itself.
		savedView = (Rectangle2D) currentView().clone();
	}

	/** repaints, reading the layers again */
	public void updateView() {
		dataBounds = null;
		repaint();
	}

	public void rebuild() { updateView(); }
	public void refresh() { updateView(); }
	public void refreshLayers() { updateView(); }
	public void refreshPaintables() { updateView(); }
	public void markDirty() { updateView(); }
	public void updateScales() { updateView(); }
	public void updateMarkers() { updateView(); }
	public void redraw() { updateView(); }

	/** true: a new set of layers is shown whole; false: a zoomed view stays */
	public void setAutoFit(boolean value) { autoFit = value; }

	/** shows the world rectangle (x0, y0) - (x1, y1) until the view is fitted again */
	public void setView(double x0, double y0, double x1, double y1) {
		// Normalises the corners, so setView(5, 8, 1, 2) gives x 1, y 2, width 4, height 6.
		userView = new Rectangle2D.Double(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
		repaint();
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	/** false: the mouse neither zooms nor pans (the event handlers still get the events) */
	public void setInteractive(boolean value) { interactive = value; }

	/** the world rectangle shown */
	public Rectangle2D currentView() {
		// A user view is returned whole; fixed ranges from the settings apply only while the view
		// follows the data.
		if (userView != null) return userView;
		Rectangle2D bounds = getDataBounds();
		// With no layer extent the view is the unit square, unless fixed ranges replace it below.
		double x0 = 0.0, x1 = 1.0, y0 = 0.0, y1 = 1.0;
		if (bounds != null) {
			x0 = bounds.getMinX();
			x1 = bounds.getMaxX();
			y0 = bounds.getMinY();
			y1 = bounds.getMaxY();
			double[] x = pad(x0, x1);
			double[] y = pad(y0, y1);
			x0 = x[0];
			x1 = x[1];
			y0 = y[0];
			y1 = y[1];
		}
		// A fixed range replaces that axis entirely, padding included.
		if (modes.isXFixed()) {
			x0 = modes.xMinimum();
			x1 = modes.xMaximum();
		}
		if (modes.isYFixed()) {
			y0 = modes.yMinimum();
			y1 = modes.yMaximum();
		}
		return new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0);
	}

	// a range with a margin of 3 %, a single value widened
	protected static double[] pad(double min, double max) {
		// A margin of 3 % of the range on each side: 0..100 becomes -3..103.
		double range = max - min;
		// Zero, negative or NaN ranges take this branch; min = max = 50 gives half = max(1, 2.5) =
		// 2.5, so 47.5..52.5, and 0 gives -1..1.
		if (!(range > 0.0)) {
			double half = Math.max(1.0, Math.abs(min) * 0.05);
			return new double[] { min - half, max + half };
		}
		return new double[] { min - 0.03 * range, max + 0.03 * range };
	}

	/** the union of the layers' extents, null when none has one */
	public Rectangle2D getDataBounds() {
		// A null cache means recompute, so with no layer extent the loop runs on every call.
		if (dataBounds != null) return dataBounds;
		Rectangle2D union = null;
		for (Layer layer : layers) {
			try {
				Rectangle2D r = layer.paintable.worldBounds(layer.mode);
				// Layers without an extent, or with a NaN corner, do not count toward the union.
				if (r == null || Double.isNaN(r.getX()) || Double.isNaN(r.getY())) continue;
				// Cloned so that union.add never changes the rectangle a layer returned.
				if (union == null) union = (Rectangle2D) r.clone();
				else union.add(r);
			} catch (Exception e) {
				// A failing layer is logged and left out of the extent; the other layers still
				// count.
				ExceptionMonitor.add(e);
			}
		}
		dataBounds = union;
		return union;
	}

	//==========================================================================
	// Settings (one object; callers name it in several ways)
	//==========================================================================

	public PaintModes getSettings() { return modes; }
	/**
	 * The same settings object, seen as a ChartRenderer.
	 */
	public ChartRenderer getRenderer() { return modes; }
	public PaintModes settings() { return modes; }
	public PaintModes getTransform() { return modes; }
	public PaintModes paintModes() { return modes; }
	public PaintModes getPaintModes() { return modes; }
	public PaintModes getPaintSettings() { return modes; }
	public PaintModes getPaintMode() { return modes; }
	public PaintModes view() { return modes; }
	public PaintModes getView() { return modes; }

	public void setAxesVisible(boolean x, boolean y) {
		xAxisVisible = x;
		yAxisVisible = y;
		repaint();
	}

	public void setScaleVisible(boolean x, boolean y) {
		xScaleVisible = x;
		yScaleVisible = y;
		repaint();
	}

	public void setLegendVisible(boolean value) {
		legendVisible = value;
		repaint();
	}

	public void setXTitle(String title) {
		xTitle = title;
		repaint();
	}

	public void setYTitle(String title) {
		yTitle = title;
		repaint();
	}

	/** the name of the value shown in colour, written over the legend */
	public void setValueTitle(String title) {
		valueTitle = title;
		repaint();
	}

	/** the selection handlers draw a box (not a line) */
	public void enableBoxSelection() { boxSelection = true; }

	public boolean isBoxSelection() { return boxSelection; }

	//==========================================================================
	// Event handlers
	//==========================================================================

	public void addUserEventHandler(ChartEventHandler handler) {
		// Duplicates are found with contains, so adding the same handler twice keeps one entry.
		if (handler == null || handlers.contains(handler)) return;
		handlers.add(handler);
		repaint();
	}

	public void addEventHandler(ChartEventHandler handler) { addUserEventHandler(handler); }
	public void addDragHandler(ChartEventHandler handler) { addUserEventHandler(handler); }
	public void addSelectionHandler(ChartEventHandler handler) { addUserEventHandler(handler); }
	public void addClickHandler(ChartEventHandler handler) { addUserEventHandler(handler); }

	/** the handler becomes the only one */
	public void setEventHandler(ChartEventHandler handler) {
		// A null argument leaves no handler at all.
		handlers.clear();
		addUserEventHandler(handler);
	}

	public void detachHandlers() {
		handlers.clear();
		repaint();
	}

	public void clearUserEventHandlers() { detachHandlers(); }

	/** every handler forgets the gesture in progress */
	public void resetHandlerState() {
		// Each handler's reset runs, and the repaint removes any overlay of a gesture in progress.
		for (ChartEventHandler handler : handlers) handler.reset();
		repaint();
	}

	/**
	 * The list itself, not a copy.
	 */
	public List<ChartEventHandler> getHandlers() { return handlers; }

	//==========================================================================
	// World and pixel coordinates (of the last paint)
	//==========================================================================

	public int toPixelX(double x) { return (int) Math.round(originX + scaleX * x); }
	public int toPixelY(double y) { return (int) Math.round(originY + scaleY * y); }
	public double pixelX(double x) { return originX + scaleX * x; }
	public double pixelY(double y) { return originY + scaleY * y; }
	/**
	 * Inverse of toPixelX; with a negative scaleY in toWorldY, pixels further down give smaller
	 * world y.
	 */
	public double toWorldX(int px) { return (px - originX) / scaleX; }
	public double toWorldY(int py) { return (py - originY) / scaleY; }

	/** pixels per world unit along x and y (y is negative when y grows upwards) */
	public double getScaleX() { return scaleX; }
	public double getScaleY() { return scaleY; }

	public Rectangle getPlotArea() { return new Rectangle(plotArea); }

	/** the transform from world to pixel coordinates */
	public AffineTransform worldToPixel() {
		// The same mapping as toPixelX and toPixelY, as a matrix (scaleX, 0, 0, scaleY, originX,
		// originY).
		return new AffineTransform(scaleX, 0.0, 0.0, scaleY, originX, originY);
	}

	// lays out the plot area and the transform for the current size and view
	protected void computeTransform() {
		Font font = getFont() != null ? getFont() : new Font(Font.SANS_SERIF, Font.PLAIN, 11);
		FontMetrics fm = getFontMetrics(font);
		int h = fm.getHeight();
		// The left margin fits a label as wide as "-00000.0" plus 10 pixels, and one more line
		// height for a y title.
		int left = yAxisVisible ? fm.stringWidth("-00000.0") + 10 : 4;
		if (yAxisVisible && yTitle != null && !yTitle.isEmpty()) left += h;
		int bottom = xAxisVisible ? h + 8 : 4;
		if (xAxisVisible && xTitle != null && !xTitle.isEmpty()) bottom += h;
		int top = 6;
		int right = 8;
		// The plot area is at least 1 pixel each way, so the scale below never divides a zero
		// area.
		plotArea.setBounds(left, top, Math.max(1, getWidth() - left - right), Math.max(1, getHeight() - top - bottom));

		view = currentView();
		// Guards a zero-width or zero-height view against division by zero.
		double w = Math.max(view.getWidth(), 1.0e-12);
		double hh = Math.max(view.getHeight(), 1.0e-12);
		double sx = plotArea.width / w;
		double sy = plotArea.height / hh;
		RenderMode mode = modes.getRenderMode();
		// Basemap uses one scale for both axes, the smaller one, and centres the view; a 400x200
		// area on a 100x100 view gives s = 2, using 200 pixels wide with 100 to spare on each
		// side.
		if (mode == RenderMode.Basemap) {
			double s = Math.min(sx, sy);
			scaleX = s;
			scaleY = -s;
			originX = plotArea.x + 0.5 * (plotArea.width - s * w) - s * view.getMinX();
			originY = plotArea.y + plotArea.height - 0.5 * (plotArea.height - s * hh) + s * view.getMinY();
		} else if (mode == RenderMode.Inverted) {
			scaleX = sx;
			scaleY = sy;
			originX = plotArea.x - sx * view.getMinX();
			originY = plotArea.y - sy * view.getMinY();
		} else {
			// Default: y grows upwards, with the view's minimum y on the bottom edge of the plot
			// area.
			scaleX = sx;
			scaleY = -sy;
			originX = plotArea.x - sx * view.getMinX();
			originY = plotArea.y + plotArea.height + sy * view.getMinY();
		}
	}

	/** lays out the transform for a size without showing the track (painting into an image) */
	public void layoutFor(int width, int height) {
		// Setting the size first lets computeTransform measure the plot area against it.
		setSize(width, height);
		computeTransform();
	}

	//==========================================================================
	// Painting
	//==========================================================================

	@Override
	protected void paintComponent(Graphics graphics) {
		// Works on a copy, so rendering hints, clip and colours do not leak to the caller's
		// Graphics.
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			// Computed before the updating check so that the coordinate methods stay in step with
			// the size even while nothing is drawn.
			computeTransform();
			if (updating) return;

			Shape clip = g.getClip();
			// One pixel extra so drawing on the right and bottom edges of the plot area is not cut
			// off.
			g.clipRect(plotArea.x, plotArea.y, plotArea.width + 1, plotArea.height + 1);
			// Iterates a copy, so a layer or handler that changes the lists while painting does
			// not disturb the loop.
			for (Layer layer : new ArrayList<>(layers)) {
				// Each layer gets its own Graphics copy, so its colour, stroke or transform does
				// not reach the next layer; a failing layer is logged and the rest are still
				// drawn.
				Graphics2D lg = (Graphics2D) g.create();
				try {
					layer.paintable.paint(lg, this, layer.mode);
				} catch (Exception e) {
					ExceptionMonitor.add(e);
				} finally {
					lg.dispose();
				}
			}
			// Handler overlays are drawn after all layers, on top of them.
			for (ChartEventHandler handler : new ArrayList<>(handlers)) {
				Graphics2D hg = (Graphics2D) g.create();
				try {
					handler.paint(hg, this);
				} catch (Exception e) {
					ExceptionMonitor.add(e);
				} finally {
					hg.dispose();
				}
			}
			// The clip is restored so axes, labels and legend can be drawn outside the plot area.
			g.setClip(clip);

			g.setColor(Color.GRAY);
			g.drawRect(plotArea.x, plotArea.y, plotArea.width, plotArea.height);
			g.setColor(Color.BLACK);
			if (xAxisVisible) paintXAxis(g);
			if (yAxisVisible) paintYAxis(g);
			if (legendVisible) paintLegend(g);
			if (xScaleVisible || yScaleVisible) paintScale(g);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}
	}

	/** a round tick step for about the given number of ticks */
	public static double niceStep(double range, int ticks) {
		// A range of zero, a NaN range or fewer than one tick gives a step of 1.
		if (!(range > 0.0) || ticks < 1) return 1.0;
		double raw = range / ticks;
		// Range 1000 over 4 ticks: raw 250, power 100, f 2.5, rounded to 2, so the step is 200.
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		double f = raw / power;
		double nice = f < 1.5 ? 1.0 : f < 3.0 ? 2.0 : f < 7.0 ? 5.0 : 10.0;
		return nice * power;
	}

	protected static String tickLabel(double value, double step) {
		// Values within a millionth of a step of zero are shown as zero instead of as a tiny
		// residue.
		if (Math.abs(value) < step * 1.0e-6) value = 0.0;
		// Steps of 1 or more are labelled as whole numbers.
		if (step >= 1.0 && Math.abs(value) < 1.0e9) return Long.toString(Math.round(value));
		// Decimals from the step, 0 to 6: a step of 0.05 gives ceil(1.30) = 2, so "%.2f".
		int digits = (int) Math.max(0, Math.min(6, Math.ceil(-Math.log10(step))));
		return String.format("%." + digits + "f", value);
	}

	protected void paintXAxis(Graphics2D g) {
		FontMetrics fm = g.getFontMetrics();
		// A positive configured step wins; otherwise about one tick per 90 pixels.
		double step = modes.xStep() > 0.0 ? modes.xStep() : niceStep(view.getWidth(), Math.max(2, plotArea.width / 90));
		int y = plotArea.y + plotArea.height;
		// First multiple of the step at or past the left edge; with view 3..103 and step 20, ticks
		// fall at 20, 40, 60, 80 and 100.
		double first = Math.ceil(view.getMinX() / step) * step;
		// The 1e-9 keeps a tick that lies on the right edge in spite of rounding.
		long count = (long) Math.floor((view.getMaxX() - first) / step + 1.0e-9);
		// A configured step that would give more ticks than there are pixels is replaced by the
		// automatic one.
		if (count > plotArea.width) {
			step = niceStep(view.getWidth(), Math.max(2, plotArea.width / 90));
			first = Math.ceil(view.getMinX() / step) * step;
			count = (long) Math.floor((view.getMaxX() - first) / step + 1.0e-9);
		}
		for (long i = 0; i <= count; i++) {
			double v = first + i * step;
			int x = toPixelX(v);
			// Ticks more than a pixel outside the plot area are skipped.
			if (x < plotArea.x - 1 || x > plotArea.x + plotArea.width + 1) continue;
			g.drawLine(x, y, x, y + 4);
			String text = tickLabel(v, step);
			g.drawString(text, x - fm.stringWidth(text) / 2, y + 4 + fm.getAscent());
		}
		if (xTitle != null && !xTitle.isEmpty()) {
			g.drawString(xTitle, plotArea.x + (plotArea.width - fm.stringWidth(xTitle)) / 2, y + 6 + fm.getHeight() + fm.getAscent());
		}
	}

	protected void paintYAxis(Graphics2D g) {
		FontMetrics fm = g.getFontMetrics();
		// Same as the x axis, but with about one tick per 50 pixels.
		double step = modes.yStep() > 0.0 ? modes.yStep() : niceStep(view.getHeight(), Math.max(2, plotArea.height / 50));
		int x = plotArea.x;
		double first = Math.ceil(view.getMinY() / step) * step;
		long count = (long) Math.floor((view.getMaxY() - first) / step + 1.0e-9);
		if (count > plotArea.height) {
			step = niceStep(view.getHeight(), Math.max(2, plotArea.height / 50));
			first = Math.ceil(view.getMinY() / step) * step;
			count = (long) Math.floor((view.getMaxY() - first) / step + 1.0e-9);
		}
		for (long i = 0; i <= count; i++) {
			double v = first + i * step;
			int y = toPixelY(v);
			if (y < plotArea.y - 1 || y > plotArea.y + plotArea.height + 1) continue;
			g.drawLine(x - 4, y, x, y);
			String text = tickLabel(v, step);
			g.drawString(text, x - 6 - fm.stringWidth(text), y + fm.getAscent() / 2 - 1);
		}
		if (yTitle != null && !yTitle.isEmpty()) {
			Graphics2D rg = (Graphics2D) g.create();
			// After turning -90 degrees, drawing x is minus the pixel y, so the title is centred
			// on the plot height and reads bottom to top at the left edge.
			rg.rotate(-Math.PI / 2.0);
			rg.drawString(yTitle, -(plotArea.y + (plotArea.height + fm.stringWidth(yTitle)) / 2), fm.getAscent());
			rg.dispose();
		}
	}

	protected void paintLegend(Graphics2D g) {
		FontMetrics fm = g.getFontMetrics();
		// Only layers with non-empty legend text get a row; the value title, if set, takes one
		// more row at the top.
		ArrayList<Paintable> entries = new ArrayList<>();
		int width = 0;
		for (Layer layer : layers) {
			String text = layer.paintable.legendText();
			if (text == null || text.isEmpty()) continue;
			entries.add(layer.paintable);
			width = Math.max(width, fm.stringWidth(text));
		}
		boolean title = valueTitle != null && !valueTitle.isEmpty();
		// Nothing is drawn when there are neither rows nor a title.
		if (entries.isEmpty() && !title) return;
		if (title) width = Math.max(width, fm.stringWidth(valueTitle));
		int rows = entries.size() + (title ? 1 : 0);
		int h = fm.getHeight();
		// Right-aligned: the box is the text width plus 22 pixels (swatch and gaps), set 4 pixels
		// in from the plot's right edge.
		int x = plotArea.x + plotArea.width - width - 26;
		int y = plotArea.y + 4;
		// Translucent white, so the layers stay faintly visible under the legend.
		g.setColor(new Color(255, 255, 255, 200));
		g.fillRect(x, y, width + 22, rows * h + 4);
		g.setColor(Color.GRAY);
		g.drawRect(x, y, width + 22, rows * h + 4);
		int row = 0;
		if (title) {
			g.setColor(Color.BLACK);
			g.drawString(valueTitle, x + 4, y + 2 + fm.getAscent());
			row++;
		}
		for (Paintable p : entries) {
			int ry = y + 2 + row * h;
			g.setColor(p.legendColor());
			g.fillRect(x + 4, ry + h / 2 - 4, 9, 9);
			g.setColor(Color.BLACK);
			g.drawString(p.legendText(), x + 18, ry + fm.getAscent());
			row++;
		}
	}

	// bars of a round world length at the lower left of the plot
	protected void paintScale(Graphics2D g) {
		FontMetrics fm = g.getFontMetrics();
		g.setStroke(new BasicStroke(2.0f));
		if (xScaleVisible) {
			// A round length near a quarter of the view width; scaleY is negative in the y-up
			// modes, hence the absolute value of the scale.
			double length = niceStep(view.getWidth(), 4);
			int px = (int) Math.round(Math.abs(scaleX) * length);
			int x = plotArea.x + 10;
			int y = plotArea.y + plotArea.height - 10;
			g.drawLine(x, y, x + px, y);
			g.drawLine(x, y - 3, x, y + 3);
			g.drawLine(x + px, y - 3, x + px, y + 3);
			g.drawString(tickLabel(length, length), x + px / 2 - 8, y - 4);
		}
		if (yScaleVisible) {
			double length = niceStep(view.getHeight(), 4);
			int py = (int) Math.round(Math.abs(scaleY) * length);
			int x = plotArea.x + 10;
			int y = plotArea.y + plotArea.height - 16;
			g.drawLine(x, y, x, y - py);
			g.drawLine(x - 3, y, x + 3, y);
			g.drawLine(x - 3, y - py, x + 3, y - py);
			g.drawString(tickLabel(length, length), x + 5, y - py / 2 + fm.getAscent() / 2);
		}
	}

	/** a colour of a blue to red scale for a fraction 0..1 */
	public static Color scaleColor(double fraction) {
		// NaN is treated as 0 and values are clamped to 0..1; hue runs from 0.66 (blue) at 0 down
		// to 0 (red) at 1.
		double f = Double.isNaN(fraction) ? 0.0 : Math.max(0.0, Math.min(1.0, fraction));
		float hue = (float) (0.66 * (1.0 - f));
		return Color.getHSBColor(hue, 0.85f, 0.95f);
	}

	//==========================================================================
	// Mouse and keys
	//==========================================================================

	@Override
	public void mousePressed(MouseEvent e) {
		// Taking focus lets the following key events reach the handlers.
		requestFocusInWindow();
		// A right press starts a pan and is not passed to the handlers.
		if (interactive && e.getButton() == MouseEvent.BUTTON3) {
			panX = e.getX();
			panY = e.getY();
			panView = (Rectangle2D) currentView().clone();
			return;
		}
		for (ChartEventHandler handler : new ArrayList<>(handlers)) handler.mousePressed(e, this);
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (panView != null) {
			// Mouse movement in world units; with a negative scaleY, dragging 10 pixels down at
			// scale -2 gives dy -5, so the view moves up 5 and the content follows the mouse.
			double dx = (e.getX() - panX) / scaleX;
			double dy = (e.getY() - panY) / scaleY;
			// Measured from the view at the press, so the pan does not build up error over many
			// drag events.
			userView = new Rectangle2D.Double(panView.getX() - dx, panView.getY() - dy, panView.getWidth(), panView.getHeight());
			repaint();
			return;
		}
		for (ChartEventHandler handler : new ArrayList<>(handlers)) handler.mouseDragged(e, this);
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Ending a pan is not passed to the handlers either.
		if (panView != null) {
			panView = null;
			return;
		}
		for (ChartEventHandler handler : new ArrayList<>(handlers)) handler.mouseReleased(e, this);
		repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Right clicks never reach the handlers; a right double click fits the view when
		// interactive.
		if (e.getButton() == MouseEvent.BUTTON3) {
			if (interactive && e.getClickCount() == 2) zoomToExtents();
			return;
		}
		for (ChartEventHandler handler : new ArrayList<>(handlers)) handler.mouseClicked(e, this);
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		for (ChartEventHandler handler : new ArrayList<>(handlers)) handler.mouseMoved(e, this);
		// Repaints only when some handler may draw a hover overlay.
		if (!handlers.isEmpty()) repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/** the wheel zooms about the mouse position */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if (!interactive || !(zoomX || zoomY)) return;
		// One notch forward (rotation 1) gives 1.2, a view 20 % larger (zoom out); one notch back
		// gives 1/1.2.
		double factor = Math.pow(1.2, e.getPreciseWheelRotation());
		zoom(factor, toWorldX(e.getX()), toWorldY(e.getY()));
	}

	/** zooms the view by the factor (more than 1 shows more) about a world point */
	public void zoom(double factor, double x, double y) {
		Rectangle2D v = currentView();
		// An axis with zoom disabled keeps its extent.
		double fx = zoomX ? factor : 1.0;
		double fy = zoomY ? factor : 1.0;
		// Keeps the world point at the same place: view 0..100, x 20, factor 0.5 gives 10..60,
		// where 20 is still at a fifth of the width.
		double x0 = x - (x - v.getMinX()) * fx;
		double y0 = y - (y - v.getMinY()) * fy;
		userView = new Rectangle2D.Double(x0, y0, v.getWidth() * fx, v.getHeight() * fy);
		repaint();
	}

	/** zooms about the centre of the view */
	public void zoom(double factor) {
		Rectangle2D v = currentView();
		zoom(factor, v.getCenterX(), v.getCenterY());
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Key presses go only to the handlers; the track itself does nothing with keys.
		for (ChartEventHandler handler : new ArrayList<>(handlers)) handler.keyPressed(e, this);
		repaint();
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	//==========================================================================
	// A PlotData grid as a layer
	//==========================================================================

	protected static class PlotDataLayer implements Paintable {

		protected final PlotData plot;

		protected PlotDataLayer(PlotData plot) {
			this.plot = plot;
		}

		// the corners of cell (i, j) from the centres of its neighbours
		protected Polygon cell(ChartTrack track, int i, int j) {
			// The cell reaches halfway to the centres of the next cells along i and along j, and
			// its corners are the centre plus or minus those half vectors, so sheared grids give
			// parallelograms.
			double cx = plot.xAt(i, j), cy = plot.yAt(i, j);
			double ix = 0.5 * (plot.xAt(i + 1, j) - cx), iy = 0.5 * (plot.yAt(i + 1, j) - cy);
			double jx = 0.5 * (plot.xAt(i, j + 1) - cx), jy = 0.5 * (plot.yAt(i, j + 1) - cy);
			Polygon p = new Polygon();
			p.addPoint(track.toPixelX(cx - ix - jx), track.toPixelY(cy - iy - jy));
			p.addPoint(track.toPixelX(cx + ix - jx), track.toPixelY(cy + iy - jy));
			p.addPoint(track.toPixelX(cx + ix + jx), track.toPixelY(cy + iy + jy));
			p.addPoint(track.toPixelX(cx - ix + jx), track.toPixelY(cy - iy + jy));
			return p;
		}

		@Override
		public void paint(Graphics2D g, ChartTrack track, int mode) {
			if (!plot.visible) return;
			int rows = plot.numInline();
			int columns = plot.numCrossline();
			if (rows < 1 || columns < 1) return;
			float[][] values = plot.values();
			if (plot.drawFill) {
				// Colours are scaled over the non-NaN values of this grid only.
				double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
				for (float[] row : values) {
					for (float v : row) {
						if (Float.isNaN(v)) continue;
						min = Math.min(min, v);
						max = Math.max(max, v);
					}
				}
				// When all values are equal the range is 1, so every cell gets fraction 0 (blue).
				double range = max > min ? max - min : 1.0;
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < columns; j++) {
						if (Float.isNaN(values[i][j])) continue;
						// With values 10..30, a value of 20 gives fraction 0.5 and a hue of 0.33.
						g.setColor(scaleColor((values[i][j] - min) / range));
						g.fill(cell(track, i, j));
					}
				}
			}
			if (plot.drawBorder) {
				// The outline joins the outer corners of the four corner cells, using the corner
				// order that cell builds.
				Polygon first = cell(track, 0, 0);
				Polygon second = cell(track, rows - 1, 0);
				Polygon third = cell(track, rows - 1, columns - 1);
				Polygon fourth = cell(track, 0, columns - 1);
				Polygon outline = new Polygon();
				outline.addPoint(first.xpoints[0], first.ypoints[0]);
				outline.addPoint(second.xpoints[1], second.ypoints[1]);
				outline.addPoint(third.xpoints[2], third.ypoints[2]);
				outline.addPoint(fourth.xpoints[3], fourth.ypoints[3]);
				g.setColor(Color.DARK_GRAY);
				g.draw(outline);
			}
		}

		@Override
		public Rectangle2D worldBounds(int mode) {
			int rows = plot.numInline();
			int columns = plot.numCrossline();
			if (!plot.visible || rows < 1 || columns < 1) return null;
			// The extent spans the centres of the four corner cells, not their outer edges;
			// currentView adds its margin on top.
			Rectangle2D r = new Rectangle2D.Double(plot.xAt(0, 0), plot.yAt(0, 0), 0.0, 0.0);
			r.add(plot.xAt(rows - 1, 0), plot.yAt(rows - 1, 0));
			r.add(plot.xAt(0, columns - 1), plot.yAt(0, columns - 1));
			r.add(plot.xAt(rows - 1, columns - 1), plot.yAt(rows - 1, columns - 1));
			return r;
		}
	}
}

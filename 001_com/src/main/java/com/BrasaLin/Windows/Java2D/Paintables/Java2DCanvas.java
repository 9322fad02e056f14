package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * A layer of the rows of a table: a point per row at the row's x and y
 * columns, drawn as symbols (coloured by a value column when colorByValue)
 * and joined by lines in row order (drawLines), with the row's id (column 0)
 * beside it (showLabels). Without named columns, x and y are columns 1 and 2
 * (the id, x, y of the station tables), or 0 and 1 of a two-column table.
 */
public class Java2DCanvas implements Paintable {

	public boolean visible = true;
	public boolean drawLines = true;
	public boolean drawSymbols = true;
	public boolean showLabels = false;
	public boolean colorByValue = false;
	/** the rows were chosen by the keys column of the table (the query did it) */
	public boolean filterByKeys = false;
	public Color color = Color.BLACK;
	/** the symbol colour when not coloured by value; null: color */
	public Color pointColor = null;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledOval;
	/** the symbol; null: symbol */
	public Java2D_PointSymbol pointSymbol = null;
	/** symbol half-size in pixels (symbolSize and pointSize name it; the larger is used, 3 when both are 0) */
	public int symbolSize = 0;
	public int pointSize = 0;
	/** line width in pixels */
	public int lineWidth = 1;
	/** symbol half-size set by a width setting, 0 for none */
	public int widthValue = 0;

	protected Table_Abstract table = null;
	protected String xField = null;
	protected String yField = null;
	protected String valueField = null;
	protected String title = null;
	protected String caption = null;
	protected String label = null;
	protected ChartTrack lastTrack = null;

	public void setTable(Table_Abstract table) { this.table = table; }
	public Table_Abstract getTable() { return table; }

	public void setXField(String name) { xField = name; }
	public void setXColumn(String name) { setXField(name); }
	public void setYField(String name) { yField = name; }
	public void setYColumn(String name) { setYField(name); }
	public void setValueField(String name) { valueField = name; }

	public void setTitle(String text) { title = text; }
	public void setCaption(String text) { caption = text; }
	public void setLabel(String text) { label = text; }

	/** no table, no columns, no titles */
	public void reset() {
		table = null;
		xField = null;
		yField = null;
		valueField = null;
		title = null;
		caption = null;
		label = null;
	}

	protected int xColumn() {
		if (table == null) return -1;
		if (xField != null) return table.column_indexOfColumn(xField);
		return table.column_count() >= 3 ? 1 : table.column_count() == 2 ? 0 : -1;
	}

	protected int yColumn() {
		if (table == null) return -1;
		if (yField != null) return table.column_indexOfColumn(yField);
		return table.column_count() >= 3 ? 2 : table.column_count() == 2 ? 1 : -1;
	}

	protected int size() {
		int s = Math.max(Math.max(symbolSize, pointSize), widthValue);
		return s > 0 ? s : 3;
	}

	@Override
	public void paint(Graphics2D g, ChartTrack track, int mode) {
		lastTrack = track;
		if (!visible || table == null) return;
		int xc = xColumn(), yc = yColumn();
		if (xc < 0 || yc < 0) return;
		int rows = table.row_count();
		int vc = (colorByValue && valueField != null) ? table.column_indexOfColumn(valueField) : -1;
		double vmin = Double.MAX_VALUE, vmax = -Double.MAX_VALUE;
		if (vc >= 0) {
			for (int r = 0; r < rows; r++) {
				double v = table.getDouble(r, vc);
				if (Double.isNaN(v)) continue;
				vmin = Math.min(vmin, v);
				vmax = Math.max(vmax, v);
			}
		}
		if (drawLines && rows > 1) {
			Path2D.Double path = new Path2D.Double();
			boolean open = false;
			for (int r = 0; r < rows; r++) {
				double x = table.getDouble(r, xc), y = table.getDouble(r, yc);
				if (Double.isNaN(x) || Double.isNaN(y)) {
					open = false;
					continue;
				}
				if (open) path.lineTo(track.pixelX(x), track.pixelY(y));
				else path.moveTo(track.pixelX(x), track.pixelY(y));
				open = true;
			}
			g.setColor(color);
			g.setStroke(new BasicStroke(Math.max(1, lineWidth)));
			g.draw(path);
		}
		if (drawSymbols) {
			g.setStroke(new BasicStroke(1.5f));
			Java2D_PointSymbol s = pointSymbol != null ? pointSymbol : symbol;
			Color c = pointColor != null ? pointColor : color;
			int size = size();
			for (int r = 0; r < rows; r++) {
				double x = table.getDouble(r, xc), y = table.getDouble(r, yc);
				if (Double.isNaN(x) || Double.isNaN(y)) continue;
				if (vc >= 0) {
					double v = table.getDouble(r, vc);
					g.setColor(Double.isNaN(v) ? Color.LIGHT_GRAY : ChartTrack.scaleColor(vmax > vmin ? (v - vmin) / (vmax - vmin) : 0.5));
				} else {
					g.setColor(c);
				}
				drawSymbol(g, s, track.toPixelX(x), track.toPixelY(y), size);
			}
		}
		if (showLabels && table.column_count() > 0) {
			g.setColor(Color.DARK_GRAY);
			for (int r = 0; r < rows; r++) {
				double x = table.getDouble(r, xc), y = table.getDouble(r, yc);
				if (Double.isNaN(x) || Double.isNaN(y)) continue;
				g.drawString(table.getString(r, 0), track.toPixelX(x) + size() + 2, track.toPixelY(y) - 2);
			}
		}
	}

	/** draws a point symbol of half-size s centred on (x, y) */
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int s) {
		if (symbol == null) symbol = Java2D_PointSymbol.FilledOval;
		switch (symbol) {
			case FilledSquare:
				g.fillRect(x - s, y - s, 2 * s + 1, 2 * s + 1);
				break;
			case Plus:
				g.drawLine(x - s, y, x + s, y);
				g.drawLine(x, y - s, x, y + s);
				break;
			case X:
				g.drawLine(x - s, y - s, x + s, y + s);
				g.drawLine(x - s, y + s, x + s, y - s);
				break;
			default:
				g.fillOval(x - s, y - s, 2 * s + 1, 2 * s + 1);
				break;
		}
	}

	@Override
	public Rectangle2D worldBounds(int mode) {
		if (!visible || table == null) return null;
		int xc = xColumn(), yc = yColumn();
		if (xc < 0 || yc < 0) return null;
		Rectangle2D bounds = null;
		for (int r = 0; r < table.row_count(); r++) {
			double x = table.getDouble(r, xc), y = table.getDouble(r, yc);
			if (Double.isNaN(x) || Double.isNaN(y)) continue;
			if (bounds == null) bounds = new Rectangle2D.Double(x, y, 0.0, 0.0);
			else bounds.add(x, y);
		}
		return bounds;
	}

	@Override
	public String legendText() {
		if (title == null || title.isEmpty()) return null;
		String more = label != null && !label.isEmpty() ? label : caption;
		return more != null && !more.isEmpty() ? title + " (" + more + ")" : title;
	}

	@Override
	public Color legendColor() { return pointColor != null ? pointColor : color; }

	/**
	 * the row drawn nearest to a pixel of the track it was last drawn on,
	 * -1 when none is within 20 pixels
	 */
	public int findNearestIndex(int px, int py) {
		try {
			if (lastTrack == null || table == null) return -1;
			int xc = xColumn(), yc = yColumn();
			if (xc < 0 || yc < 0) return -1;
			int best = -1;
			double bestDistance = 400.0;
			for (int r = 0; r < table.row_count(); r++) {
				double x = table.getDouble(r, xc), y = table.getDouble(r, yc);
				if (Double.isNaN(x) || Double.isNaN(y)) continue;
				double dx = lastTrack.pixelX(x) - px, dy = lastTrack.pixelY(y) - py;
				double d = dx * dx + dy * dy;
				if (d <= bestDistance) {
					bestDistance = d;
					best = r;
				}
			}
			return best;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return -1;
		}
	}
}

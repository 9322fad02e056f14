package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Modes;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Paintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ChartEventHandler;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Gathers side by side: a grid of tracks (rows x columns, track i at row
 * i / columns, column i % columns), each a chart in Inverted mode (time down)
 * showing one ensemble as wiggles or variable density, with overlays (picks,
 * models) and mouse handlers of its own. The options widget, when set, gives
 * the display options of every track.
 */
@SuppressWarnings("serial")
public class EnsembleGraph extends JPanel implements GenericObjectListener.Listener {

	/** a pixel gap left above the tracks */
	public int labelOffset = 0;
	/** the display of the columns without a mode of their own: 0 wiggles, 1 variable density, 2 both */
	public int displayMode = 0;
	/** every (traceMode + 1)-th trace is drawn */
	public int traceMode = 0;

	protected int rows;
	protected int columns = 1;
	protected final ArrayList<ChartTrack> tracks = new ArrayList<>();
	protected final ArrayList<EnsemblePaintable> engines = new ArrayList<>();
	protected int[] columnModes = new int[] { -1 };
	protected EnsembleOptionsWidget options = null;
	protected EnsembleDisplayType displayType = EnsembleDisplayType.TraceIndex;
	protected String headerCategory = null;
	protected String headerName = null;
	protected int insetX = 0;
	protected int insetY = 0;

	public EnsembleGraph(int rows) {
		this.rows = Math.max(1, rows);
		setBackground(Color.WHITE);
		layoutTracks();
	}

	//==========================================================================
	// Layout
	//==========================================================================

	/** builds the grid of tracks again (after the row, column count or insets change) */
	public void layoutTracks() {
		try {
			int count = rows * columns;
			while (tracks.size() < count) {
				ChartTrack track = new ChartTrack();
				track.getSettings().setRenderMode(Modes.RenderMode.Inverted);
				EnsemblePaintable engine = new EnsemblePaintable();
				track.addPaintable(engine, -9999);
				tracks.add(track);
				engines.add(engine);
				if (options != null) options.applyTo(engine);
			}
			while (tracks.size() > count) {
				tracks.remove(tracks.size() - 1);
				engines.remove(engines.size() - 1);
			}
			if (columnModes.length != columns) {
				int[] modes = new int[columns];
				for (int c = 0; c < columns; c++) modes[c] = c < columnModes.length ? columnModes[c] : -1;
				columnModes = modes;
			}
			removeAll();
			setLayout(new GridLayout(rows, columns, 2, 2));
			setBorder(BorderFactory.createEmptyBorder(insetY + labelOffset, insetX, insetY, insetX));
			for (ChartTrack track : tracks) add(track);
			applyModes();
			revalidate();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void initialize() { layoutTracks(); }

	public void setColumnCount(int count) {
		columns = Math.max(1, count);
		layoutTracks();
	}

	/** the display of a column: 0 wiggles, 1 variable density, 2 both, -1 displayMode */
	public void setColumnMode(int column, int mode) {
		if (column < 0 || column >= columnModes.length) return;
		columnModes[column] = mode;
		applyModes();
	}

	/** pixel margins round the tracks */
	public void setOffsets(int x, int y) {
		insetX = Math.max(0, x);
		insetY = Math.max(0, y);
		layoutTracks();
	}

	public void setInsets(int x, int y) { setOffsets(x, y); }

	public int getTrackCount() { return tracks.size(); }

	/** the chart of track i (null when there is none) */
	public ChartTrack getTrack(int i) {
		return i >= 0 && i < tracks.size() ? tracks.get(i) : null;
	}

	//==========================================================================
	// Data
	//==========================================================================

	/** the ensemble of track i; the track's overlays go */
	public void setEnsemble(int i, Ensemble ensemble) {
		ChartTrack track = getTrack(i);
		if (track == null) return;
		try {
			EnsemblePaintable engine = engines.get(i);
			engine.ensemble = ensemble;
			engine.headerIndex = headerIndex(ensemble);
			track.clearPaintables();
			track.addPaintable(engine, -9999);
			applyModes();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Ensemble getEnsemble(int i) {
		return i >= 0 && i < engines.size() ? engines.get(i).ensemble : null;
	}

	/** every track empty */
	public void clearData() {
		for (int i = 0; i < tracks.size(); i++) setEnsemble(i, null);
	}

	protected int headerIndex(Ensemble ensemble) {
		if (ensemble == null || displayType != EnsembleDisplayType.TraceHeader || headerName == null) return -1;
		return ensemble.dictionary().getEntryIndex(headerCategory == null ? "" : headerCategory, headerName);
	}

	/** TraceHeader places the traces at the value of the header entry (setHeaderEntry) */
	public void setDisplayType(EnsembleDisplayType type) {
		displayType = type == null ? EnsembleDisplayType.TraceIndex : type;
		updateHeaderIndexes();
	}

	/** the header entry (category, name) that places the traces */
	public void setHeaderEntry(String category, String name) {
		headerCategory = category;
		headerName = name;
		updateHeaderIndexes();
	}

	public void setHeaderLabels(String category, String name) { setHeaderEntry(category, name); }
	public void setTitles(String category, String name) { setHeaderEntry(category, name); }

	protected void updateHeaderIndexes() {
		for (EnsemblePaintable engine : engines) engine.headerIndex = headerIndex(engine.ensemble);
		updateView();
	}

	/** the widget whose options the tracks use; its changes redraw them */
	public void setOptionsWidget(EnsembleOptionsWidget widget) {
		options = widget;
		if (widget == null) return;
		widget.getBroadcaster().addListener(this);
		applyOptions();
	}

	public void setOptions(EnsembleOptionsWidget widget) { setOptionsWidget(widget); }

	@Override
	public void handleGenericObjectListener(Object sender, Object argument) {
		if (sender == options) {
			applyOptions();
			redraw();
		}
	}

	protected void applyOptions() {
		if (options == null) return;
		for (EnsemblePaintable engine : engines) options.applyTo(engine);
	}

	protected void applyModes() {
		for (int i = 0; i < engines.size(); i++) {
			int mode = columnModes[i % columns];
			engines.get(i).displayMode = mode >= 0 ? mode : displayMode;
			engines.get(i).stride = traceMode + 1;
		}
		updateView();
	}

	//==========================================================================
	// Overlays and handlers
	//==========================================================================

	public void addOverlay(int i, Paintable overlay, int mode) {
		ChartTrack track = getTrack(i);
		if (track != null) track.addPaintable(overlay, mode);
	}

	public void addPaintable(int i, Paintable overlay, int mode) { addOverlay(i, overlay, mode); }

	/** every track keeps only its gather */
	public void clearOverlays() {
		for (int i = 0; i < tracks.size(); i++) {
			tracks.get(i).clearPaintables();
			tracks.get(i).addPaintable(engines.get(i), -9999);
		}
	}

	public void addEventHandler(int i, ChartEventHandler handler) {
		ChartTrack track = getTrack(i);
		if (track != null) track.addUserEventHandler(handler);
	}

	/** the handler becomes the only one of track i */
	public void setEventHandler(int i, ChartEventHandler handler) {
		ChartTrack track = getTrack(i);
		if (track != null) track.setEventHandler(handler);
	}

	public void setPickHandler(int i, ChartEventHandler handler) { setEventHandler(i, handler); }

	//==========================================================================
	// Ranges
	//==========================================================================

	/** the axis ranges of track i; an auto axis follows the gather */
	public void setAxisRanges(int i, boolean autoX, double x0, double x1, boolean autoY, double y0, double y1) {
		ChartTrack track = getTrack(i);
		if (track == null) return;
		track.getSettings().setXRange(x0, x1, !autoX);
		track.getSettings().setYRange(y0, y1, !autoY);
		track.zoomToExtents();
	}

	public void setAxisLimits(int i, boolean autoX, double x0, double x1, boolean autoY, double y0, double y1) {
		setAxisRanges(i, autoX, x0, x1, autoY, y0, y1);
	}

	/** only the samples from start to end (ms) are drawn, when enabled */
	public void setTimeWindow(boolean enabled, double start, double end) {
		for (EnsemblePaintable engine : engines) {
			engine.windowEnabled = enabled;
			engine.windowStart = start;
			engine.windowEnd = end;
		}
		updateView();
	}

	/** the times are shown less |x| / velocity, plus shift (ms), when enabled */
	public void setReductionVelocity(boolean enabled, double shift, double velocity) {
		for (EnsemblePaintable engine : engines) {
			engine.reductionVelocity = enabled && velocity > 0.0 ? velocity : 0.0;
			engine.reductionShift = enabled ? shift : 0.0;
		}
		updateView();
	}

	/** the x range of every track (fixed = false: follow the gathers) */
	public void setRange(double min, double max, boolean fixed) {
		for (ChartTrack track : tracks) {
			track.getSettings().setXRange(min, max, fixed);
			track.zoomToExtents();
		}
	}

	public void setFirstRange(double min, double max, boolean fixed) { setRange(min, max, fixed); }

	/** the x range of every track with a tick step */
	public void setVisibleRange(double min, double max, double step) {
		for (ChartTrack track : tracks) {
			track.getSettings().setXRange(min, max, step);
			track.zoomToExtents();
		}
	}

	/** the time range of every track (fixed = false: follow the gathers) */
	public void setSecondRange(double min, double max, boolean fixed) {
		for (ChartTrack track : tracks) {
			track.getSettings().setYRange(min, max, fixed);
			track.zoomToExtents();
		}
	}

	/** the time range of every track: the window from minimum to maximum about a time offset */
	public void setOffsets(double offset, double minimum, double maximum) {
		setSecondRange(offset + minimum, offset + maximum, maximum > minimum);
	}

	//==========================================================================
	// Redrawing
	//==========================================================================

	/** every track shows its whole gather (within fixed ranges) */
	public void rescale() {
		for (ChartTrack track : tracks) track.zoomToExtents();
	}

	public void autoScale() { rescale(); }
	public void resetZoom() { rescale(); }

	/** repaints, reading the gathers again */
	public void updateView() {
		for (ChartTrack track : tracks) track.updateView();
	}

	public void redraw() { updateView(); }
	public void refresh() { updateView(); }
	public void refreshTraces() { updateView(); }
	public void rebuild() { updateView(); }
	public void updateAxes() { updateView(); }
}

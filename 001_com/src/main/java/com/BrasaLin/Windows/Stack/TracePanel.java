/*
 * Draws a line on a map of shot (red) and receiver (blue) stations, builds it into sections and
 * shows the chosen section, one trace per station with time down. Each finished, uncancelled drag
 * of the line selector stores the line's end points. Build passes those points and the
 * parallel-line settings to ModelBuildDialog. It then finds the new sections by comparing the
 * manager's keys before and after, and refills the combo with the middle new one chosen. The
 * `filling` flag keeps the refill from loading the section once for every combo event, so
 * `showSection` reads the file a single time at the end.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicModel;
import com.BrasaLin.Stack.SeismicWriter;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFramePanel;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.Modes;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BoundsSelector;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * The stacked sections of the project: a line drawn on the map of the shots
 * and receivers is built into a section (or, with several lines, into an odd
 * number of parallel sections; ModelBuildDialog), and the section chosen is
 * shown, a trace per station, time down.
 */
@SuppressWarnings("serial")
public class TracePanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFramePanel {

	protected final BasemapCanvas map = new BasemapCanvas(false);
	protected final BoundsSelector lineSelector = new BoundsSelector();
	protected final ChartTrack sectionTrack = new ChartTrack();
	protected final EnsemblePaintable sectionPaintable = new EnsemblePaintable();
	protected final JComboBox<String> sectionCombo = new JComboBox<String>();
	protected final JCheckBox multiCheckBox = new JCheckBox("Parallel lines");
	protected final JTextField spacingField = new JTextField("100");
	protected final JTextField countField = new JTextField("3");
	protected final JLabel lineLabel = new JLabel(" ");
	protected JButton buildButton;

	/**
	 * Set only once the selector reports a finished line, and never cleared; until then Build does
	 * nothing.
	 */
	protected boolean lineDrawn = false;
	protected double startX, startY, endX, endY;
	/**
	 * True while the combo is being refilled, so that the action events fired by `removeAllItems`
	 * and `addItem` are ignored.
	 */
	protected boolean filling = false;

	@Override public String getPanelTitle() { return "Sections"; }

	public TracePanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
			controls.addComponent(sectionCombo, 0);
			sectionCombo.addActionListener(this);
			controls.addComponent(multiCheckBox, 0);
			controls.addHorzPair(new JLabel("Spacing"), 0, spacingField, 10);
			controls.addHorzPair(new JLabel("Lines"), 0, countField, 10);
			controls.addComponent(lineLabel, 0);
			buildButton = controls.createButton("Build", this, 0);

			RefractionSession session = RefractionSession.getInstance();
			ChartTrack track = map.getTrack();
			track.getPaintSettings().setRenderMode(PaintModes.RenderMode.Basemap);
			track.addLayer(stationLayer(session.shotTable(), Color.RED), -9999);
			track.addLayer(stationLayer(session.receiverTable(), Color.BLUE), -9999);
			track.addEventHandler(lineSelector);
			lineSelector.addListener(this);
			map.setPreferredSize(new Dimension(300, 300));
			controls.addComponent(map, 10);

			sectionTrack.getSettings().setRenderMode(Modes.RenderMode.Inverted);
			sectionPaintable.displayMode = 1;
			sectionTrack.addPaintable(sectionPaintable, -9999);
			sectionTrack.setLegendVisible(false);

			setLeftComponent(controls);
			setRightComponent(sectionTrack);
			fillSections(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected static Java2DCanvas stationLayer(com.SoldeBex.Data.Table_Abstract table, Color color) {
		Java2DCanvas layer = new Java2DCanvas();
		layer.setTable(table);
		layer.drawLines = false;
		layer.color = color;
		return layer;
	}

	// the sections built in the project, the given one chosen (else the first)
	protected void fillSections(String chosen) {
		// Set before the combo is cleared so that `actionPerformed` skips `showSection` until the
		// list is complete.
		filling = true;
		try {
			sectionCombo.removeAllItems();
			for (String key : sectionNames()) sectionCombo.addItem(key);
			if (chosen != null) sectionCombo.setSelectedItem(chosen);
		} finally {
			filling = false;
		}
		// Runs even with an empty list: a null selection clears the paintable and shows an empty
		// track.
		showSection();
	}

	protected List<String> sectionNames() {
		// Copied so that removing the empty key leaves the manager's own list untouched; the empty
		// key is not offered as a section.
		List<String> keys = new ArrayList<String>(RefractionSession.getInstance().getStackManager().keys());
		keys.remove("");
		return keys;
	}

	/** the section chosen, read from its file */
	protected void showSection() {
		try {
			String name = (String) sectionCombo.getSelectedItem();
			Ensemble section = null;
			if (name != null) {
				String path = RefractionSession.getInstance().getStackProject().getDirectory() + name + File.separator + SeismicModel.SECTION_FILE;
				// A section whose file is absent is shown as empty, not reported as an error.
				if (new File(path).isFile()) section = new SeismicWriter().read(path);
			}
			sectionPaintable.ensemble = section;
			sectionTrack.zoomToFit();
			sectionTrack.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** builds the line drawn (ModelBuildDialog) and shows its section (the centre one of parallel lines) */
	protected void buildSection() {
		try {
			if (!lineDrawn) return;
			// Snapshot of the names taken before the dialog, so the names it adds can be found by
			// difference afterwards.
			List<String> before = sectionNames();
			double spacing = Tools_Widget.extractDouble(spacingField, 100.0, 1.0, 100000.0);
			// Defaults of 100 and 3 with the bounds passed here; the line count has a lower bound
			// of 3.
			int count = Tools_Widget.extractInteger(countField, 3, 3, 99);
			ModelBuildDialog dialog = new ModelBuildDialog(startX, startY, endX, endY, multiCheckBox.isSelected(), spacing, count);
			// A null result means nothing was built, and the combo is left as it was.
			if (dialog.result == null) return;

			List<String> built = sectionNames();
			built.removeAll(before);
			// The middle new name in `keys()` order: with 5 new sections, index 5 / 2 = 2 picks
			// the third one; with 4, index 2 picks the third as well.
			String shown = built.isEmpty() ? null : built.get(built.size() / 2);
			StackManager manager = RefractionSession.getInstance().getStackManager();
			// Reports each new section to the manager before the combo is refilled.
			for (String name : built) manager.layerChanged(name);
			fillSections(shown);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// Combo events raised during a refill are dropped here, because `fillSections` calls
			// `showSection` itself.
			if (event.getSource() == buildButton) buildSection();
			else if (event.getSource() == sectionCombo && !filling) showSection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		// Events from other senders, drags still in progress and cancelled drags leave the stored
		// line unchanged.
		if (sender != lineSelector || lineSelector.dragging || lineSelector.cancelled) return;
		startX = lineSelector.x0;
		startY = lineSelector.y0;
		endX = lineSelector.x1;
		endY = lineSelector.y1;
		lineDrawn = true;
		// Coordinates are shown rounded to whole units, while the full values are kept for the
		// build.
		lineLabel.setText(String.format("(%.0f, %.0f) - (%.0f, %.0f)", startX, startY, endX, endY));
	}
}

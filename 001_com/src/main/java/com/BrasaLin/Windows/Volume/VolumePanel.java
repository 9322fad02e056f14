/*
 * Lists the volume projects found under the volume project path in one combo and opens the chosen
 * one through the shared ProjectVolume instance when Open is pressed. It then lists that project's
 * volumes in a second combo. Choosing a volume loads it as a TraceVolume, puts its table on a
 * trace layer of the basemap and empties the ensemble graph. A click on the map reaches
 * handleGenericObjectListener through the drag handler, which fills the one shared ensemble with
 * the traces nearest the click. The filling flag keeps the volume combo's own events from
 * reopening a volume while the combo is being rebuilt.
 */
package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.ProjectVolume;
import com.BrasaLin.Volume.TraceVolume;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFramePanel;
import com.BrasaLin.Windows.Java2D.BasemapCanvas;
import com.BrasaLin.Windows.Java2D.ChartTrack;
import com.BrasaLin.Windows.Java2D.PaintModes;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Paintables.Java2DCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.DragEventHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSplitPane;

/**
 * The trace volumes of a volume project: the project is chosen among the
 * volume projects of the home folder and opened, a volume among its volumes;
 * the volume's traces are shown on a map, and a click shows the ensemble
 * nearest to it.
 */
@SuppressWarnings("serial")
public class VolumePanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFramePanel {

	protected final JComboBox<String> projectCombo = new JComboBox<String>();
	protected final JComboBox<String> volumeCombo = new JComboBox<String>();
	protected final BasemapCanvas map = new BasemapCanvas(false);
	protected final Java2DCanvas traceLayer = new Java2DCanvas();
	protected final DragEventHandler pointSelector = new DragEventHandler(1);
	protected final EnsembleGraph ensembleGraph = new EnsembleGraph(1);
	/**
	 * One Ensemble object is reused. openVolume clears it, showEnsemble refills it, and the graph
	 * is handed this same object each time.
	 */
	protected final Ensemble ensemble = new Ensemble();
	protected JButton openButton;
	/**
	 * Null when no volume is selected; showEnsemble returns at once then.
	 */
	protected TraceVolume volume = null;
	/**
	 * True while volumeCombo is rebuilt. removeAllItems and addItem fire action events to this
	 * listener, and actionPerformed ignores them while the flag is set.
	 */
	protected boolean filling = false;

	@Override public String getPanelTitle() { return "Volumes"; }

	public VolumePanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			LinearLayoutWidget controls = LinearLayoutWidget.vert(3, null);
			controls.addComponent(projectCombo, 0);
			openButton = controls.createButton("Open", this, 0);
			controls.addComponent(volumeCombo, 0);
			volumeCombo.addActionListener(this);

			ChartTrack track = map.getTrack();
			track.getPaintSettings().setRenderMode(PaintModes.RenderMode.Basemap);
			traceLayer.drawLines = false;
			track.addLayer(traceLayer, -9999);
			// The drag handler is the map's event handler and this panel listens to it, so a click
			// ends in handleGenericObjectListener with the handler's world coordinates.
			track.addEventHandler(pointSelector);
			pointSelector.addListener(this);
			map.setPreferredSize(new Dimension(300, 300));
			controls.addComponent(map, 10);

			setLeftComponent(controls);
			setRightComponent(ensembleGraph);

			// Project names are the subdirectory names of the volume project path. fillVolumes
			// then lists the volumes of whatever project ProjectVolume already has open, or none
			// when its data directory is null.
			for (String name : Tools_FileSystem.subdirectories(SharedApplicationData.volumeProjectPath(), false)) projectCombo.addItem(name);
			fillVolumes();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// the volumes of the open volume project
	protected void fillVolumes() {
		// The finally block resets the flag even if listing the subdirectories throws. openVolume
		// then runs once, outside the guard, for whatever item the combo now selects, or null when
		// it is empty.
		filling = true;
		try {
			volumeCombo.removeAllItems();
			String directory = ProjectVolume.getInstance().getDataDirectory();
			if (directory != null) for (String name : Tools_FileSystem.subdirectories(directory, false)) volumeCombo.addItem(name);
		} finally {
			filling = false;
		}
		openVolume();
	}

	protected void openVolume() {
		try {
			String name = (String) volumeCombo.getSelectedItem();
			// A null name gives a null volume and a null table, so the map shows no traces.
			volume = name == null ? null : new TraceVolume(name);
			traceLayer.setTable(volume == null ? null : volume.getTable());
			// The previous volume's traces are cleared and the emptied ensemble is handed back to
			// the graph, so the graph does not keep showing the old volume.
			ensemble.clearTraces(false);
			ensembleGraph.setEnsemble(0, ensemble);
			map.getTrack().zoomToFit();
			map.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// the ensemble of the volume nearest to the point clicked
	protected void showEnsemble(double x, double y) {
		try {
			if (volume == null || volume.getTable() == null) return;
			// When isFormat is true, the nearest trace index is used to fill by trace. Otherwise
			// the nearest identifier value is used to fill by identifier.
			if (volume.isFormat()) volume.fillEnsembleByTrace(ensemble, volume.findNearestIndex(x, y), true);
			else volume.fillEnsembleByIdentifier(ensemble, volume.getNearestValue(x, y), true);
			ensembleGraph.setEnsemble(0, ensemble);
			ensembleGraph.autoScale();
			ensembleGraph.redraw();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == openButton) {
				String name = (String) projectCombo.getSelectedItem();
				// ProjectVolume opens one volume project a run
				if (name != null && ProjectVolume.getInstance().getDataDirectory() == null) ProjectVolume.getInstance().openProject(name);
				fillVolumes();
			} else if (event.getSource() == volumeCombo && !filling) {
				openVolume();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data) {
		if (sender == pointSelector) showEnsemble(pointSelector.worldX, pointSelector.worldY);
	}
}

/*
 * Lays out a row of three buttons above a RefractionViewer in a vertical panel, and
 * actionPerformed sends each button to one viewer call: load then refresh, save, or reloadModel.
 * Exceptions while building the panel or handling a button go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * The refraction model viewer (RefractionViewer) as a panel of the main
 * window, with the model's file commands: open a model file, save it to a
 * file, and store it in the project's settings.
 */
@SuppressWarnings("serial")
public class ModelViewerPanel extends LinearLayoutWidget implements ActionListener, ApplicationFrame2
{
	protected RefractionViewer viewer;
	protected JButton openButton;
	protected JButton saveButton;
	protected JButton storeButton;

	public ModelViewerPanel()
	{
		super(Direction.Vertical, 3, null);
		try {
			LinearLayoutWidget bar = createHorizontal(3, null, 0);
			openButton = bar.createButton("Open model...", this, 0);
			saveButton = bar.createButton("Save model...", this, 0);
			storeButton = bar.createButton("Store in project", this, 0);
			bar.addStretch(10);
			viewer = new RefractionViewer(false);
			addComponent(viewer, 10);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public RefractionViewer getViewer() { return viewer; }

	@Override
	public String getTitle() { return "Refraction model"; }

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() == openButton) {
				String path = Tools_Chooser.getFileName();
				// A null path leaves the viewer's current model untouched.
				if (path != null) {
					viewer.loadFile(path);
					// Called after loadFile so that the view is redrawn from the file just loaded.
					viewer.refreshViewer();
				}
			}
			else if (e.getSource() == saveButton) {
				String path = Tools_Chooser.getSaveFileName("");
				// Saves only for a non-null path; the chooser's title argument is empty.
				if (path != null) viewer.saveFile(path);
			}
			else if (e.getSource() == storeButton) {
				viewer.reloadModel();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}

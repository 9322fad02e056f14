package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.Refraction.GeometryInputWidget;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The geometry window: a geometry of the geometry projects folder chosen by
 * name, and its panels (SEG-Y geometry, consistency checks, trace header fields,
 * text files); the geometry dialog builds a geometry from two SEG-Y files.
 */
public class GeometryWindow extends LinearLayoutWidget implements ActionListener, ApplicationFrame2
{
	protected GeometryInputWidget nameInput = new GeometryInputWidget(3, GeometryInputWidget.InputType.Geometry);
	protected JButton openButton;
	protected JButton dialogButton;
	protected JLabel statusLabel = new JLabel(" ");
	protected JTabbedPane tabs = new JTabbedPane();

	protected GeometryIndex geometry;
	protected SegyGeometryPanel segyPanel;
	protected ConsistencyPanel consistencyPanel;
	protected ChannelSettingsWidget channelWidget;
	protected QueryTabbedPane textPanel;

	public GeometryWindow()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			LinearLayoutWidget bar = createHorizontal(3, null, 0);
			bar.addComponent(nameInput, 10);
			openButton = bar.createButton("Open", this, 0);
			dialogButton = bar.createButton("From SEG-Y files...", this, 0);
			bar.addComponent(statusLabel, 5);
			addComponent(tabs, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Geometry";
	}

	/** @return the geometry shown; null before one is opened */
	public GeometryIndex getGeometry()
	{
		return geometry;
	}

	/**
	 * Shows the panels of a geometry (made when it does not exist).
	 * @return false when the name is not valid or the geometry cannot be opened
	 */
	public boolean open(String name)
	{
		try
		{
			tabs.removeAll();
			geometry = null;
			if (name == null)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText("No valid geometry name");
				return false;
			}
			geometry = new GeometryIndex(name);
			segyPanel = new SegyGeometryPanel(geometry);
			consistencyPanel = new ConsistencyPanel(geometry);
			channelWidget = new ChannelSettingsWidget(geometry);
			textPanel = new QueryTabbedPane(new File(SharedApplicationData.geometryProjectPath(), name).getPath());
			tabs.addTab("SEG-Y geometry", segyPanel);
			tabs.addTab("Consistency", consistencyPanel);
			tabs.addTab("Header fields", channelWidget);
			tabs.addTab("Text files", textPanel);
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(name);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			statusLabel.setForeground(Color.red);
			statusLabel.setText(String.valueOf(e.getMessage()));
			return false;
		}
	}

	/** Builds a geometry from two SEG-Y files in the geometry dialog, then shows it. */
	protected void runDialog()
	{
		GeometryDialog dialog = new GeometryDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, this));
		dialog.display();
		if (dialog.confirmed)
		{
			nameInput.setSelectedName(dialog.selectedName);
			open(dialog.selectedName);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton)
			{
				open(nameInput.getSelection());
			}
			else if (event.getSource() == dialogButton)
			{
				runDialog();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

package com.SoldeBex.Windows.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTextField;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * A set of named parameter sections (Parameter_Grid), shown together in one
 * editor panel, whose values are read back by section and key.
 */
public class ParameterManager implements ActionListener
{
	protected final IParameterWidgetListener listener;
	protected final ArrayList<Parameter_Grid> grids = new ArrayList<Parameter_Grid>();
	protected final LinearLayoutWidget editor = LinearLayoutWidget.vert(3, null);

	/**
	 * @param listener told (with this manager as source) when Enter is pressed in a
	 *                 field; may be null
	 */
	public ParameterManager(IParameterWidgetListener listener)
	{
		this.listener = listener;
	}

	/** Adds a section to the editor. */
	public Parameter_Grid create_Parameter_Grid(String section, String title)
	{
		Parameter_Grid grid = new Parameter_Grid(section, title, this);
		grids.add(grid);
		editor.addComponent(grid, 0);
		return grid;
	}

	/** @return the panel holding all sections */
	public JComponent editor()
	{
		return editor;
	}

	/**
	 * Reads a number from a field. A text that is no number gives the default;
	 * the result is kept within min .. max and written back to the field.
	 * @return the value, or the default when the section or key is unknown
	 */
	public double getGridDouble(String section, String key, double defaultValue, double min, double max)
	{
		JTextField field = null;
		for (Parameter_Grid grid : grids)
		{
			if (grid.getSection() != null && grid.getSection().equals(section))
			{
				field = grid.field(key);
				if (field != null)
				{
					break;
				}
			}
		}
		return Tools_Widget.extractDouble(field, defaultValue, min, max);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (listener == null)
		{
			return;
		}
		try
		{
			listener.handleParameterWidgetChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

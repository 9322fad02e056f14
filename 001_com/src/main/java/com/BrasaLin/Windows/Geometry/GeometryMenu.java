/*
 * Adds a Geometry menu with two items to the given menu bar and handles both. One opens the
 * geometry window through the shared component manager; the other shows the geometry dialog. Setup
 * errors are logged, and the menu joins the bar only after both items are added.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The Geometry menu of the main window: the geometry window (shown by the
 * component manager) and the geometry dialog.
 */
public class GeometryMenu implements ActionListener
{
	protected JMenu menu = new JMenu("Geometry");
	protected JMenuItem windowItem;
	protected JMenuItem dialogItem;

	public GeometryMenu(JMenuBar bar)
	{
		try
		{
			windowItem = addItem("Geometry window");
			dialogItem = addItem("Geometry from SEG-Y files...");
			bar.add(menu);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem addItem(String text)
	{
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == windowItem)
			{
				// The window is requested by GeometryWindow's class name, with the item text as
				// title.
				SharedApplicationData.singleton().getComponentManager().showComponent(GeometryWindow.class.getName(), windowItem.getText(), "", false);
			}
			else if (event.getSource() == dialogItem)
			{
				// The dialog's owner is the nearest Frame above the menu in the component tree.
				new GeometryDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class, menu)).display();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

/*
 * Adds an SQL menu with two items to the menu bar and opens the matching dialog for each, both
 * working on the current refraction session. The session is looked up at each click, so the
 * dialogs see whichever project is open then.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The SQL menu of the main window: an SQL statement on the project's database
 * (the shot table's), and the copy of a column between two project databases.
 */
public class DatabaseToolsMenu implements ActionListener
{
	protected JMenu menu = new JMenu("SQL");
	protected JMenuItem queryItem;
	protected JMenuItem copyItem;

	public DatabaseToolsMenu(JMenuBar bar)
	{
		try
		{
			queryItem = addItem("SQL statement...");
			copyItem = addItem("Copy a column between projects...");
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
			RefractionSession session = RefractionSession.getInstance();
			if (event.getSource() == queryItem)
			{
				Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, menu);
				// The query dialog gets the shot table's name, the owning Frame, the item text as
				// title and the session's database.
				new SqlQueryDialog(session.shotTable().name(), owner, queryItem.getText(), session.getDatabase());
			}
			else if (event.getSource() == copyItem)
			{
				// With no open session, the copy dialog starts with an empty project name.
				new TableCopyDialog(session.isOpen() ? session.projectName() : "").showDialog();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}

package com.SoldeBex.Windows.Shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A combo box of strings that remembers a preferred entry and tells its
 * listeners when the selection changes.
 * <p>
 * Listeners registered with listener().addListener(...) get
 * handleGenericObjectListener(this combo box, selected string) when the user picks
 * an entry, and when a new list or a preferred entry changes the selection.
 */
@SuppressWarnings("serial")
public class ComboStringListWrapper extends JComboBox<String>
{
	protected final GenericObjectListener broadcaster = new GenericObjectListener();
	protected String preferred;
	protected boolean filling = false;

	public ComboStringListWrapper()
	{
		this(null);
	}

	/**
	 * @param preferred entry to select whenever a list holding it is set (may be null)
	 */
	public ComboStringListWrapper(String preferred)
	{
		super();
		this.preferred = preferred;
		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent event)
			{
				selectionMade();
			}
		});
	}

	public GenericObjectListener listener()
	{
		return broadcaster;
	}

	/** @return the selected entry, "" when nothing is selected */
	public String getSelectedString()
	{
		Object item = getSelectedItem();
		return (item == null) ? "" : item.toString();
	}

	/**
	 * Replaces the entries. The preferred entry is selected when present, else the
	 * one selected before, else the first.
	 */
	public void setStringArray(List<String> strings)
	{
		Object before = getSelectedItem();
		filling = true;
		try
		{
			removeAllItems();
			if (strings != null)
			{
				for (String s : strings)
				{
					if (s != null)
					{
						addItem(s);
					}
				}
			}
			if (holds(preferred))
			{
				setSelectedItem(preferred);
			}
			else if (holds(before))
			{
				setSelectedItem(before);
			}
			else if (getItemCount() > 0)
			{
				setSelectedIndex(0);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			filling = false;
		}
		announceIfChanged(before);
	}

	/**
	 * Remembers the entry to prefer and selects it when it is in the list now; a
	 * later setStringArray selects it as well.
	 */
	public void setPreferredSelected(String name)
	{
		preferred = name;
		if (!holds(name))
		{
			return;
		}
		Object before = getSelectedItem();
		filling = true;
		try
		{
			setSelectedItem(name);
		}
		finally
		{
			filling = false;
		}
		announceIfChanged(before);
	}

	/** Selections made by the user. */
	protected void selectionMade()
	{
		if (filling)
		{
			return;
		}
		broadcaster.broadcast(this, getSelectedString());
	}

	protected boolean holds(Object item)
	{
		if (item == null)
		{
			return false;
		}
		for (int i = 0; i < getItemCount(); i++)
		{
			if (item.equals(getItemAt(i)))
			{
				return true;
			}
		}
		return false;
	}

	protected void announceIfChanged(Object before)
	{
		if (!Objects.equals(before, getSelectedItem()))
		{
			broadcaster.broadcast(this, getSelectedString());
		}
	}
}

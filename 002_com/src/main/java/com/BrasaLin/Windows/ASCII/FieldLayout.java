package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * The fixed columns of a text file that an AsciiView shows: a ColumnMapping read
 * a record at a time, which tells its listeners when its fields change.
 */
public class FieldLayout extends ColumnMapping
{
	protected GenericObjectListener changeListener = new GenericObjectListener();

	public FieldLayout(String name)
	{
		super(name, new ArrayList<Entry>());
	}

	/** @return the number of fields read into a table */
	public int getColumnCount()
	{
		int count = 0;
		for (Entry entry : entries)
		{
			if (entry.enabled)
			{
				++count;
			}
		}
		return count;
	}

	public boolean prepareTable(Table_Abstract table)
	{
		return addColumns(table);
	}

	public void addRecord(Table_Abstract table, String line, int offset)
	{
		parseLine(table, line, offset);
	}

	/** @return the listeners told (sender: this layout) when the fields change */
	public GenericObjectListener getChangeListener()
	{
		return changeListener;
	}

	/**
	 * Shows the fields of a mapping: the layout works on the mapping's own fields from
	 * now on, so that a change made through the layout is the mapping's.
	 */
	public void setMapping(ColumnMapping mapping)
	{
		name = mapping.name;
		defaults = mapping.defaults;
		entries = mapping.entries;
		changed();
	}

	/** Tells the listeners that the fields have changed. */
	public void changed()
	{
		changeListener.broadcast(this, null);
	}
}

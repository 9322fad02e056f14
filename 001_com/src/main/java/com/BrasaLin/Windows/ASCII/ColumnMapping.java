package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields of a geometry table and where each one stands.
 * <ul>
 * <li>In a text file of fixed columns: a field starts at the character
 * <code>column</code> (1-based, counted after the offset given to parseLine) and
 * runs up to the start of the next field, the last one to the end of the line.
 * addColumns makes a table column of each enabled field, under its name;
 * parseLine reads a line into a new row.</li>
 * <li>In a SEG-Y trace header: a field is written at the byte <code>column</code>
 * (1-based) in its data type, multiplied by the coordinate scale when
 * <code>inverted</code> is set and by the elevation scale when <code>flag</code> is
 * set. attach finds the table column of each enabled field; fields lists them.</li>
 * </ul>
 * reset brings back the fields the mapping was made with; clear removes them all.
 */
public class ColumnMapping implements AsciiMapping
{
	/** A field: its name, position, data type and whether it is read. */
	public static class Entry
	{
		public String name;
		public int column;
		public boolean enabled;
		public boolean inverted;
		public boolean flag;
		public DataType dataType;

		public Entry(String name, int column, DataType dataType, boolean enabled)
		{
			this.name = name;
			this.column = column;
			this.dataType = dataType;
			this.enabled = enabled;
		}

		public Entry(String name, int column, DataType dataType, boolean enabled, boolean inverted, boolean flag)
		{
			this(name, column, dataType, enabled);
			this.inverted = inverted;
			this.flag = flag;
		}

		public Entry(Entry other)
		{
			this(other.name, other.column, other.dataType, other.enabled, other.inverted, other.flag);
		}
	}

	/** A trace header field bound to a column of the attached table. */
	public static class HeaderField
	{
		/** column of the attached table; -1 when the table has none of the field's name */
		public int column = -1;
		public int bytePosition;
		public DataType dataType;
		public boolean useSourceScale;
		public boolean useReceiverScale;
	}

	protected String name;
	protected ArrayList<Entry> defaults = new ArrayList<Entry>();
	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected ArrayList<HeaderField> fields = new ArrayList<HeaderField>();

	/**
	 * @param name     name of the mapping
	 * @param defaults the fields it starts with and that reset brings back
	 */
	public ColumnMapping(String name, List<Entry> defaults)
	{
		this.name = name;
		for (Entry entry : defaults)
		{
			this.defaults.add(new Entry(entry));
		}
		reset();
	}

	public String name()
	{
		return name;
	}

	/** @return the fields (the list itself: changes to it are the mapping's) */
	public ArrayList<Entry> entries()
	{
		return entries;
	}

	/** Brings back the fields the mapping was made with. */
	public void reset()
	{
		entries.clear();
		for (Entry entry : defaults)
		{
			entries.add(new Entry(entry));
		}
	}

	/** Removes every field. */
	public void clear()
	{
		entries.clear();
	}

	@Override
	public boolean check(String fieldName)
	{
		for (Entry entry : entries)
		{
			if (entry.enabled && entry.name.equalsIgnoreCase(fieldName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a column for each enabled field to the table (a column of that name that
	 * is there already is used).
	 * @return false on error
	 */
	public boolean addColumns(Table_Abstract table)
	{
		try
		{
			for (Entry entry : entries)
			{
				if (entry.enabled)
				{
					table.column_append(entry.name, columnType(entry.dataType));
				}
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Adds a row to the table and puts into it the enabled fields read from the line;
	 * a field that is blank or not a number is 0 (text fields keep their text).
	 * @param table  a table with the columns of addColumns
	 * @param line   a line of a text file
	 * @param offset characters of the line before the first column
	 */
	public void parseLine(Table_Abstract table, String line, int offset)
	{
		try
		{
			int row = table.row_increment();
			for (Entry entry : entries)
			{
				if (!entry.enabled)
				{
					continue;
				}
				int tableColumn = table.column_indexOfColumn(entry.name);
				if (tableColumn < 0)
				{
					continue;
				}
				String text = fieldText(line, offset, entry);
				DataType type = table.column_type(tableColumn);
				if (type == DataType.Text)
				{
					table.putString(row, tableColumn, text);
				}
				else if (type.isInteger())
				{
					table.putLong(row, tableColumn, Math.round(number(text)));
				}
				else
				{
					table.putDouble(row, tableColumn, number(text));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the trimmed text of the field: from its column up to the next field's column */
	protected String fieldText(String line, int offset, Entry entry)
	{
		int end = Integer.MAX_VALUE;
		for (Entry other : entries)
		{
			if (other.column > entry.column)
			{
				end = Math.min(end, other.column);
			}
		}
		int first = Math.max(0, offset + entry.column - 1);
		int last = end == Integer.MAX_VALUE ? line.length() : Math.min(line.length(), offset + end - 1);
		if (first >= last)
		{
			return "";
		}
		return line.substring(first, last).trim();
	}

	protected static double number(String text)
	{
		try
		{
			return text.isEmpty() ? 0.0 : Double.parseDouble(text);
		}
		catch (NumberFormatException e)
		{
			return 0.0;
		}
	}

	/** @return the type of the table column a field of that type is read into */
	public static DataType columnType(DataType type)
	{
		if (type == null)
		{
			return DataType.Double;
		}
		switch (type)
		{
			case Text:
				return DataType.Text;
			case Long:
				return DataType.Long;
			case Bool:
			case Short:
			case Int:
				return DataType.Int;
			default:
				return DataType.Double;
		}
	}

	/**
	 * Binds each enabled field to the column of its name in the table, for fields.
	 * @param table the table whose rows are written into trace headers
	 */
	public void attach(Table_Abstract table)
	{
		fields.clear();
		try
		{
			for (Entry entry : entries)
			{
				if (!entry.enabled)
				{
					continue;
				}
				HeaderField field = new HeaderField();
				field.column = table.column_indexOfColumn(entry.name);
				field.bytePosition = entry.column;
				field.dataType = entry.dataType;
				field.useSourceScale = entry.inverted;
				field.useReceiverScale = entry.flag;
				fields.add(field);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the header fields of the last attach */
	public ArrayList<HeaderField> fields()
	{
		return fields;
	}

	/** Writes the fields into the tree (whatever it held is dropped). */
	public void write(ParameterTree tree)
	{
		tree.clear();
		tree.int_put("count", entries.size());
		for (int i = 0; i < entries.size(); ++i)
		{
			Entry entry = entries.get(i);
			ParameterTree node = tree.ParameterTree_get("entry" + i);
			node.string_put("name", entry.name);
			node.int_put("column", entry.column);
			node.string_put("type", entry.dataType == null ? DataType.Int.name() : entry.dataType.name());
			node.bool_put("enabled", entry.enabled);
			node.bool_put("inverted", entry.inverted);
			node.bool_put("flag", entry.flag);
		}
	}

	/**
	 * Reads the fields that write put into the tree.
	 * @return false (and the fields unchanged) when the tree holds none
	 */
	public boolean read(ParameterTree tree)
	{
		if (!tree.int_exists("count"))
		{
			return false;
		}
		entries.clear();
		int count = tree.int_get("count", 0);
		for (int i = 0; i < count; ++i)
		{
			ParameterTree node = tree.ParameterTree_get("entry" + i);
			entries.add(new Entry(node.string_get("name", ""), node.int_get("column", 1),
					DataType.typeFromDescription(node.string_get("type", DataType.Int.name())),
					node.bool_get("enabled", true), node.bool_get("inverted", false), node.bool_get("flag", false)));
		}
		return true;
	}
}

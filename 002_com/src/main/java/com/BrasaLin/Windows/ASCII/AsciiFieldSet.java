package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;

import java.util.ArrayList;

/**
 * A named list of trace header fields, edited a field at a time: each field
 * has a name, a byte position, a data type, whether it is written and two
 * options (the coordinate and the elevation scale).
 */
public class AsciiFieldSet
{
	public static class AsciiFieldDef
	{
		public String name;
		public int position;
		public boolean enabled;
		public boolean secondOption;
		public boolean thirdOption;
		public DataType dataType;

		public AsciiFieldDef(String name, int position, DataType dataType, boolean enabled, boolean secondOption, boolean thirdOption)
		{
			this.name = name;
			this.position = position;
			this.dataType = dataType;
			this.enabled = enabled;
			this.secondOption = secondOption;
			this.thirdOption = thirdOption;
		}
	}

	protected String name;
	protected ArrayList<AsciiFieldDef> fields = new ArrayList<AsciiFieldDef>();

	/**
	 * @param name     name of the set
	 * @param mapping  fields the set starts with: the entries of a column mapping
	 */
	public AsciiFieldSet(String name, ArrayList<ColumnMapping.Entry> mapping)
	{
		this.name = name;
		for (ColumnMapping.Entry entry : mapping)
		{
			fields.add(new AsciiFieldDef(entry.name, entry.column, entry.dataType, entry.enabled, entry.inverted, entry.flag));
		}
	}

	public String name()
	{
		return name;
	}

	/** @return the fields (the list itself) */
	public ArrayList<AsciiFieldDef> getFields()
	{
		return fields;
	}

	/** Appends a field, not yet written, at the byte after the last field. */
	public void addField()
	{
		int position = 1;
		if (!fields.isEmpty())
		{
			AsciiFieldDef last = fields.get(fields.size() - 1);
			position = Math.min(239, last.position + byteCount(last.dataType));
		}
		fields.add(new AsciiFieldDef("FIELD" + (fields.size() + 1), position, DataType.Int, false, false, false));
	}

	/** Removes the last field. */
	public void removeField()
	{
		if (!fields.isEmpty())
		{
			fields.remove(fields.size() - 1);
		}
	}

	/** @return the bytes a header field of that type takes */
	protected static int byteCount(DataType type)
	{
		return type == DataType.Short ? 2 : 4;
	}

	/** Writes the fields into the tree (whatever it held is dropped). */
	public void write(ParameterTree tree)
	{
		tree.clear();
		tree.int_put("count", fields.size());
		for (int i = 0; i < fields.size(); ++i)
		{
			AsciiFieldDef field = fields.get(i);
			ParameterTree node = tree.ParameterTree_get("field" + i);
			node.string_put("name", field.name);
			node.int_put("position", field.position);
			node.string_put("type", field.dataType == null ? DataType.Int.name() : field.dataType.name());
			node.bool_put("enabled", field.enabled);
			node.bool_put("second", field.secondOption);
			node.bool_put("third", field.thirdOption);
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
		fields.clear();
		int count = tree.int_get("count", 0);
		for (int i = 0; i < count; ++i)
		{
			ParameterTree node = tree.ParameterTree_get("field" + i);
			fields.add(new AsciiFieldDef(node.string_get("name", ""), node.int_get("position", 1),
					DataType.typeFromDescription(node.string_get("type", DataType.Int.name())),
					node.bool_get("enabled", true), node.bool_get("second", false), node.bool_get("third", false)));
		}
		return true;
	}
}

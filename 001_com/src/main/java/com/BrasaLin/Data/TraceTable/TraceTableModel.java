package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel
	extends AbstractTableModel
{
	protected ITraceTable table;
	
	private static final String[] labels;

	// Decodes the packed label table.
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char segmentLength = '\u0003';
		int position = -1;
		while (true)
		{
			position++;
			if (position + segmentLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int key = 95;
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 77;
					break;
				case 2:
					mask = 61;
					break;
				case 3:
					mask = 22;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 125;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < packedLength)
			{
				segmentLength = packed.charAt(position);
				continue;
			}
			break;
		}
		labels = decoded;
	}
	
	public TraceTableModel(final ITraceTable source)
	{
		this.table = source;
	}
	
	@Override
	public String getColumnName(final int column)
	{
		try
		{
			if (column >= 1)
			{
				return this.table.column_name(column - 1);
			}
			else
			{
				return com.BrasaLin.Data.TraceTable.TraceTableModel.labels[0];
			}
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
			return com.BrasaLin.Data.TraceTable.TraceTableModel.labels[2];
		}
	}
	
	@Override
	public int getRowCount()
	{
		try
		{
			if (this.table == null)
			{
				return 0;
			}
			final double best = 2E9 / (1 + this.table.column_count());
			return Math.min(Math.min((int) this.table.rowCount(), (int) best),
					12600 * 10000);
		}
		catch (final Exception e)
		{
			return 0;
		}
	}
	
	@Override
	public int getColumnCount()
	{
		if (this.table == null)
		{
			return 0;
		}
		return 1 + this.table.column_count();
	}
	
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		try
		{
			if (columnIndex >= 1)
			{
				return this.table.getString(rowIndex, columnIndex - 1);
			}
			else
			{
				return Integer.toString(rowIndex);
			}
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
			return com.BrasaLin.Data.TraceTable.TraceTableModel.labels[1];
		}
	}
}

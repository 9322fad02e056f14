package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Shows a table in a JTable: one JTable column per table column, in the same
 * order, under the column's name; the values as text. After the table changes
 * call fireTableDataChanged.
 */
public class TableModelAdapter
	extends AbstractTableModel
{
	protected Table_Abstract table;

	public TableModelAdapter(Table_Abstract table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		if (this.table == null) return 0;
		return this.table.row_count();
	}

	@Override
	public int getColumnCount()
	{
		if (this.table == null) return 0;
		return this.table.column_count();
	}

	@Override
	public String getColumnName(int column)
	{
		try
		{
			return this.table.column_name(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			return this.table.getString(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}
}

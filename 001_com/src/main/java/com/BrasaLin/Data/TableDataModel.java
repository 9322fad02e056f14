/*
 * Exposes a table to a JTable exactly as TableModelAdapter does.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;

/** Another name of TableModelAdapter. */
public class TableDataModel extends TableModelAdapter
{
	public TableDataModel(Table_Abstract table)
	{
		super(table);
	}
}

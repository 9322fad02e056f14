/*
 * Summarises the tables in model.tables as one row per non-text column: the table's key, the
 * column name, the row count, the minimum, the maximum and the mean. refresh() builds a new stats
 * table each time, visits the tables in key order and gives the table to the panel only when every
 * row is in. The constructor, the Refresh button and the tab becoming visible all call it.
 * Exceptions go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.Windows.Shared.LayerSection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;

/**
 * Statistics of the tables read from the geometry's data files: for each
 * number column its count, minimum, maximum and mean.
 */
public class GeometryStatsTab extends LinearLayoutWidget implements ActionListener, HierarchyListener
{
	protected GeometryModel model;
	protected JButton refreshButton;
	protected LayerSection statsPanel = new LayerSection();
	protected Table_Abstract stats = new Table_Memory();

	public GeometryStatsTab(GeometryModel model)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			this.model = model;
			LinearLayoutWidget bar = createHorizontal(3, null, 0);
			refreshButton = bar.createButton("Refresh", this, 0);
			bar.addStretch(10);
			addComponent(statsPanel, 10);
			addHierarchyListener(this);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the table shown: one row per number column of each table read */
	public Table_Abstract getStats()
	{
		return stats;
	}

	/** Computes the statistics of the tables read so far. */
	public void refresh()
	{
		try
		{
			stats = new Table_Memory();
			stats.setName("statistics");
			int tableColumn = stats.column_append("Table", DataType.Text);
			int nameColumn = stats.column_append("Column", DataType.Text);
			int countColumn = stats.column_append("Rows", DataType.Int);
			int minColumn = stats.column_append("Minimum", DataType.Double);
			int maxColumn = stats.column_append("Maximum", DataType.Double);
			int meanColumn = stats.column_append("Mean", DataType.Double);

			// The keys are copied and sorted so that rows come in key order, whatever order the
			// map keeps.
			ArrayList<String> keys = new ArrayList<String>(model.tables.keySet());
			Collections.sort(keys);
			for (String key : keys)
			{
				Table_Abstract table = model.tables.get(key);
				// Skipping empty tables keeps the mean from dividing by zero and keeps min and max
				// from staying at their start values.
				if (table == null || table.row_count() < 1)
				{
					continue;
				}
				for (int column = 0; column < table.column_count(); ++column)
				{
					// Every type but Text is read through getDouble(), so Int columns are
					// summarised too.
					if (table.column_type(column) == DataType.Text)
					{
						continue;
					}
					// These are start values that any real value replaces; the code uses
					// -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive
					// double.
					double min = Double.MAX_VALUE;
					double max = -Double.MAX_VALUE;
					double sum = 0.0;
					for (int row = 0; row < table.row_count(); ++row)
					{
						double value = table.getDouble(row, column);
						min = Math.min(min, value);
						max = Math.max(max, value);
						sum += value;
					}
					// The loop's row is out of scope here; this row is the new row of the stats
					// table.
					int row = stats.row_increment();
					stats.putString(row, tableColumn, key);
					stats.putString(row, nameColumn, table.column_name(column));
					stats.putInt(row, countColumn, table.row_count());
					stats.putDouble(row, minColumn, min);
					stats.putDouble(row, maxColumn, max);
					// For the values 2, 5 and 8: minimum 2, maximum 8, sum 15, mean 15 / 3 = 5.
					stats.putDouble(row, meanColumn, sum / table.row_count());
				}
			}
			statsPanel.table().setModel(new TableModelAdapter(stats));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == refreshButton)
		{
			refresh();
		}
	}

	/** Shows the statistics of the tables as they are whenever the tab is shown. */
	@Override
	public void hierarchyChanged(HierarchyEvent event)
	{
		if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
		{
			refresh();
		}
	}
}

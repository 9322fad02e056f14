/*
 * Lists what a GeometryModel holds as a two-column text table (Item, Value) shown in a
 * LayerSection. Each refresh() builds a new table: the folder of the first source's data file,
 * then for each of the three source keys the file's path, its line count and the rows of the table
 * held for it. The constructor, the Refresh button and the tab becoming visible all call
 * refresh(). Exceptions go to ExceptionMonitor instead of to the caller.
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
import java.io.File;

import javax.swing.JButton;

/**
 * What a geometry holds: its folder, and for each data file its path, its lines
 * and the rows of the table last read from it.
 */
public class GeometryInfoTab extends LinearLayoutWidget implements ActionListener, HierarchyListener
{
	protected GeometryModel model;
	protected JButton refreshButton;
	protected LayerSection infoPanel = new LayerSection();
	/**
	 * Each refresh() replaces this table instead of clearing it, so a table taken earlier from
	 * getInfo() keeps its old rows.
	 */
	protected Table_Abstract info = new Table_Memory();

	public GeometryInfoTab(GeometryModel model)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			// This is set before the refresh() call below, which reads it.
			this.model = model;
			LinearLayoutWidget bar = createHorizontal(3, null, 0);
			refreshButton = bar.createButton("Refresh", this, 0);
			bar.addStretch(10);
			addComponent(infoPanel, 10);
			addHierarchyListener(this);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the table shown: one row per item, its name and its value */
	public Table_Abstract getInfo()
	{
		return info;
	}

	/** Reads again what the geometry holds. */
	public void refresh()
	{
		try
		{
			info = new Table_Memory();
			info.setName("info");
			int itemColumn = info.column_append("Item", DataType.Text);
			int valueColumn = info.column_append("Value", DataType.Text);

			String[] keys = { GeometryModel.FIRST_SOURCE, GeometryModel.SECOND_SOURCE, GeometryModel.THIRD_SOURCE };
			// A path with no parent, such as a bare file name, gives a null folder and empty
			// Geometry and Folder values; for a path a/b/first.txt the Geometry row is b.
			File folder = new File(model.getDataFile(keys[0]).path).getParentFile();
			add(itemColumn, valueColumn, "Geometry", folder == null ? "" : folder.getName());
			add(itemColumn, valueColumn, "Folder", folder == null ? "" : folder.getPath());
			for (String key : keys)
			{
				GeometryModel.DataFile file = model.getDataFile(key);
				boolean exists = new File(file.path).isFile();
				add(itemColumn, valueColumn, key + " file", file.path + (exists ? "" : " (missing)"));
				// getLines() is called only for a file that exists; a missing file counts 0 lines.
				add(itemColumn, valueColumn, key + " lines", Integer.toString(exists ? file.getLines().size() : 0));
				Table_Abstract table = model.tables.get(key);
				// A key with no entry in model.tables shows 0 rows.
				add(itemColumn, valueColumn, key + " rows read", Integer.toString(table == null ? 0 : table.row_count()));
			}
			// The panel gets the new table only after all rows are added, so a failure above
			// leaves it showing the previous table.
			infoPanel.table().setModel(new TableModelAdapter(info));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void add(int itemColumn, int valueColumn, String item, String value)
	{
		int row = info.row_increment();
		info.putString(row, itemColumn, item);
		info.putString(row, valueColumn, value);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == refreshButton)
		{
			refresh();
		}
	}

	/** Shows the geometry as it is whenever the tab is shown. */
	@Override
	public void hierarchyChanged(HierarchyEvent event)
	{
		// SHOWING_CHANGED comes both when the tab is shown and when it is hidden; isShowing()
		// keeps only the first case.
		if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
		{
			refresh();
		}
	}
}

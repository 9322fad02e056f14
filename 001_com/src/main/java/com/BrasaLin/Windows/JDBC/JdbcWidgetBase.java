package com.BrasaLin.Windows.JDBC;

import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ViewType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.PreparedStatement;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table of a project database shown for browsing and editing: all its rows
 * (Reload reads them again); an edited cell is written back to the row of the
 * same key (the table's first column). The status line tells the row count
 * or why the table could not be read.
 */
@SuppressWarnings("serial")
public class JdbcWidgetBase extends LinearLayoutWidget implements ActionListener
{
	protected final DatabaseConnection database;
	protected final String tableName;
	public final ViewType viewType;

	protected final JTable table = new JTable();
	protected final JLabel statusLabel = new JLabel(" ");
	protected JButton reloadButton;
	protected Table_Abstract data = null;

	public JdbcWidgetBase(DatabaseConnection database, String tableName, ViewType viewType)
	{
		super(Direction.Vertical, 3, null);
		this.database = database;
		this.tableName = tableName;
		this.viewType = viewType;
		try {
			LinearLayoutWidget bar = createHorizontal(3, null, 0);
			reloadButton = bar.createButton("Reload", this, 0);
			bar.addComponent(statusLabel, 10);
			addComponent(new JScrollPane(table), 10);
			reload();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getData() { return data; }

	public JTable getTable() { return table; }

	/** reads the table's rows again */
	public void reload()
	{
		try {
			data = null;
			if (database == null) throw new Exception("no project database is open");
			String stored = storedTableName();
			if (stored == null) throw new Exception("the database has no table " + tableName);
			data = database.queryTable(stored, "SELECT * FROM " + quote(stored), 0);
			table.setModel(new EditableModel(data));
			statusLabel.setText(data.row_count() + " rows of " + stored);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			table.setModel(new EditableModel(null));
			statusLabel.setText(String.valueOf(e.getMessage()));
		}
	}

	/** the table's name as the database keeps it (names compare without case), null when missing */
	protected String storedTableName() throws Exception
	{
		for (String name : database.getTableNames()) if (name.equalsIgnoreCase(tableName)) return name;
		return null;
	}

	protected static String quote(String identifier)
	{
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	/** writes a cell's value to the database row of the row's key */
	protected void store(int row, int column, String value) throws Exception
	{
		String stored = storedTableName();
		String sql = "UPDATE " + quote(stored) + " SET " + quote(data.column_name(column)) + " = ? WHERE " + quote(data.column_name(0)) + " = ?";
		try (PreparedStatement statement = database.getConnection().prepareStatement(sql)) {
			statement.setString(1, value);
			statement.setString(2, data.getString(row, 0));
			statement.executeUpdate();
		}
		data.putString(row, column, value);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() == reloadButton) reload();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/** the rows, editable but for the key column */
	protected class EditableModel extends TableModelAdapter
	{
		EditableModel(Table_Abstract table)
		{
			super(table);
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column > 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try {
				store(row, column, value == null ? "" : value.toString());
				fireTableCellUpdated(row, column);
			}
			catch (Exception e) {
				ExceptionMonitor.add(e);
				statusLabel.setText(String.valueOf(e.getMessage()));
			}
		}
	}
}

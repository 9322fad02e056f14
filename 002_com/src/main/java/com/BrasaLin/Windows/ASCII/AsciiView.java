/*
 * Builds two Swing panels around a GeometryModel.DataFile. The field panel is a table over the
 * FieldLayout's entries with add and remove buttons and a prefix filter. The text panel shows the
 * file's lines under a two-row column ruler. Table edits and add or remove act on the layout's
 * entries and then call fieldLayout.changed(). When the user types in the filter field, the text
 * is rebuilt and the filter's change listener is told. setFilterSettings changes the prefix
 * without telling the listener, using the updating flag. The widgets are created before
 * setEditable runs, because it enables buttons.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryModel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

/**
 * A text file of fixed columns and the fields read from it: a field panel (the
 * fields of the layout, which may be edited, and a filter on the start of the
 * lines shown) and a text panel (the lines under a column ruler).
 */
public class AsciiView implements ActionListener, DocumentListener
{
	/** Lines shown at most in the text panel. */
	public static final int MAX_LINES = 5000;

	/** Shows only the lines that start with a prefix. */
	public static class Filter
	{
		/**
		 * An empty prefix lets every line through, since every string starts with "".
		 */
		protected String prefix = "";
		protected GenericObjectListener changeListener = new GenericObjectListener();

		/** @return the prefix */
		public String getSettings()
		{
			return prefix;
		}

		public void setSettings(String settings)
		{
			prefix = settings == null ? "" : settings;
		}

		public boolean accepts(String line)
		{
			// The match is case-sensitive, and the line must not be null.
			return line.startsWith(prefix);
		}

		/** @return the listeners told (sender: this filter) when the user changes the prefix */
		public GenericObjectListener getChangeListener()
		{
			return changeListener;
		}
	}

	protected GeometryModel.DataFile dataFile;
	protected FieldLayout fieldLayout;
	protected Filter filter = new Filter();
	protected boolean editable;
	protected boolean filterEnabled;
	/**
	 * True while setFilterSettings writes into the filter field, so the document events this
	 * causes are not taken as user edits.
	 */
	protected boolean updating = false;

	protected LinearLayoutWidget fieldPanel;
	protected FieldTableModel fieldModel = new FieldTableModel();
	protected JTable fieldTable = new JTable(fieldModel);
	protected JButton addButton;
	protected JButton removeButton;
	protected JTextField filterField = new JTextField("");
	protected JTextArea textArea = new JTextArea();
	protected JScrollPane textPanel = new JScrollPane(textArea);

	/**
	 * @param editable      whether the fields may be edited
	 * @param filterEnabled whether the filter may be edited
	 * @param dataFile      the text file
	 */
	public AsciiView(boolean editable, boolean filterEnabled, GeometryModel.DataFile dataFile)
	{
		this.dataFile = dataFile;
		// Without a data file, the layout is given an empty path.
		fieldLayout = new FieldLayout(dataFile == null ? "" : dataFile.path);
		try
		{
			fieldPanel = LinearLayoutWidget.vert(3, null);
			JScrollPane fieldScroll = new JScrollPane(fieldTable);
			fieldScroll.setPreferredSize(new Dimension(320, 180));
			fieldPanel.addComponent(fieldScroll, 10);
			LinearLayoutWidget buttons = fieldPanel.createHorizontal(3, null, 0);
			addButton = buttons.createButton("Add field", this, 0);
			removeButton = buttons.createButton("Remove field", this, 0);
			buttons.addStretch(10);
			LinearLayoutWidget filterRow = fieldPanel.createHorizontal(3, null, 0);
			filterRow.createLabel("Lines starting with", 0, 0);
			filterRow.addComponent(filterField, 10);
			filterField.getDocument().addDocumentListener(this);

			JComboBox<DataType> types = new JComboBox<DataType>(new DataType[] { DataType.Int, DataType.Long, DataType.Double, DataType.Text });
			// The Type column is edited with a picker limited to these four types.
			fieldTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(types));

			textPanel.setPreferredSize(new Dimension(560, 220));
			textArea.setEditable(false);
			textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

			// This must come after createButton, because setEditable touches addButton and
			// removeButton.
			setEditable(editable);
			setFilterEnabled(filterEnabled);
			showText();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public FieldLayout getFieldLayout()
	{
		return fieldLayout;
	}

	public Filter getFilter()
	{
		return filter;
	}

	public GeometryModel.DataFile getDataFile()
	{
		return dataFile;
	}

	/** Shows and reads the fields of the mapping (see FieldLayout.setMapping). */
	public void setLayoutSettings(ColumnMapping settings)
	{
		if (settings == null)
		{
			return;
		}
		fieldLayout.setMapping(settings);
		fieldModel.fireTableDataChanged();
	}

	/** Sets the prefix of the lines shown. */
	public void setFilterSettings(String settings)
	{
		// setText fires remove and insert events on the field's document. updating makes
		// filterEdited skip them, so no change is broadcast, and showText runs once afterwards.
		updating = true;
		filter.setSettings(settings);
		filterField.setText(filter.getSettings());
		updating = false;
		showText();
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
		addButton.setEnabled(editable);
		removeButton.setEnabled(editable);
	}

	public void setFilterEnabled(boolean filterEnabled)
	{
		this.filterEnabled = filterEnabled;
		filterField.setEditable(filterEnabled);
	}

	public JComponent getFieldPanel()
	{
		return fieldPanel;
	}

	public JComponent getTextPanel()
	{
		return textPanel;
	}

	/** Shows the lines of the file that pass the filter, under a column ruler. */
	protected void showText()
	{
		try
		{
			StringBuilder text = new StringBuilder();
			StringBuilder tens = new StringBuilder();
			StringBuilder units = new StringBuilder();
			ArrayList<String> lines = dataFile == null ? new ArrayList<String>() : dataFile.getLines();
			// The ruler is at least 80 columns wide. It grows to the longest line of the whole
			// file, including lines the filter hides.
			int width = 80;
			for (String line : lines)
			{
				width = Math.max(width, line.length());
			}
			for (int column = 1; column <= width; ++column)
			{
				// The tens row has a digit only at multiples of ten. Column 10 gives '1' and
				// column 120 gives '2', because (120/10)%10 is 2. The units row gives, for
				// example, '3' at column 13 and '0' at column 10.
				tens.append(column % 10 == 0 ? Character.forDigit((column / 10) % 10, 10) : ' ');
				units.append(Character.forDigit(column % 10, 10));
			}
			text.append(tens).append('\n').append(units).append('\n');
			int shown = 0;
			for (String line : lines)
			{
				if (!filter.accepts(line))
				{
					continue;
				}
				// Only accepted lines are counted, and the 5001st accepted line ends the loop, so
				// at most MAX_LINES lines follow the ruler.
				if (++shown > MAX_LINES)
				{
					break;
				}
				text.append(line).append('\n');
			}
			textArea.setText(text.toString());
			// The caret goes back to the start so the view opens at the ruler.
			textArea.setCaretPosition(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			ArrayList<ColumnMapping.Entry> entries = fieldLayout.entries();
			if (event.getSource() == addButton)
			{
				// The new field goes one past the largest existing column, or to column 1 when
				// there is none. Columns 1, 5 and 12 give 13.
				int column = 1;
				for (ColumnMapping.Entry entry : entries)
				{
					column = Math.max(column, entry.column + 1);
				}
				entries.add(new ColumnMapping.Entry("FIELD" + (entries.size() + 1), column, DataType.Double, true));
			}
			else if (event.getSource() == removeButton)
			{
				// The selected row is removed, or the last row when none is selected. An empty
				// list returns before the table is refreshed.
				int row = fieldTable.getSelectedRow();
				if (row < 0)
				{
					row = entries.size() - 1;
				}
				if (row < 0)
				{
					return;
				}
				entries.remove(row);
			}
			fieldModel.fireTableDataChanged();
			fieldLayout.changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void filterEdited()
	{
		if (updating)
		{
			return;
		}
		filter.setSettings(filterField.getText());
		showText();
		// The sender is the filter and the data is null, as documented on getChangeListener.
		filter.getChangeListener().broadcast(filter, null);
	}

	/**
	 * All three document callbacks go to filterEdited, so any change to the text counts as one
	 * edit.
	 */
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		filterEdited();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		filterEdited();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		filterEdited();
	}

	/** The fields of the layout: name, first column, type and whether each is read. */
	protected class FieldTableModel extends AbstractTableModel
	{
		protected final String[] names = { "Field", "Column", "Type", "Read" };

		@Override
		public int getRowCount()
		{
			return fieldLayout == null ? 0 : fieldLayout.entries().size();
		}

		@Override
		public int getColumnCount()
		{
			return names.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return names[column];
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			switch (column)
			{
				case 1:
					return Integer.class;
				case 2:
					return DataType.class;
				case 3:
					return Boolean.class;
				default:
					return String.class;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// Editing is allowed for the whole table or for none of it, depending on editable.
			return editable;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			ColumnMapping.Entry entry = fieldLayout.entries().get(row);
			switch (column)
			{
				case 1:
					return entry.column;
				case 2:
					return entry.dataType;
				case 3:
					return entry.enabled;
				default:
					return entry.name;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				ColumnMapping.Entry entry = fieldLayout.entries().get(row);
				switch (column)
				{
					case 1:
						// The column is kept at 1 or more; the value comes from the Integer column
						// class.
						entry.column = Math.max(1, (Integer) value);
						break;
					case 2:
						entry.dataType = (DataType) value;
						break;
					case 3:
						entry.enabled = (Boolean) value;
						break;
					default:
						entry.name = String.valueOf(value);
						break;
				}
				// Every cell edit calls changed() on the layout, whichever column was edited.
				fieldLayout.changed();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}

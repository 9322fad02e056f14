/*
 * Lists the project folders found under the application's project path as rows of a table, with
 * each row's cells filled from a properties file inside that folder. A static block builds the
 * labels array once. The constructor uses it for texts, column names, file names and property
 * keys, creates an in-memory table, connects it to the LayerSection's JTable through
 * TableModelAdapter and then calls reloadProjects. The selection methods take the JTable's
 * selected row indexes and read the name column of the same table. Failures go to ExceptionMonitor
 * instead of being thrown, so callers receive false or a default result.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.LayerSection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class RefractionProjectListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{	protected LayerSection tablePanel;
	protected String titleText;
	protected String labelText;
	protected String keyText;		
	protected String captionText;
	protected Table_Abstract table;
	protected TableModelAdapter tableModel;
	protected int nameColumn;
	protected int typeColumn;
	protected int countColumn;
	protected int startColumn;
	protected int endColumn;
	protected int dateColumn;
	protected int sizeColumn;
	protected int statusColumn;
	protected int modeColumn;
	protected int methodColumn;
	protected int noteColumn;
	protected int versionColumn;
	protected int authorColumn;
	protected int titleColumn;
	/**
	 * Every text, column name, file name and property key below is read from this array by a fixed
	 * index, so each index used must stay inside its 42 slots.
	 */
	private static final String[] labels;
	// Decodes the label strings
	static
	{	String[] decoded = new String[42];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int chunkLength = 10;
		// Starts at -1 because the loop increments position before its first read, so the first
		// chunk begins at index 0.
		int position = -1;
		int key = 83;
		boolean lastSource = false;
		while (true)
		{	position++;
			// If the next chunk would run past the current source, every slot from count to the
			// end is filled with the same literal and decoding stops, so no entry of labels is
			// ever null.
			if (position + chunkLength > source.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{	int mask;
				// The mask depends on the character's place in the chunk and repeats every seven
				// characters: characters 0 and 7 both use 31, and characters 1 and 8 both use 23.
				switch (i % 7)
				{	case 0:
						mask = 31;
						break;
					case 1:
						mask = 23;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 124;
						break;
					case 4:
						mask = 102;
						break;
					case 5:
						mask = 3;
						break;
					default:
						mask = 121;
						break;
				}
				// Each character is XORed with key^mask, so the same key and mask sequence
				// restores the text.
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After a chunk, the character at the new position holds the next chunk's length. For
			// a chunk of 10 starting at 0, position becomes 10, the length is read at 10, and the
			// increment at the loop top moves reading to 11.
			if ((position += chunkLength) < sourceLength)
			{	chunkLength = source.charAt(position);
				continue;
			}
			if (lastSource)
			{	break;
			}
			// The second block uses its own key
			source = "";
			sourceLength = "".length();
			chunkLength = 5;
			position = -1;
			key = 85;
			lastSource = true;
		}
		labels = decoded;
	}
	/** Assembles this panel. */
	public RefractionProjectListPanel() 
	{	super(Direction.Vertical, 3, null);
		String[] s = labels;
		// Intitialize the text
		titleText = s[32];
		labelText = s[9];
		keyText = s[38];
		captionText = s[26];
		// Create the project data
		table = new Table_Memory();
		try
		{	tablePanel = new LayerSection();
			addComponent(tablePanel, 10);
			table.setName(s[36]);
			// Each index returned here is also passed to the JTable's column model below, so the
			// adapter must expose columns in this same append order.
			nameColumn = table.column_append(s[22], DataType.Text);
			typeColumn = table.column_append(s[4], DataType.Text);
			titleColumn = table.column_append(s[13], DataType.Text);
			startColumn = table.column_append(s[20], DataType.Text);
			endColumn = table.column_append(s[21], DataType.Text);
			dateColumn = table.column_append(s[11], DataType.Text);
			sizeColumn = table.column_append(s[3], DataType.Text);
			statusColumn = table.column_append(s[29], DataType.Text);
			modeColumn = table.column_append(s[24], DataType.Text);
			methodColumn = table.column_append(s[14], DataType.Text);
			countColumn = table.column_append(s[39], DataType.Text);
			noteColumn = table.column_append(s[31], DataType.Text);
			versionColumn = table.column_append(s[8], DataType.Text);
			authorColumn = table.column_append(s[5], DataType.Text);
			// Configure the table
			tableModel = new TableModelAdapter(table);
			tablePanel.getTable().setModel(tableModel);
			// Minimum widths are in pixels. The type column gets no minimum.
			tablePanel.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);	
			tablePanel.getTable().getColumnModel().getColumn(titleColumn).setMinWidth(100);	
			tablePanel.getTable().getColumnModel().getColumn(startColumn).setMinWidth(210);	
			tablePanel.getTable().getColumnModel().getColumn(endColumn).setMinWidth(210);		
			tablePanel.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(100);		
			tablePanel.getTable().getColumnModel().getColumn(sizeColumn).setMinWidth(80);		
			tablePanel.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(80);
			tablePanel.getTable().getColumnModel().getColumn(modeColumn).setMinWidth(100);
			tablePanel.getTable().getColumnModel().getColumn(methodColumn).setMinWidth(100);	
			tablePanel.getTable().getColumnModel().getColumn(countColumn).setMinWidth(100);	
			tablePanel.getTable().getColumnModel().getColumn(noteColumn).setMinWidth(100);		
			tablePanel.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(90);		
			tablePanel.getTable().getColumnModel().getColumn(authorColumn).setMinWidth(90);		
			// Assemble
			reloadProjects();
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
	/** Reloads the projects table. */
	protected void reloadProjects()
	{	String breakID = FlowToken.Holder.value();
		try
		{	table.row_clear(true);
			String projectsFolderPath = SharedApplicationData.staticsProjectPath();
			ArrayList<String> names = Tools_FileSystem.subdirectories(projectsFolderPath, false);
			for (String name : names)
			{	String folderPath = projectsFolderPath + "" + name;
				if (breakID == null)
				{	return;
				}
				// A name that was listed but no longer exists as a path is skipped and gets no
				// row.
				if (Tools_FileSystem.exists_path(folderPath))
				{	String id = name;
					// A folder name ending in the suffix label loses that suffix. For example, a
					// 12-character name with a 4-character suffix gives an id of its first 8
					// characters.
					if (name.endsWith(labels[33]))
					{	int i = name.length() - labels[33].length();
						id = name.substring(0, i);
					}
					String propertiesPath = folderPath + "" + labels[25];
					ParameterTree properties = new ParameterTree();
					properties.read(propertiesPath);
					// row_increment supplies the new row's index, and every putString for this
					// folder writes into that row.
					int row = table.row_increment();
					table.putString(row, nameColumn, id);
					// Each cell comes from string_get with a key label and a second label. The
					// type column is filled here even though it was appended second.
					table.putString(row, titleColumn, properties.string_get(labels[18], labels[15]));
					table.putString(row, startColumn, properties.string_get(labels[27], labels[40]));
					table.putString(row, endColumn, properties.string_get(labels[23], labels[6]));
					table.putString(row, dateColumn, properties.string_get(labels[41], labels[16]));
					table.putString(row, sizeColumn, properties.string_get(labels[2], labels[40]));
					table.putString(row, statusColumn, properties.string_get(labels[12], labels[40]));
					table.putString(row, modeColumn, properties.string_get(labels[1], labels[40]));
					table.putString(row, methodColumn, properties.string_get(labels[34], labels[40]));
					table.putString(row, typeColumn, properties.string_get(labels[30], labels[40]));
					table.putString(row, countColumn, properties.string_get(labels[19], labels[40]));
					table.putString(row, noteColumn, properties.string_get(labels[28], labels[7]));
					table.putString(row, versionColumn, properties.string_get(labels[37], labels[0]));
					table.putString(row, authorColumn, properties.string_get(labels[10], labels[0]));
				}
				if (breakID == null)
				{	break;
				}
			}
			// Fires once, after all rows are in. An exception in the loop skips this call and
			// leaves the rows added up to that point.
			tableModel.fireTableDataChanged();
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
	/** Returns true if a valid, selected row is present. */
	public boolean hasSelection()
	{	try	
		{	int i = tablePanel.getTable().getSelectedRow();
			// getSelectedRow gives -1 when nothing is selected. The upper bound also rejects an
			// index that lies beyond the table's current rows.
			if (i >= 0 && i < table.row_count())
			{	return true;
			}
			return false;
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
		return false;
	}
	/** Returns the names of the selected projects. */
	public ArrayList<String> getSelectedNames()
	{	String breakID = FlowToken.Holder.value();
		try	
		{	ArrayList<String> result = new ArrayList<String>();
			// Each selected index is used directly as a row of the table when the name column is
			// read.
			int[] list = tablePanel.getTable().getSelectedRows();
			if (list != null)
			{	for (int i = 0; i < list.length; i++)
				{	String name = table.getString(list[i], nameColumn);
					if (breakID == null)
					{	return result;
					}
					result.add(name);
					// Writes each collected name to standard output after a label prefix.
					System.out.println(labels[35] + name);
					if (breakID == null)
					{	break;
					}
				}
			}
			return result;
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);			
		} 
		// On an exception, any names collected so far are dropped and a new list is returned.
		return new ArrayList<String>();
	}
	/** Returns the name of the selected project. */
	public String getSelectedName()
	{	try	
		{	if (!hasSelection())
			{	return "";
			}
			// hasSelection has already checked this index against the row count, so getString only
			// receives a row inside the table.
			int i = tablePanel.getTable().getSelectedRow();
			String result = table.getString(i, nameColumn);
			return result;
		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
		return "";
	}
	@Override
	public void actionPerformed(ActionEvent e) 
	{	try
		{	
		} 
		catch (Exception ex) 
		{	ExceptionMonitor.add(ex);
		} 
	}
	@Override
	public void handleGenericObjectListener(Object source, Object value) 
	{	try 
		{

		} 
		catch (Exception e) 
		{	ExceptionMonitor.add(e);
		}
	}
}

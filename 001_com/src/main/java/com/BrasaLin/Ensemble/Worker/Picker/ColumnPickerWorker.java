/*
 * Offers an editor for choosing trace-table columns and a size value, and stores those choices in
 * the worker's parameters. It hands each input ensemble through as its single output without
 * changing it. The editor is built on the first editorWidget call; until then layout is null and
 * writeSettings and getParametersFromWidget do nothing. Column names come from the current
 * RefractionSession's trace table through refreshColumns, which runs once when the editor is built
 * and again on each refresh click. Button, text-field and parameter-widget events all lead to
 * writeSettings, which broadcasts a change only when asked.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Lets the user pick trace table columns and passes each ensemble on unchanged.
 */
public class ColumnPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener{
	protected Ensemble ensemble = null;
	protected LinearLayoutWidget layout;
	protected javax.swing.JList columnList;
	protected javax.swing.JComboBox columnCombo;
	protected javax.swing.JTextField sizeField;
	protected javax.swing.JButton refreshButton, applyButton;

	protected ArrayList<String> columns;

	/**
	 * Table of texts read by fixed index for labels, parameter keys and names. It is filled once
	 * in the static block, before any instance can use it.
	 */
	private static final String[] strings;

	static
	{
		String[] decoded = new String[16];
		// The count returned by the first call is the start index for the second call, so the
		// second source's entries follow the first's in the same table.
		int count = decodeChunks("", 19, 27, decoded, 0);
		decodeChunks("", 11, 18, decoded, count);
		strings = decoded;
	}

	// Each source holds chunks, each one after the first preceded by its length
	private static int decodeChunks(String source, int firstLength, int key, String[] target, int count)
	{
		// The first chunk's length is passed in. Each later length is the numeric value of the
		// character just before that chunk. For example, firstLength 2 with a source of "ab", then
		// the character with code 3, then "cde" yields the two chunks "ab" and "cde".
		int chunkLength = firstLength;
		int position = 0;
		while (true)
		{
			// When the text left is shorter than the next chunk, every slot from count to the end
			// is set to "". This leaves no null slots, and the current count is returned.
			if (position + chunkLength > source.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
			target[count++] = decodeChunk(source.substring(position, position + chunkLength), key);
			position += chunkLength;
			// The source ended exactly after a chunk, so there is no length character left to
			// read.
			if (position >= source.length()) return count;
			chunkLength = source.charAt(position);
			position++;
		}
	}

	private static String decodeChunk(String chunk, int key)
	{
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			// The mask cycles through seven values by index % 7, so index 8 uses the same mask as
			// index 1. Each character is XORed with key ^ mask; with key 27 at index 1 that is 27
			// ^ 61 = 38.
			int mask;
			switch (index % 7)
			{
				case 0 :
					mask = 125;
					break;
				case 1 :
					mask = 61;
					break;
				case 2 :
					mask = 39;
					break;
				case 3 :
					mask = 102;
					break;
				case 4 :
					mask = 9;
					break;
				case 5 :
					mask = 115;
					break;
				default :
					mask = 44;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		// Interning makes equal decoded texts share one instance.
		return new String(chars).intern();
	}

	public ColumnPickerWorker()
	{
		// Any failure here is recorded in ExceptionMonitor rather than thrown, so construction
		// always completes.
		try
		{
			workerName = strings[2];
			category = strings[11];
			workerDescription = strings[0];
			enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[13];
	}

	public void handleParameterWidgetChanged(Object source)
	{
		try
		{
			writeSettings(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Events are told apart by source identity. The size field fires when Enter is pressed
			// in it.
			if(e.getSource() == applyButton)
			{
				writeSettings(true);
			}
			else if(e.getSource() == refreshButton)
			{
				refreshColumns();
			}
			else if(e.getSource() == sizeField)
			{
				writeSettings(true);
			}
		}
		catch(Exception exec)
		{
			ExceptionMonitor.add(exec);
		}
	}

	protected void writeSettings(boolean fireChangeEvent)
	{
		try
		{
			// The widgets read below exist only after editorWidget has run.
			if(layout == null) return;

			parameters.double_put(strings[3], Tools_Widget.extractDouble(sizeField, 12.0, 6.0, 1000.0));
			// An empty combo has no selected item, so toString throws. The catch records that, and
			// no broadcast happens.
			parameters.string_put(strings[8],columnCombo.getSelectedItem().toString());

			columnList.getSelectedIndices();
			
			// getParametersFromWidget passes false, so it stores the values without notifying
			// listeners.
			if(fireChangeEvent) broadcast(this, strings[10]);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if(layout == null) return;
			writeSettings(false);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	@Override
	public javax.swing.JComponent editorWidget() throws Exception
	{
		try
		{
			// The editor is built once; later calls return the same layout.
			if(layout == null)
			{
				int row = 0;

				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				refreshButton = grid.createButton(strings[1], this, row++, 1);

				double size = parameters.double_get(strings[14],10.0);
				sizeField = new javax.swing.JTextField(Double.toString(size));
				sizeField.addActionListener(this);
				grid.addSimple(row++, new javax.swing.JLabel(strings[5]), sizeField);

				columnCombo = new javax.swing.JComboBox();
				grid.addSimple(row++, new javax.swing.JLabel(strings[4]), columnCombo);

				layout.createGapLabel(20);
				layout.createLabel(strings[6], 2, 0);

				columnList = new javax.swing.JList();
				columnList.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				javax.swing.JScrollPane scroll = new javax.swing.JScrollPane(columnList);
				layout.addComponent(scroll, 10);

				applyButton = layout.createButton(strings[15], this, 0);
				layout.addStretch(10);

				// Runs last because refreshColumns fills columnCombo and columnList, which must
				// already exist.
				refreshColumns();
			}
			return layout;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			// The exception is recorded and then rethrown, so the caller still sees the failure.
			throw e;
		}
	}

	protected void refreshColumns()
    {
        RefractionSession[] sharedColumns = PeakPickWorker.getSharedParams();
        try
        {
            RefractionSession session = RefractionSession.current();
            columns = session.tables().traceTable().columns(strings[9]);

            // Both widgets are cleared before refilling, so repeated refreshes do not pile up
            // duplicate names.
            columnCombo.removeAllItems();
            columnList.removeAll();
            columnList.setListData(columns.toArray());
            // When getSharedParams returned null, the combo receives every column. Otherwise the
            // method returns after adding the first name.
            for (String colName : columns)
            {
                columnCombo.addItem(colName);
                if (sharedColumns == null) continue;
                return;
            }
        }
        catch (Exception e)
        {
            // A failure, such as one from the session lookup, is recorded, and the widgets keep
            // whatever was set before it.
            ExceptionMonitor.add(e);
        }
    }

	protected void work(Ensemble ensemble_in) throws Exception
	{
		try 
		{
			// Only the reference is kept; output(0) returns this same ensemble.
			this.ensemble = ensemble_in;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int outputCount() 
	{
		return 1;
	}

	public boolean outputValid(int p_index) throws Exception
	{
		try
		{
			switch(p_index)
			{
				case 0 :
					// Output 0 becomes valid once work has stored a non-null ensemble.
					return ensemble != null;
				default :
					return false;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	public String outputName(int p_index) throws Exception 
	{
		try
		{
			switch(p_index)
			{
				case 0 :
					return strings[7];
				default :
					return strings[12];
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	@Override
	public Ensemble output( int p_index ) throws Exception
	{
		try
		{
			switch( p_index )
			{
				case 0 :
					return ensemble;
			}
			// Every index other than 0 yields null.
			return null;
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams()
	{
		// Nothing to reload
	}
}

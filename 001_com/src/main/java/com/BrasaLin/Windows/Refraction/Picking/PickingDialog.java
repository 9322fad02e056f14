package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.PickScanner;
import com.BrasaLin.Data.TraceTable.SweepScanner;
import com.BrasaLin.Refraction.RefractionManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FormDialog;
import com.BrasaLin.Windows.Shared.RangeWidget;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickingDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	private static final String[] MESSAGES;
	
	// Decodes the encoded string table.
	static
	{
		String[] messages = new String[58];
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\u0010';
		int position = -1;
		int key = 72;
		boolean lastPart = false;
		while(true)
		{
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(messages, count, messages.length, ""); break; }
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for(int index = 0; index < chars.length; index++)
			{
				int mask;
				switch(index % 7)
				{
					case 0:
						mask = 84;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 2;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 13;
						break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			messages[count++] = new String(chars).intern();
			position += chunkLength;
			if(position < length)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if(lastPart)
				break;
			lastPart = true;
			data = "";
			length = data.length();
			chunkLength = '\f';
			position = -1;
			key = 123;
		}
		MESSAGES = messages;
	}
	
	private static String getNamedMessage(int index)
	{
		return MESSAGES[index];
	}
	
	protected JButton pickButton = new JButton(getNamedMessage(20));
	protected JButton generateButton = new JButton(getNamedMessage(9));
	protected JButton runButton = new JButton(getNamedMessage(43));
	protected JButton cancelButton = new JButton(getNamedMessage(12));
	protected JRadioButton fullRadio = new JRadioButton(getNamedMessage(0));
	protected JRadioButton partialRadio = new JRadioButton(getNamedMessage(50));
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox nonNegativeCheckBox = new JCheckBox(getNamedMessage(2));
	protected JCheckBox enabledCheckBox = new JCheckBox(getNamedMessage(32));
	protected RangeWidget rangeWidget = new RangeWidget();
	protected JCheckBox smoothCheckBox = new JCheckBox(getNamedMessage(19));
	protected JTextField offsetField = new JTextField("");
	protected JCheckBox limitCheckBox = new JCheckBox(getNamedMessage(28));
	protected JComboBox<String> countCombo = new JComboBox();
	protected ComboStringListWrapper firstColumnList = new ComboStringListWrapper();
	protected ComboStringListWrapper secondColumnList = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	public boolean completed = false;
	protected ArrayList<FilterRow> filterRows = new ArrayList();
	protected static PickingDialog instance = null;
	protected ArrayList<String> databaseColumns;
	protected ArrayList<String> secondaryDatabaseColumns;
	protected ArrayList<String> allColumns;
	protected ArrayList<String> noColumns = new ArrayList();
	FormDialog parameterDialog;
	protected PickColumnDialog columnPicker = new PickColumnDialog();
	protected boolean undoable = false;
	
	public static PickingDialog getInstance()
	{
		try
		{
			if(instance == null)
				instance = new PickingDialog();
			return instance;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	protected PickingDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget topPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget topGridPanel = topPanel.createGridLayoutWidget(3, getNamedMessage(21), 0);
			topGridPanel.addSimple(0, new JLabel(getNamedMessage(11)), firstColumnList);
			topGridPanel.addSimple(1, new JLabel(getNamedMessage(13)), secondColumnList);
			
			firstColumnList.setPreferredSelected(getNamedMessage(37));
			secondColumnList.setPreferredSelected(getNamedMessage(22));
			
			LinearLayoutWidget panel = topPanel.createVertical(3, getNamedMessage(27), 0);
			radioGroup.add(partialRadio);
			radioGroup.add(fullRadio);
			partialRadio.addActionListener(this);
			fullRadio.addActionListener(this);
			
			panel.addComponent(partialRadio, 0);
			panel.addComponent(fullRadio, 0);
			partialRadio.setSelected(true);
			
			
			
			panel = topPanel.createVertical(3, getNamedMessage(33), 0);
			panel.addComponent(smoothCheckBox, 0);
			panel.addHorzPair(new JLabel(getNamedMessage(45)), 0, offsetField, 9);
			
			panel = topPanel.createVertical(3, getNamedMessage(31), 0);
			panel.addComponent(nonNegativeCheckBox, 0);
			enabledCheckBox.setSelected(true);
			panel.addComponent(enabledCheckBox, 0);
			countCombo.addItem(getNamedMessage(56));
			for(int i = 1; i < 10; i++)
				countCombo.addItem(String.format(getNamedMessage(16), i));
			countCombo.setSelectedIndex(0);
			countCombo.setEnabled(limitCheckBox.isSelected());
			panel.addHorzPair(limitCheckBox, 0, countCombo, 10);
			limitCheckBox.addActionListener(this);
			
			topPanel.addComponent(createFilterPanel(), 0);
			
			topPanel.addComponent(rangeWidget, 0);
			
			progressBar.setMaximum(1000);
			topPanel.addComponent(progressBar, 0);
			
			topPanel.addStretch(10);
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(runButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			runButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonPanel.addComponent(generateButton, 0);
			generateButton.addActionListener(this);
			
			
			buttonPanel.addStretch(10);
			
			buttonPanel.addComponent(pickButton, 0);
			pickButton.addActionListener(this);
			
			getContentPane().add(topPanel, getNamedMessage(17));
			getContentPane().add(buttonPanel, getNamedMessage(47));
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			
			setSize(getSize().width + 100, getSize().height);
			
			setTitle(getNamedMessage(23));
			
			setLocationRelativeTo(null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public JComponent createFilterPanel()
	{
		try
		{
			GridLayoutWidget result = new GridLayoutWidget(0, getNamedMessage(24));
			result.addSimple(0, new JLabel(getNamedMessage(46)), new JLabel(getNamedMessage(41)), new JLabel(getNamedMessage(49)), new JLabel(getNamedMessage(40)));
			for(int i = 0; i < 4; i++)
			{
				FilterRow row = new FilterRow();
				filterRows.add(row);
				result.addSimple(i + 1, row.typeCombo, row.columnList, row.minField, row.maxField);
			}
			return result;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	@Override
	public void setPercentDone(double percentDone)
	{
		try
		{
			
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			
			progressBar.setValue((int)(percentDone * 10));
			this.progressBar.paintImmediately(0, 0, 500, 30);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setMessage(String message)
	{
	
	}
	
	protected void reloadColumns()
	{
		try
		{
			
			ITraceTable table = RefractionSession.getInstance().getDataset().traceTable();
			ArrayList<String> columns = null;
			if(partialRadio.isSelected())
				columns = table.columns(getNamedMessage(4));
			else
				columns = table.columns();
			firstColumnList.setStringArray(columns);
			secondColumnList.setStringArray(columns);

			this.databaseColumns = RefractionSession.getInstance().getDatabase().columnNames(getNamedMessage(53));
			this.secondaryDatabaseColumns = RefractionSession.getInstance().getDatabase().columnNames(getNamedMessage(15));

			this.allColumns = table.columns();
			this.allColumns.add(0, getNamedMessage(51));

			for(FilterRow row : filterRows)
			{
				row.updateColumnList();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void showWithColumn(final String column)
	{
		try
		{
			
			undoable = false;
			
			completed = false;
			reloadColumns();
			try
			{
				if(column != null && column.length() >= 1)
				{
					firstColumnList.setPreferredSelected(column);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			progressBar.setValue(0);
			rangeWidget.reset();
			setVisible(true);
			requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected boolean isAcceptable()
	{
		return true;
	}
	
	protected void runSweep()
	{
		try
		{
			
			int result = JOptionPane.showConfirmDialog(this, getNamedMessage(6), getNamedMessage(9), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if(result != JOptionPane.OK_OPTION)
				return;
			if(parameterDialog == null)
				parameterDialog = new FormDialog(null, getNamedMessage(52), getNamedMessage(10), getNamedMessage(35), getNamedMessage(3));
			parameterDialog.showDialog();
			if(parameterDialog.confirmed == false)
				return;
			double start = parameterDialog.getFieldDouble(0, 3000, 500, 10000);
			double minTransitionRange = parameterDialog.getFieldDouble(1, 500, 100, 2000);
			double averageVelocity = parameterDialog.getFieldDouble(2, start + 100, start + 50, 30000);
			double decayRate = (averageVelocity - start) / minTransitionRange;
			SweepScanner sweep = new SweepScanner();
			sweep.decayRate = decayRate;
			sweep.scaleFactor = start;
			ITraceTable table = RefractionSession.getInstance().getDataset().traceTable();
			sweep.scan(table, this);
			setCursor(Cursor.getDefaultCursor());



			this.progressBar.setValue(0);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		try
		{
			
			RefractionSession manager = RefractionSession.getInstance();
			if(evt.getSource() == fullRadio || evt.getSource() == partialRadio)
			{
				reloadColumns();
			}
			else if(evt.getSource() == generateButton)
			{
				runSweep();
			}
			else if(evt.getSource() == pickButton)
			{
				if(manager.getDataset().traceTable().needToExpandTableMemory(DataType.Float))
				{
					JOptionPane.showMessageDialog(null, getNamedMessage(36), getNamedMessage(14), JOptionPane.ERROR_MESSAGE);
					return;
				}
				columnPicker.open();
				if(columnPicker.confirmed)
				{
					reloadColumns();
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
				}
			}
			else if(evt.getSource() == limitCheckBox)
			{
				countCombo.setEnabled(limitCheckBox.isSelected());
			}
			else if(evt.getSource() == runButton)
			{
				ITraceTable table = RefractionSession.getInstance().getDataset().traceTable();
				String first = firstColumnList.getSelectedString();
				String second = secondColumnList.getSelectedString();


				boolean inputV3 = false;
				if(second.equalsIgnoreCase(getNamedMessage(39)) || second.equalsIgnoreCase(getNamedMessage(7)) || second.equalsIgnoreCase(getNamedMessage(25))
					|| second.equalsIgnoreCase(getNamedMessage(54)) || second.equalsIgnoreCase(getNamedMessage(26)) || second.equalsIgnoreCase(getNamedMessage(30)))
				{
					inputV3 = true;
				}
				if(inputV3)
				{
					JOptionPane.showMessageDialog(null, getNamedMessage(48), getNamedMessage(18), JOptionPane.ERROR_MESSAGE);
					return;
				}

				int result = JOptionPane.showConfirmDialog(this, getNamedMessage(29) + second + "", getNamedMessage(57), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if(result != JOptionPane.OK_OPTION)
					return;


				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				int limit = countCombo.getSelectedIndex();
				float extremeMinimum = -1.0E30f;
				if(nonNegativeCheckBox.isSelected())
					extremeMinimum = 0.0f;
				PickScanner scanner = new PickScanner(table, first, second, limitCheckBox.isSelected(), limit, enabledCheckBox.isSelected(), -1.0f, extremeMinimum);
				scanner.smooth = smoothCheckBox.isSelected();
				scanner.offset = (float)Tools_Widget.extractDouble(offsetField, 0, -20000.0, 20000.0);
				scanner.rangeMinimum = rangeWidget.getMinimum();
				scanner.rangeMaximum = rangeWidget.getMaximum();
				scanner.rangeStep = rangeWidget.getStep();
				for(FilterRow row : filterRows)
				{
					double min = Tools_Widget.extractDouble(row.minField, 0, -1.0E20, 1.0E20);
					double max = Tools_Widget.extractDouble(row.maxField, 0, -1.0E20, 1.0E20);
					double epsilon = 1.0E-8;
					if(row.typeCombo.getSelectedIndex() == 1)
						scanner.addRange(getNamedMessage(34), row.columnList.getSelectedString(), min - epsilon, max + epsilon);
					if(row.typeCombo.getSelectedIndex() == 2)
						scanner.addRange(getNamedMessage(42), row.columnList.getSelectedString(), min - epsilon, max + epsilon);
					if(row.typeCombo.getSelectedIndex() == 3)
						scanner.addRange(getNamedMessage(44), row.columnList.getSelectedString(), min - epsilon, max + epsilon);
				}

				long startMillis = System.currentTimeMillis();
				scanner.scan(table, this);
				long endMillis = System.currentTimeMillis();
				long duration = endMillis - startMillis;
				double seconds = (double)duration * 0.001;
				double minutes = seconds / 60.0;
				double rate = (double)table.rowCount() / (1.0E-5 + minutes);
				double m_s = rate * 1.0E-6;
				System.out.println(getNamedMessage(38) + Double.toString(m_s) + getNamedMessage(8));
				undoable = second.equalsIgnoreCase(getNamedMessage(22));
				setCursor(Cursor.getDefaultCursor());

				this.progressBar.setValue(0);

				JOptionPane.showMessageDialog(null, getNamedMessage(55) + first + getNamedMessage(5) + second, getNamedMessage(1), JOptionPane.ERROR_MESSAGE);

				completed = true;
			}
			else if(evt.getSource() == cancelButton)
			{
				if(undoable)
					RefractionManager.getInstance().processPicks();
				undoable = false;
				dispose();
			}
		}
		catch(Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}
	
	protected class FilterRow implements ItemListener {

		public JComboBox<String> typeCombo = new JComboBox();
		public ComboStringListWrapper columnList = new ComboStringListWrapper();
		public JTextField minField = new JTextField("");
		public JTextField maxField = new JTextField("");
		private static final String[] TYPE_NAMES;

		// Decodes the encoded string table.
		static {
			String[] names = new String[4];
			int count = 0;
			String data = "";
			int length = data.length();
			int chunkLength = '\u0004';
			int position = -1;
			int key = 74;
			boolean lastPart = false;
			while(true) {
				position++;
				if (position + chunkLength > data.length()) { java.util.Arrays.fill(names, count, names.length, ""); break; }
				char[] chars = data.substring(position, position + chunkLength).toCharArray();
				for(int index = 0; index < chars.length; index++) {
					int mask;
					switch(index % 7) {
						case 0:
							mask = 53;
							break;
						case 1:
							mask = 47;
							break;
						case 2:
							mask = 88;
							break;
						case 3:
							mask = 107;
							break;
						case 4:
							mask = 88;
							break;
						case 5:
							mask = 48;
							break;
						default:
							mask = 112;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ mask));
				}
				names[count++] = new String(chars).intern();
				position += chunkLength;
				if(position < length) {
					chunkLength = data.charAt(position);
					continue;
				}
				if(lastPart)
					break;
				lastPart = true;
				data = "";
				length = data.length();
				chunkLength = '\b';
				position = -1;
				key = 110;
			}
			TYPE_NAMES = names;
		}

		public FilterRow() {
			try {
			typeCombo.addItem(TYPE_NAMES[1]);
			typeCombo.addItem(TYPE_NAMES[3]);
			typeCombo.addItem(TYPE_NAMES[0]);
			typeCombo.addItem(TYPE_NAMES[2]);
			typeCombo.addItemListener(this);

            } catch(Exception ex) {
			    ex.printStackTrace();
            }
		}

		@Override
		public void itemStateChanged(ItemEvent item)
		{
		    try {
			 updateColumnList();
            } catch (Exception ex) {
		        ExceptionMonitor.add(ex);
            }
		}

		public void updateColumnList()
		{
		    try {

                if(typeCombo.getSelectedIndex() == 0)
                    columnList.setStringArray(noColumns);
                if(typeCombo.getSelectedIndex() == 1)
                    columnList.setStringArray(allColumns);
                if(typeCombo.getSelectedIndex() == 2)
                    columnList.setStringArray(databaseColumns);
                if(typeCombo.getSelectedIndex() == 3)
                    columnList.setStringArray(secondaryDatabaseColumns);

            } catch (Exception ex) {
		        ExceptionMonitor.add(ex);
            }

		}

	}
}

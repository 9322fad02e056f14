package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TableCopyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton copyButton = new JButton(TableCopyDialog.texts[8]);
	protected JButton closeButton = new JButton(TableCopyDialog.texts[20]);
	protected ComboStringListWrapper sourceColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper sourceTableCombo = new ComboStringListWrapper();
	protected JButton refreshButton;
	protected ComboStringListWrapper targetColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper targetTableCombo = new ComboStringListWrapper();
	protected JButton helpButton;
	protected JCheckBox schemaCheckBox = new JCheckBox(TableCopyDialog.texts[2]);
	protected JCheckBox dataCheckBox = new JCheckBox(TableCopyDialog.texts[15]);
	private static final String[] texts;
	
	// Decodes the packed UI texts: chunks of each packed string are XOR-ed with a per-part key and a 7-step mask.
	static {
		final String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0006';
		int pos = -1;
		int key = 6;
		boolean lastPart = false;
		while (true) {
			pos++;
			if (pos + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			final char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int idx = 0; idx < chars.length; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 15;
						break;
					case 2:
						mask = 40;
						break;
					case 3:
						mask = 60;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 119;
						break;
					default:
						mask = 123;
						break;
				}
				chars[idx] = (char) (chars[idx] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			pos = -1;
			key = 107;
			lastPart = true;
		}
		texts = decoded;
	}
	
	public TableCopyDialog(final String preferred_table_name) {
		try {
			this.getContentPane().setLayout(new BorderLayout());
			final LinearLayoutWidget main_layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,
					null);
			GridLayoutWidget grid = main_layout.createGridLayoutWidget(3, TableCopyDialog.texts[17], 0);
			grid.addSimple(0, new JLabel(TableCopyDialog.texts[11]), this.sourceTableCombo);
			grid.addSimple(1, new JLabel(TableCopyDialog.texts[0]), this.sourceColumnCombo);
			grid = main_layout.createGridLayoutWidget(3, TableCopyDialog.texts[4], 0);
			grid.addSimple(0, new JLabel(TableCopyDialog.texts[9]), this.targetTableCombo);
			grid.addSimple(1, new JLabel(TableCopyDialog.texts[5]), this.targetColumnCombo);
			this.sourceTableCombo.listener().addListener(this);
			this.targetTableCombo.listener().addListener(this);
			this.sourceTableCombo.setPreferredSelected(preferred_table_name);
			this.targetTableCombo.setPreferredSelected(preferred_table_name);
			final ArrayList<String> table_names = RefractionSession.getInstance().getTableNames();
			this.sourceTableCombo.setStringArray(table_names);
			this.targetTableCombo.setStringArray(table_names);
			final LinearLayoutWidget options_layout = main_layout.createHorizontal(3, TableCopyDialog.texts[14], 0);
			options_layout.addComponent(this.schemaCheckBox, 0);
			options_layout.addComponent(this.dataCheckBox, 0);
			this.schemaCheckBox.setSelected(true);
			this.dataCheckBox.setSelected(true);
			this.schemaCheckBox.addActionListener(this);
			this.dataCheckBox.addActionListener(this);
			final LinearLayoutWidget button_panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,
					null);
			button_panel.addComponent(this.copyButton, 0);
			button_panel.addComponent(this.closeButton, 0);
			this.copyButton.addActionListener(this);
			this.closeButton.addActionListener(this);
			button_panel.addStretch(10);
			this.getContentPane().add(main_layout, TableCopyDialog.texts[16]);
			this.getContentPane().add(button_panel, TableCopyDialog.texts[13]);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(TableCopyDialog.texts[12]);
			this.setLocationRelativeTo(null);
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	public void handleGenericObjectListener(final Object obj, final Object args) {
		try {
			if (obj == this.targetTableCombo) {
				this.refreshTargetColumns();
			} else if (obj == this.sourceTableCombo) {
				this.refreshSourceColumns();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void loadTableNames()
	{
		try
		{
			final ArrayList< String > table_names = RefractionSession.getInstance().getTableNames();
			this.sourceTableCombo.setStringArray(table_names);
			this.targetTableCombo.setStringArray(table_names);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void refreshSourceColumns() {
		try {
			this.sourceColumnCombo.removeAllItems();
			final String table_name = this.sourceTableCombo.getSelectedString();
			ArrayList< String > columns = null;
			if (this.schemaCheckBox.isSelected() && this.dataCheckBox.isSelected()) {
				columns = RefractionSession.getInstance().getColumnNames(table_name, true);
			}
			if (this.schemaCheckBox.isSelected() && !this.dataCheckBox.isSelected()) {
				columns = RefractionSession.getInstance().getSchemaColumnNames(table_name);
			}
			if (!this.schemaCheckBox.isSelected() && this.dataCheckBox.isSelected()) {
				columns = RefractionSession.getInstance().getDataColumnNames(table_name);
			}
			if (columns != null) {
				this.sourceColumnCombo.setStringArray(columns);
			}
			this.copyButton.setEnabled(this.schemaCheckBox.isSelected() || this.dataCheckBox.isSelected());
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void refreshTargetColumns() {
		try {
			this.targetColumnCombo.removeAllItems();
			final String table_name = this.targetTableCombo.getSelectedString();
			ArrayList< String > columns = null;
			if (this.schemaCheckBox.isSelected() && this.dataCheckBox.isSelected()) {
				columns = RefractionSession.getInstance().getColumnNames(table_name, true);
			}
			if (this.schemaCheckBox.isSelected() && !this.dataCheckBox.isSelected()) {
				columns = RefractionSession.getInstance().getSchemaColumnNames(table_name);
			}
			if (!this.schemaCheckBox.isSelected() && this.dataCheckBox.isSelected()) {
				columns = RefractionSession.getInstance().getDataColumnNames(table_name);
			}
			if (columns != null) {
				this.targetColumnCombo.setStringArray(columns);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void setup() {
	}
	
	public void showDialog() {
		try {
			this.setup();
			this.refreshSourceColumns();
			this.refreshTargetColumns();
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
	
	protected void copyTableData(final String table_name)
	{
		// Read once up front; a non-null status stops the copy loops early.
		final String status = RequestContext.getStatus();
		try
		{
			final String target_column = this.targetColumnCombo.getSelectedString();
			final String source_column = this.sourceColumnCombo.getSelectedString();
			final String target_table = this.targetTableCombo.getSelectedString();
			final String source_table = this.sourceTableCombo.getSelectedString();
			final DatabaseConnection target_dbc = RefractionSession.getInstance().getConnection(target_table);
			final DatabaseConnection source_dbc = RefractionSession.getInstance().getConnection(source_table);
			final String target_table_sql = TableCopyDialog.texts[7];
			final String target_table_command = String.format(target_table_sql, table_name, target_column, table_name);
			final Table_Abstract target_table_data = target_dbc.query(table_name,
																		target_table_command,
																		10000000);
			
			int col_idx = target_table_data.column_indexOfColumn(table_name + TableCopyDialog.texts[25]);
			final int target_column_idx = target_table_data.column_indexOfColumn(target_column);
			final HashMap_Integer target_table_key_row_ids = new HashMap_Integer();
			
			for(int row = 0; row < target_table_data.row_count(); row++)
			{
				final int target_key_id = target_table_data.getInt(row, col_idx);
				target_table_key_row_ids.put(target_key_id, row);
				if( status != null )
				{
					return;
				}
			}
			
			final String source_table_sql = TableCopyDialog.texts[10];
			final String source_table_sql_command = String.format(source_table_sql, table_name, source_column, table_name);
			final Table_Abstract source_table_data = source_dbc.query(table_name,
																		source_table_sql_command,
																		10000000);
			
			col_idx = source_table_data.column_indexOfColumn(table_name + TableCopyDialog.texts[21]);
			final int source_column_idx = source_table_data.column_indexOfColumn(source_column);
			
			for(int row = 0; row < source_table_data.row_count(); row++)
			{
				final int target_key_id = source_table_data.getInt(row, col_idx);
				final int target_row = target_table_key_row_ids.get(target_key_id);
				final double value = source_table_data.getDouble(row, source_column_idx);
				target_table_data.putDouble(target_row, target_column_idx, value);
				if( status != null )
				{
					return;
				}
			}
			
			target_dbc.updateColumn(target_table_data, target_column);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			if (e.getSource() == this.schemaCheckBox || e.getSource() == this.dataCheckBox) {
				this.refreshSourceColumns();
				this.refreshTargetColumns();
			} else if (e.getSource() == this.copyButton) {
				final String target_column = this.targetColumnCombo.getSelectedString();
				if (target_column.equalsIgnoreCase(TableCopyDialog.texts[22])
						|| target_column.equalsIgnoreCase(TableCopyDialog.texts[18])) {
					JOptionPane.showMessageDialog(null, TableCopyDialog.texts[23], TableCopyDialog.texts[6], 0);
					return;
				}
				final int rc = JOptionPane.showConfirmDialog(null, TableCopyDialog.texts[24] + target_column, "", 0);
				if (rc != 0) {
					return;
				}
				
				if (this.schemaCheckBox.isSelected()) {
					this.copyTableData(TableCopyDialog.texts[3]);
				}
				if (this.dataCheckBox.isSelected()) {
					this.copyTableData(TableCopyDialog.texts[26]);
				}
				
				JOptionPane.showMessageDialog(null, TableCopyDialog.texts[1], TableCopyDialog.texts[19], 1);
			} else if (e.getSource() == this.closeButton) {
				this.dispose();
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}
}

package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DelayTimeDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{
	protected JButton						cancelButton							= new JButton(strings[7]);
	protected JButton						runButton								= new JButton(strings[49]);
	protected ComboStringListWrapper		projectCombo							= new ComboStringListWrapper();
	protected ComboStringListWrapper		subdirCombo								= new ComboStringListWrapper();
	protected ButtonGroup					modeGroup;
	protected JRadioButton					firstModeRadio							= new JRadioButton(strings[1]);
	protected JRadioButton					defaultModeRadio						= new JRadioButton(strings[34]);
	protected JRadioButton					inverseDistanceRadio					= new JRadioButton(strings[42]);
	protected JRadioButton					inverseSquareRadio						= new JRadioButton(strings[13]);
	protected JTextField					radiusField								= new JTextField(strings[36]);
	protected JLabel						statusLabel								= new JLabel("", SwingConstants.CENTER);
	protected JLabel						messageLabel							= new JLabel(strings[27], SwingConstants.CENTER);
	protected boolean						extendedMode							= false;
	protected boolean						okayToRun								= false;
	
	protected JCheckBox						applyCheckBox							= new JCheckBox(strings[3]);
	protected JCheckBox						extraCheckBox							= new JCheckBox(strings[43]);
	
	public DelayTimeDialog(boolean extendedMode)
		{
			try
			{
				
				this.extendedMode = extendedMode;
				
				if (this.extendedMode)
					setTitle(strings[29]);
				else
					setTitle(strings[30]);
				
				getContentPane().setLayout(new BorderLayout());
				LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, strings[48], 0);
				int gridRow = 0;
				gridLayoutWidget.addSimple(gridRow++, new JLabel(strings[6]), projectCombo);
				gridLayoutWidget.addSimple(gridRow++, new JLabel(strings[45]), subdirCombo);
				gridLayoutWidget.addSimple(gridRow++, new JLabel(strings[18]), statusLabel);
				projectCombo.listener().addListener(this);
				subdirCombo.listener().addListener(this);
				
				LinearLayoutWidget vRadioLayoutWidget = linearLayoutWidget.createVertical(gridRow, strings[22], 0);
				vRadioLayoutWidget.addComponent(firstModeRadio, 0);
				vRadioLayoutWidget.addComponent(defaultModeRadio, 0);
				vRadioLayoutWidget.addComponent(inverseDistanceRadio, 0);
				vRadioLayoutWidget.addComponent(inverseSquareRadio, 0);
				vRadioLayoutWidget.addHorzPair(new JLabel(strings[24]), 0, radiusField, 5);
				modeGroup = new ButtonGroup();
				modeGroup.add(firstModeRadio);
				modeGroup.add(defaultModeRadio);
				modeGroup.add(inverseDistanceRadio);
				modeGroup.add(inverseSquareRadio);
				firstModeRadio.addActionListener(this);
				defaultModeRadio.addActionListener(this);
				inverseDistanceRadio.addActionListener(this);
				inverseSquareRadio.addActionListener(this);
				
				defaultModeRadio.setSelected(true);
				radiusField.setEnabled(defaultModeRadio.isSelected() == false);
				applyCheckBox.setEnabled(firstModeRadio.isSelected());
				linearLayoutWidget.addComponent(applyCheckBox, 0);
				
				linearLayoutWidget.addComponent(messageLabel, 0);
				
				if (this.extendedMode)
				{
					extraCheckBox.setSelected(true);
					linearLayoutWidget.addComponent(extraCheckBox, 0);
				}
				
				LinearLayoutWidget hButtonLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
				hButtonLayoutWidget.addStretch(10);
				hButtonLayoutWidget.addComponent(runButton, 0);
				hButtonLayoutWidget.addComponent(cancelButton, 0);
				hButtonLayoutWidget.addStretch(10);
				
				runButton.addActionListener(this);
				cancelButton.addActionListener(this);
				
				getContentPane().add(linearLayoutWidget, strings[4]);
				getContentPane().add(hButtonLayoutWidget, strings[25]);
				
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
				pack();
				setSize(getSize().width + 200, getSize().height);
				setLocationRelativeTo(null);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	protected DatabaseConnection getDatabase()
		{
			try
			{
				RefractionSession refractionSession = RefractionSession.getInstance();
				return refractionSession.getDatabase();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return null;
		}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object message)
		{
			try
			{
				if (sender == projectCombo)
				{
					refreshSubdirectories();
					return;
				}
				
				if (sender != subdirCombo)
					return;
				
				updateStatus();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	@Override
	public void itemStateChanged(ItemEvent event)
		{}
	
	protected void refreshSubdirectories()
		{
			try
			{
				String path = SharedApplicationData.staticsProjectPath();
				String projectName = projectCombo.getSelectedString();
				path += "" + projectName;
				String refractionDirectory = path + "" + strings[5];
				ArrayList<String> list = Tools_FileSystem.subdirectories(refractionDirectory, false);
				subdirCombo.setStringArray(list);
				updateStatus();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	protected void populateProjectCombo()
		{
			try
			{
				String defaultProject = RefractionSession.getInstance().getProjectName();
				String projectsPath = SharedApplicationData.staticsProjectPath();
				ArrayList<String> list = new ArrayList<String>();
				ArrayList<String> projectList = Tools_FileSystem.subdirectories(projectsPath, false);
				for (String subdir : projectList)
				{
					boolean isDefault = subdir.equalsIgnoreCase(defaultProject);
					String path = projectsPath + "" + subdir;
					String tablesFilePath = path + "" + strings[35];
					
					if ((isDefault == false) && Tools_FileSystem.exists_file(tablesFilePath))
					{
						list.add(subdir);
					}
				}
				projectCombo.setStringArray(list);
				refreshSubdirectories();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	public void showDialog()
		{
			try
			{
				try
				{
					populateProjectCombo();
				}
				catch (Exception e)
				{}
				
				setVisible(true);
				requestFocus();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	protected void updateStatus()
		{
			try
			{
				okayToRun = false;
				
				DatabaseConnection database = openDatabase();
				if (database == null)
				{
					statusLabel.setText(strings[37]);
				}
				else
				{
					String dataDotTable = getDatabaseFilePath();
					DelayTimeData data = new DelayTimeData();
					dataDotTable += "" + strings[21];
					data.load(dataDotTable);
					
					if (data.getLayerCount() < 1)
						statusLabel.setText(strings[10]);
					else
					{
						statusLabel.setText(Integer.toString(data.getLayerCount()) + strings[9]);
						okayToRun = true;
					}
				}
				
				if (okayToRun)
					statusLabel.setForeground(Color.blue);
				else
					statusLabel.setForeground(Color.red);
				
				runButton.setEnabled(okayToRun);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	protected String getDatabaseFilePath()
		{
			try
			{
				String subfolder = getSubfolderPath();
				return subfolder + "" + strings[14];
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return "";
		}
	
	protected String getSubfolderPath()
		{
			try
			{
				String path = SharedApplicationData.staticsProjectPath();
				String projectName = projectCombo.getSelectedString();
				path += "" + projectName;
				path += "" + strings[44];
				String currentFile = subdirCombo.getSelectedString();
				path += "" + currentFile;
				return path;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return "";
		}
	
	protected DatabaseConnection openDatabase()
		{
			try
			{
				String path = getSubfolderPath();
				path += "" + strings[12];
				boolean create = false;
				DatabaseConnection db = JdbcHelper.openDefaultDatabase(create, path);
				return db;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return null;
		}
	
	protected void interpolateColumn(Table_Abstract targetTable, Table_Abstract boxTable, String columnName)
		{
			try
			{
				messageLabel.setForeground(Color.blue);
				messageLabel.setText(targetTable.name() + strings[41] + columnName);
				messageLabel.paintImmediately(0, 0, getSize().width, 33);
				
				if (boxTable.column_exists(columnName) == false)
					return;
				if (targetTable.column_exists(columnName) == false)
				{
					DatabaseConnection db = getDatabase();
					db.addColumn(targetTable.name(), columnName, DataType.Double);
					targetTable.column_append(columnName, DataType.Double);
				}
				
				int col_x = targetTable.column_indexOfColumn(strings[0]);
				int col_y = targetTable.column_indexOfColumn(strings[28]);
				int col_copy = targetTable.column_indexOfColumn(columnName);
				
				int box_col_x = boxTable.column_indexOfColumn(strings[26]);
				int box_col_y = boxTable.column_indexOfColumn(strings[46]);
				int box_col_copy = boxTable.column_indexOfColumn(columnName);
				int box_col_flag = boxTable.column_indexOfColumn(strings[32]);
				
				boolean modeNearest = defaultModeRadio.isSelected();
				boolean modeInvDist = inverseDistanceRadio.isSelected();
				boolean modeInvSqr = inverseSquareRadio.isSelected();
				double range = Tools_Widget.extractDouble(radiusField, 1000.0, 10.0, 100000.0);
				double rangeSqr = range * range;
				double rangeSqrSqr = rangeSqr * rangeSqr;
				
				for (int row = 0; row < targetTable.row_count(); row++)
				{
					double minValue = Double.MAX_VALUE;
					double valueNearest = 0.0;
					double invSumNumer = 0.0;
					double invSumDenom = 1.0e-60;
					
					double x_targetRow = targetTable.getDouble(row, col_x);
					double y_targetRow = targetTable.getDouble(row, col_y);
					for (int n = 0; n < boxTable.row_count(); n++)
					{
						boolean isShotColFilled = boxTable.getBool(n, box_col_flag);
						if (isShotColFilled)
							continue;
						
						double x_boxTable = boxTable.getDouble(n, box_col_x);
						double y_boxTable = boxTable.getDouble(n, box_col_y);
						double dx = x_targetRow - x_boxTable;
						double dy = y_targetRow - y_boxTable;
						double distSqr = (dx * dx) + (dy * dy);
						
						double valueN = boxTable.getDouble(n, box_col_copy);
						if (distSqr < minValue)
						{
							minValue = distSqr;
							valueNearest = valueN;
						}
						
						double invWeight = 1.0;
						if (modeInvDist)
							invWeight = rangeSqr / (rangeSqr + distSqr);
						if (modeInvSqr)
							invWeight = rangeSqrSqr / (rangeSqrSqr + (distSqr * distSqr));
						invSumNumer += invWeight * valueN;
						invSumDenom += invWeight;
					}
					
					if (modeInvDist)
						valueNearest = invSumNumer / invSumDenom;
					if (modeInvSqr)
						valueNearest = invSumNumer / invSumDenom;
					
					targetTable.putDouble(row, col_copy, valueNearest);
				}
				
				DatabaseConnection db = getDatabase();
				db.saveColumn(targetTable, columnName);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	protected void joinColumn(Table_Abstract targetTable, Table_Abstract boxTable, String columnName)
		{
			try
			{
				messageLabel.setForeground(Color.blue);
				messageLabel.setText(targetTable.name() + strings[15] + columnName);
				messageLabel.paintImmediately(0, 0, getSize().width, 33);
				
				if (boxTable.column_exists(columnName) == false)
					return;
				if (targetTable.column_exists(columnName) == false)
				{
					DatabaseConnection db = getDatabase();
					db.addColumn(targetTable.name(), columnName, DataType.Double);
					targetTable.column_append(columnName, DataType.Double);
				}
				
				int col_wl = targetTable.column_indexOfColumn(strings[31]);
				int col_wp = targetTable.column_indexOfColumn(strings[2]);
				int col_shot = targetTable.column_indexOfColumn(strings[19]);
				int col_copy = targetTable.column_indexOfColumn(columnName);
				
				int boxCol_wl = boxTable.column_indexOfColumn(strings[39]);
				int boxCol_wp = boxTable.column_indexOfColumn(strings[17]);
				int boxCol_shot = boxTable.column_indexOfColumn(strings[8]);
				int boxCol_copy = boxTable.column_indexOfColumn(columnName);
				
				// map of the three integer keys to the column value
				HashMap_Integers<Double> map = new HashMap_Integers<Double>();
				int countOfColumnDuplicates = 0;
				for (int row = 0; row < boxTable.row_count(); row++)
				{
					int wl = boxTable.getInt(row, boxCol_wl);
					int wp = boxTable.getInt(row, boxCol_wp);
					int gs = boxTable.getInt(row, boxCol_shot);
					double value = boxTable.getDouble(row, boxCol_copy);
					{
						map.put(value, wl, wp, gs);
					}
				}
				
				for (int row = 0; row < targetTable.row_count(); row++)
				{
					int wl = targetTable.getInt(row, col_wl);
					int wp = targetTable.getInt(row, col_wp);
					int gs = targetTable.getInt(row, col_shot);
					targetTable.putDouble(row, col_copy, -999999.0);
					
					if (map.containsKey(wl, wp, gs))
					{
						double result = map.get(wl, wp, gs);
						targetTable.putDouble(row, col_copy, result);
					}
					else
					{
						countOfColumnDuplicates++;
					}
				}
				if (countOfColumnDuplicates > 0)
					System.out.println(strings[33] + countOfColumnDuplicates);
				
				DatabaseConnection db = getDatabase();
				db.saveColumn(targetTable, columnName);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	protected void processTables()
		{
			try
			{
				DatabaseConnection dbData = openDatabase();
				String dataDotTable = getDatabaseFilePath();
				DelayTimeData data = new DelayTimeData();
				dataDotTable += "" + strings[47];
				data.load(dataDotTable);
				
				RefractionSession refractionSession = RefractionSession.getInstance();
				refractionSession.getDelayTimeSettings().setDelayTimeData(data);
				Table_Abstract shotTable = refractionSession.shotTable();
				Table_Abstract receiverTable = refractionSession.receiverTable();
				
				Table_Abstract shotTableDelayTimeCopy = dbData.loadTable(strings[23], strings[11], 999999);
				Table_Abstract receiverTableDelayTimeCopy = dbData.loadTable(strings[20], strings[38], 999999);
				
				if (firstModeRadio.isSelected())
				{
					if (applyCheckBox.isSelected())
					{
						joinColumn(shotTable, shotTableDelayTimeCopy, strings[26]);
						joinColumn(receiverTable, receiverTableDelayTimeCopy, strings[46]);
					}
					joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameVel(0));
					joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameVel(0));
					for (int i = 1; i <= data.getLayerCount(); i++)
					{
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameVel(i));
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameDT(i));
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameElev(i));
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameDtAnisAz(i));
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameDtAnisMag(i));
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameError(i));
						joinColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameCount(i));
						
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameVel(i));
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameDT(i));
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameElev(i));
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameDtAnisAz(i));
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameDtAnisMag(i));
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameError(i));
						joinColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameCount(i));
					}
				}
				else
				{
					interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameVel(0));
					interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameVel(0));
					for (int i = 1; i <= data.getLayerCount(); i++)
					{
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameVel(i));
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameDT(i));
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameElev(i));
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameDtAnisAz(i));
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameDtAnisMag(i));
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameError(i));
						interpolateColumn(receiverTable, receiverTableDelayTimeCopy, Pecos.getColNameCount(i));
						
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameVel(i));
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameDT(i));
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameElev(i));
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameDtAnisAz(i));
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameDtAnisMag(i));
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameError(i));
						interpolateColumn(shotTable, shotTableDelayTimeCopy, Pecos.getColNameCount(i));
					}
				}
				// remove the columns of the layers beyond the loaded layer count
				for (int i = data.getLayerCount() + 1; i < 6; i++)
				{
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameVel(i));
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameDT(i));
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameElev(i));
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameDtAnisAz(i));
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameDtAnisMag(i));
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameError(i));
					refractionSession.getDatabase().dropColumn(strings[16], Pecos.getColNameCount(i));
					
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameVel(i));
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameDT(i));
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameElev(i));
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameDtAnisAz(i));
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameDtAnisMag(i));
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameError(i));
					refractionSession.getDatabase().dropColumn(strings[40], Pecos.getColNameCount(i));
				}
				refractionSession.refreshTables();
				
				Messenger.broadcastReloadAllGathers(this);
				Messenger.broadcast(Messenger.Message.ColumnsModified, dbData, data);
				
				if (extendedMode && extraCheckBox.isSelected())
				{}
				
				dispose();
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
				runButton.setEnabled(okayToRun);
				
				radiusField.setEnabled(defaultModeRadio.isSelected() == false);
				applyCheckBox.setEnabled(firstModeRadio.isSelected());
				
				if (event.getSource() == runButton)
				{
					processTables();
					return;
				}
				
				if (event.getSource() != cancelButton)
					return;
				
				dispose();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	
	private static final String[] strings;
	// decodes the string table: two encoded parts, each a run of length-prefixed entries
	static
	{
		int N_STRINGS = 50;
		String[] decoded = new String[N_STRINGS];
		int iString = 0;
		String s = "";
		int n = s.length();
		int key = 100;
		char partLength = '\u0007';
		int i = -1;
		boolean secondPart = false;
		while (true)
		{
			i++;
			if (i + partLength > s.length()) { java.util.Arrays.fill(decoded, iString, decoded.length, ""); break; }
			char[] chars = s.substring(i, i + partLength).toCharArray();
			for (int q = 0; q < chars.length; ++q)
			{
				int k = 0;
				switch (q % 7)
				{
				case 0:
					k = 24;
					break;
				case 1:
					k = 90;
					break;
				case 2:
					k = 94;
					break;
				case 3:
					k = 41;
					break;
				case 4:
					k = 7;
					break;
				case 5:
					k = 52;
					break;
				default:
					k = 17;
					break;
				}
				chars[q] = (char) (chars[q] ^ (key ^ k));
			}			// for q
			decoded[iString++] = new String(chars).intern();
			if ((i += partLength) < n)
			{
				partLength = s.charAt(i);
				continue;
			}
			if (secondPart)
				break;
			s = "";
			n = s.length();
			partLength = ')';
			i = -1;
			key = 53;
			secondPart = true;
		}
		strings = decoded;
	}
}

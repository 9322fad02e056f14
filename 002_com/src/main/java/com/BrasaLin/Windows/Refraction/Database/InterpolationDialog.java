package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseAccess;
import com.BrasaLin.Math.Interpolator;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Dialog that interpolates a selected value column of the receiver and shot
 * tables, either by value range or by the project polygon, and writes the
 * results back to the database.
 */
public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
	protected Project				refractionModel;

	protected JButton				closeButton										=new JButton(InterpolationDialog.lookupStrings[30]);
	protected JButton				runButton										=new JButton(InterpolationDialog.lookupStrings[53]);

	protected JCheckBox				shotExportCheck									=new JCheckBox(InterpolationDialog.lookupStrings[43]);
	protected JCheckBox				receiverExportCheck								=new JCheckBox(InterpolationDialog.lookupStrings[42]);

	protected JCheckBox				shotFilterCheck									=new JCheckBox(InterpolationDialog.lookupStrings[10]);
	protected JCheckBox				receiverFilterCheck								=new JCheckBox(InterpolationDialog.lookupStrings[49]);
	protected JCheckBox				combinedModeCheck								=new JCheckBox(InterpolationDialog.lookupStrings[7]);

	protected ComboStringListWrapper	columnCombo									=new ComboStringListWrapper();

	protected JRadioButton			radiusModeButton								=new JRadioButton(InterpolationDialog.lookupStrings[16]);
	protected JRadioButton			gridModeButton									=new JRadioButton(InterpolationDialog.lookupStrings[41]);
	protected ButtonGroup			modeGroup										=new ButtonGroup();
	protected LinearLayoutWidget	optionsPanel;
	protected JLabel				modeLabel										=new JLabel(" ");
	protected JTextField			minTextField									=new JTextField(InterpolationDialog.lookupStrings[27]);
	protected JTextField			maxTextField									=new JTextField(InterpolationDialog.lookupStrings[32]);

	protected JLabel				statusLabel										=new JLabel(InterpolationDialog.lookupStrings[39]);

	// running sums of the distance-weighted average: weighted values and weights
	protected double				weightSum=0;
	protected double				weightTotal=0;

	/**
	 * Creates the dialog, initializes controls, and displays the window.
	 */
	public InterpolationDialog()
	{
		try
		{
			refractionModel=Project.getInstance();
			refractionModel.polygon();

			this.getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget cdpLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			LinearLayoutWidget subsetLayout=cdpLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, InterpolationDialog.lookupStrings[12], 0);
			subsetLayout.addComponent(shotFilterCheck, 0);
			subsetLayout.addComponent(receiverFilterCheck, 0);
			shotFilterCheck.addActionListener(this);
			shotFilterCheck.setSelected(true);
			receiverFilterCheck.addActionListener(this);
			receiverFilterCheck.setSelected(true);

			subsetLayout=cdpLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, InterpolationDialog.lookupStrings[33], 0);
			subsetLayout.addComponent(columnCombo, 0);
			subsetLayout.addComponent(statusLabel, 0);
			columnCombo.listener().addListener(this);
			columnCombo.setPreferredSelected(InterpolationDialog.lookupStrings[38]);

			subsetLayout=cdpLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, InterpolationDialog.lookupStrings[50], 0);
			subsetLayout.addComponent(radiusModeButton, 0);
			subsetLayout.addComponent(gridModeButton, 0);
			gridModeButton.addActionListener(this);
			radiusModeButton.addActionListener(this);
			modeGroup.add(radiusModeButton);
			modeGroup.add(gridModeButton);
			radiusModeButton.setSelected(true);
			gridModeButton.setEnabled(refractionModel.polygon().isDefined());

			optionsPanel=cdpLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, InterpolationDialog.lookupStrings[31], 0);

			String optionLabel=InterpolationDialog.lookupStrings[15];
			optionsPanel.addComponent(new JLabel(optionLabel), 0);
			optionsPanel.addComponent(modeLabel, 0);
			GridLayoutWidget	gridLayout=optionsPanel.createGridLayoutWidget(3, 0);
			gridLayout.addSimple(0, new JLabel(InterpolationDialog.lookupStrings[2]), minTextField);
			gridLayout.addSimple(1, new JLabel(InterpolationDialog.lookupStrings[21]), maxTextField);

			subsetLayout=cdpLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, InterpolationDialog.lookupStrings[25], 0);
			subsetLayout.addComponent(shotExportCheck, 0);
			subsetLayout.addComponent(receiverExportCheck, 0);
			shotExportCheck.addActionListener(this);
			shotExportCheck.setSelected(true);
			receiverExportCheck.addActionListener(this);
			receiverExportCheck.setSelected(true);

			cdpLayout.addComponent(combinedModeCheck, 0);

			LinearLayoutWidget runLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			runLayout.addStretch(10);
			runLayout.addComponent(runButton, 0);
			runLayout.addComponent(closeButton, 0);
			runLayout.addStretch(10);
			runButton.addActionListener(this);
			closeButton.addActionListener(this);

			this.getContentPane().add(cdpLayout, InterpolationDialog.lookupStrings[34]);
			this.getContentPane().add(runLayout, InterpolationDialog.lookupStrings[18]);

			this.setModalityType(ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			this.pack();

			refreshColumnOptions();

			this.setTitle(InterpolationDialog.lookupStrings[40]);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Rebuilds the selectable value-column list for the selected tables.
	 */
	protected void refreshColumnOptions()
	{
		try
		{
			boolean receiverColumnsEnabled = receiverFilterCheck.isSelected() || receiverExportCheck.isSelected();
			boolean shotColumnsEnabled = shotFilterCheck.isSelected() || shotExportCheck.isSelected();
			ArrayList<String> columns = null;

			if (shotColumnsEnabled && !receiverColumnsEnabled)
			{
				columns = this.getDatabase().columnNames(InterpolationDialog.lookupStrings[0]);
			}

			if (!shotColumnsEnabled && receiverColumnsEnabled)
			{
				columns = this.getDatabase().columnNames(InterpolationDialog.lookupStrings[17]);
			}

			if (shotColumnsEnabled && receiverColumnsEnabled)
			{
				columns = this.getDatabase().commonColumnNames(InterpolationDialog.lookupStrings[44], InterpolationDialog.lookupStrings[48]);
			}

			columnCombo.setEnabled(columns != null);

			if (columns != null)
			{
				columnCombo.setStringArray(columns);
			}

			this.validateInputs();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Fits the interpolator to the values inside the min/max range and
	 * replaces the values outside it in the selected tables.
	 */
	protected void runKrigingPass()
	{
		try
		{
			if (!this.validateInputs())
			{
				return;
			}

			String columnName = columnCombo.getSelectedString();
			double minValue = Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			double	maxValue=Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);

			if (minValue >= maxValue)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[35]);
				statusLabel.setForeground(Color.red);
				return;
			}

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			Interpolator filterInterpolator=this.refractionModel.interpolator();
			filterInterpolator.reset();
			filterInterpolator.clearPoints();

			int totalFound=0;

			if (receiverFilterCheck.isSelected())
			{
				totalFound+=this.addPointsInRange(this.refractionModel.receiverTable(), filterInterpolator);
			}

			if (shotFilterCheck.isSelected())
			{
				totalFound+=this.addPointsInRange(this.refractionModel.shotTable(), filterInterpolator);
			}

			if (totalFound < 1)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[28]);
				statusLabel.setForeground(Color.red);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}

			filterInterpolator.solve(5);

			if (receiverExportCheck.isSelected())
			{
				this.applyPointInterpolation(this.refractionModel.receiverTable(), filterInterpolator);
				this.getDatabase().updateColumn(this.refractionModel.receiverTable(), columnName);
			}

			if (shotExportCheck.isSelected())
			{
				this.applyPointInterpolation(this.refractionModel.shotTable(), filterInterpolator);
				this.getDatabase().updateColumn(this.refractionModel.shotTable(), columnName);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Fits the interpolator to the points outside the polygon and replaces the
	 * values inside it in the selected tables.
	 */
	protected void runSmoothingPass()
	{
		try
		{
			if (!this.validateInputs())
			{
				return;
			}

			String columnName = columnCombo.getSelectedString();

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			Interpolator filterInterpolator=this.refractionModel.interpolator();
			filterInterpolator.reset();
			filterInterpolator.clearPoints();

			int totalFound=0;

			if (receiverFilterCheck.isSelected())
			{
				totalFound+=this.addUnmaskedPoints(this.refractionModel.receiverTable(), filterInterpolator);
			}

			if (shotFilterCheck.isSelected())
			{
				totalFound+=this.addUnmaskedPoints(this.refractionModel.shotTable(), filterInterpolator);
			}

			if (totalFound < 1)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[37]);
				statusLabel.setForeground(Color.red);
				this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}

			filterInterpolator.solve(1);

			if (receiverExportCheck.isSelected())
			{
				this.applyMaskedInterpolation(this.refractionModel.receiverTable(), filterInterpolator);
				this.getDatabase().updateColumn(this.refractionModel.receiverTable(), columnName);
			}

			if (shotExportCheck.isSelected())
			{
				this.applyMaskedInterpolation(this.refractionModel.shotTable(), filterInterpolator);
				this.getDatabase().updateColumn(this.refractionModel.shotTable(), columnName);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Executes the pass implied by the current mode/option selections.
	 */
	protected void runSelectedMode()
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			if (!this.validateInputs())
			{
				return;
			}

			if (this.gridModeButton.isSelected())
			{
				if (!this.combinedModeCheck.isSelected())
				{
					this.runSmoothingPass();

					if (marker != null)
					{
						return;
					}
				}

				this.exportSmoothedTables();
				return;
			}

			if (!this.radiusModeButton.isSelected())
			{
				return;
			}

			if (!this.combinedModeCheck.isSelected())
			{
				this.runKrigingPass();

				if (marker != null)
				{
					return;
				}
			}

			this.exportInterpolatedTables();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Replaces values outside the current min/max range with a
	 * distance-weighted average of the in-range, unflagged samples;
	 * a value with no such sample is kept.
	 *
	 * @param table target table to smooth
	 */
	protected void applySmoothing(Table_Abstract table)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			this.refractionModel.polygon();
			String columnName=columnCombo.getSelectedString();
			double minValue=Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			double maxValue=Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);
			int xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);
			int valueColumn=table.column_indexOfColumn(columnName);
			// the replaced values are stored once all are computed, so that none of them is taken as a sample
			double[] smoothed=new double[table.row_count()];
			boolean[] replaced=new boolean[table.row_count()];

			for(int row=0; row < table.row_count(); row++ )
			{
				double originalValue=table.getDouble(row, valueColumn);
				double x=table.getDouble(row, xColumn);
				double y=table.getDouble(row, yColumn);

				if (marker == null)
				{
					return;
				}

				if (!(originalValue < minValue) && !(originalValue > maxValue))
				{
					continue;
				}

				this.weightSum=0;
				this.weightTotal=1.0e-40;

				if (receiverFilterCheck.isSelected())
				{
					this.accumulateMaskedWeights(this.refractionModel.receiverTable(), x, y);
				}

				if (shotFilterCheck.isSelected())
				{
					this.accumulateMaskedWeights(this.refractionModel.shotTable(), x, y);
				}

				double interpolatedValue=this.weightSum / this.weightTotal;
				smoothed[row]=interpolatedValue;
				replaced[row]=this.weightTotal > 1.0e-40;
			}
			for(int row=0; row < smoothed.length; row++ )
			{
				if (replaced[row]) table.putDouble(row, valueColumn, smoothed[row]);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Replaces values of points inside the polygon with a distance-weighted
	 * average of the points outside it; a value with no such point is kept.
	 *
	 * @param table target table to smooth
	 */
	protected void applyMaskedSmoothing(Table_Abstract table)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			PolygonPaintable polygon=this.refractionModel.polygon();
			String columnName=columnCombo.getSelectedString();
			Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);
			int	xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[24]);
			int yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[3]);
			int valueColumn=table.column_indexOfColumn(columnName);

			for(int row=0; row < table.row_count(); row++ )
			{
				table.getDouble(row, valueColumn);
				double x=table.getDouble(row, xColumn);
				double y=table.getDouble(row, yColumn);

				if (marker == null)
				{
					return;
				}

				if (!polygon.contains(x, y))
				{
					continue;
				}

				this.weightSum=0;
				this.weightTotal=1.0e-40;

				if (receiverFilterCheck.isSelected())
				{
					this.accumulateWeights(this.refractionModel.receiverTable(), x, y);
				}

				if (shotFilterCheck.isSelected())
				{
					this.accumulateWeights(this.refractionModel.shotTable(), x, y);
				}

				double interpolatedValue=this.weightSum / this.weightTotal;
				if (this.weightTotal > 1.0e-40) table.putDouble(row, valueColumn, interpolatedValue);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Applies masked smoothing to selected tables and exports results.
	 */
	protected void exportSmoothedTables()
	{
		try
		{
			if (!this.validateInputs())
			{
				return;
			}

			String columnName=columnCombo.getSelectedString();

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (receiverExportCheck.isSelected())
			{
				this.applyMaskedSmoothing(this.refractionModel.receiverTable());
				this.getDatabase().updateColumn(this.refractionModel.receiverTable(), columnName);
			}

			if (shotExportCheck.isSelected())
			{
				this.applyMaskedSmoothing(this.refractionModel.shotTable());
				this.getDatabase().updateColumn(this.refractionModel.shotTable(), columnName);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Applies thresholded interpolation and exports selected tables.
	 */
	protected void exportInterpolatedTables()
	{
		try
		{
			if (!this.validateInputs())
			{
				return;
			}

			String columnName=columnCombo.getSelectedString();
			double minValue=Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			double maxValue=Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);

			if (minValue >= maxValue)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[11]);
				statusLabel.setForeground(Color.red);
				return;
			}

			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (receiverExportCheck.isSelected())
			{
				this.applySmoothing(this.refractionModel.receiverTable());
				this.getDatabase().updateColumn(this.refractionModel.receiverTable(), columnName);
			}

			if (shotExportCheck.isSelected())
			{
				this.applySmoothing(this.refractionModel.shotTable());
				this.getDatabase().updateColumn(this.refractionModel.shotTable(), columnName);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		try
		{
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Accumulates weighted samples outside the polygon that are not flagged.
	 *
	 * @param table source table
	 * @param targetX target x
	 * @param targetY target y
	 */
	protected void accumulateWeights(Table_Abstract table, double targetX, double targetY)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			String columnName=columnCombo.getSelectedString();
			PolygonPaintable polygon=this.refractionModel.polygon();
			int xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);
			int maskColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[36]);
			int valueColumn=table.column_indexOfColumn(columnName);

			for(int row=0; row < table.row_count(); row++ )
			{
				double originalValue=table.getDouble(row, valueColumn);
				double x=table.getDouble(row, xColumn);
				double y=table.getDouble(row, yColumn);

				if (marker == null)
				{
					return;
				}

				if (polygon.contains(x, y) || table.getBool(row, maskColumn))
				{
					continue;
				}

				double dx=targetX - x;
				double dy=targetY - y;
				double weight=10.0 / (10.0 + dx * dx + dy * dy);

				this.weightSum+=weight * originalValue;
				this.weightTotal+=weight;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Accumulates weighted samples inside the min/max range that are not flagged.
	 *
	 * @param table source table
	 * @param targetX target x
	 * @param targetY target y
	 */
	protected void accumulateMaskedWeights(Table_Abstract table, double targetX, double targetY)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			String columnName=columnCombo.getSelectedString();
			double minValue=Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			double maxValue=Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);
			int	xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);
			int maskColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[55]);
			int valueColumn=table.column_indexOfColumn(columnName);

			for(int row=0; row < table.row_count(); row++ )
			{
				double originalValue=table.getDouble(row, valueColumn);

				if (marker == null)
				{
					return;
				}

				if (!(originalValue >= minValue) || !(originalValue <= maxValue))
				{
					continue;
				}

				if (table.getBool(row, maskColumn))
				{
					continue;
				}

				double dx=targetX - table.getDouble(row, xColumn);
				double dy=targetY - table.getDouble(row, yColumn);
				double weight=10.0 / (10.0 + dx * dx + dy * dy);

				this.weightSum+=weight * originalValue;
				this.weightTotal+=weight;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Replaces values outside the min/max range with interpolator values.
	 *
	 * @param table target table
	 * @param parameters interpolator used for value estimation
	 */
	protected void applyPointInterpolation(Table_Abstract table, Interpolator parameters)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			String columnName=columnCombo.getSelectedString();
			double minValue=Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			double maxValue=Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);
			int xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);
			int valueColumn=table.column_indexOfColumn(columnName);

			for(int row=0; row < table.row_count(); row++ )
			{
				double originalValue=table.getDouble(row, valueColumn);

				if (marker == null)
				{
					return;
				}

				if (!(originalValue < minValue) && !(originalValue > maxValue))
				{
					continue;
				}

				double x=table.getDouble(row, xColumn);
				double y=table.getDouble(row, yColumn);
				float interpolatedValue=parameters.valueAt(x, y);
				table.putDouble(row, valueColumn, interpolatedValue);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Replaces values inside the polygon with interpolator values and writes
	 * the changed rows to a file in the project folder.
	 *
	 * @param sourceTable table providing masked points
	 * @param interpolator interpolation model used for replacement values
	 */
	protected void applyMaskedInterpolation(Table_Abstract sourceTable, Interpolator interpolator)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			PolygonPaintable polygon=this.refractionModel.polygon();
			String columnName=columnCombo.getSelectedString();

			String tableName=sourceTable.name();
			Table_Abstract exportTable=new Table_Memory();
			exportTable.setName(tableName);

			int exportTypeColumn=-9999;

			int	shotIndexColumn=exportTable.column_append(InterpolationDialog.lookupStrings[1], DataType.Int);
			int	receiverIndexColumn=exportTable.column_append(InterpolationDialog.lookupStrings[56], DataType.Int);
			int	newValueColumn=exportTable.column_append(columnName, DataType.Double);
			int originalValueColumn=exportTable.column_append(columnName + InterpolationDialog.lookupStrings[8], DataType.Double);
			int	residualColumn=exportTable.column_append(InterpolationDialog.lookupStrings[20], DataType.Double);
			int	exportXColumn=exportTable.column_append(InterpolationDialog.lookupStrings[52], DataType.Double);
			int exportYColumn=exportTable.column_append(InterpolationDialog.lookupStrings[29], DataType.Double);

			int	sourceTypeColumn=-9999;

			if (sourceTable.column_exists(InterpolationDialog.lookupStrings[13]))
			{
				sourceTypeColumn=sourceTable.column_indexOfColumn(InterpolationDialog.lookupStrings[13]);
				exportTypeColumn=exportTable.column_append(InterpolationDialog.lookupStrings[13], DataType.Int);
			}

			int shotColumn=sourceTable.column_indexOfColumn(InterpolationDialog.lookupStrings[14]);
			int	receiverColumn=sourceTable.column_indexOfColumn(InterpolationDialog.lookupStrings[23]);
			int xColumn=sourceTable.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int yColumn=sourceTable.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);

			int	sourceValueColumn=sourceTable.column_indexOfColumn(columnName);

			for(int row=0; row < sourceTable.row_count(); row++ )
			{
				double originalValue=sourceTable.getDouble(row, sourceValueColumn);
				double x=sourceTable.getDouble(row, xColumn);
				double y=sourceTable.getDouble(row, yColumn);

				if (marker == null)
				{
					return;
				}

				if (!polygon.contains(x, y))
				{
					continue;
				}

				float interpolatedValue=interpolator.valueAt(x, y);
				sourceTable.putDouble(row, sourceValueColumn, interpolatedValue);
				int	shotValue=sourceTable.getInt(row, shotColumn);
				int receiverValue=sourceTable.getInt(row, receiverColumn);

				int	newRow=exportTable.row_increment();
				exportTable.putInt(newRow, shotIndexColumn, shotValue);
				exportTable.putInt(newRow, receiverIndexColumn, receiverValue);

				exportTable.putDouble(newRow, exportXColumn, x);
				exportTable.putDouble(newRow, exportYColumn, y);
				exportTable.putDouble(newRow, newValueColumn, interpolatedValue);
				exportTable.putDouble(newRow, originalValueColumn, originalValue);
				exportTable.putDouble(newRow, residualColumn, interpolatedValue - originalValue);

				if (exportTypeColumn >= 0)
				{
					exportTable.putInt(newRow, exportTypeColumn, sourceTable.getInt(row, sourceTypeColumn));
				}
			}

			String exportPath=this.refractionModel.projectPath() + "" + tableName + InterpolationDialog.lookupStrings[19];
			exportTable.exportColumn(exportPath);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds support points outside the polygon into an interpolator model.
	 *
	 * @param table source table
	 * @param parameters interpolator model to populate with points
	 * @return number of points added
	 */
	protected int addUnmaskedPoints(Table_Abstract table, Interpolator parameters)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			int	count=0;
			PolygonPaintable polygon=this.refractionModel.polygon();
			String columnName=columnCombo.getSelectedString();
			int	xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int	yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);
			int	valueColumn=table.column_indexOfColumn(columnName);

			for(int row=0; row < table.row_count(); row++ )
			{
				double x=table.getDouble(row, xColumn);
				double y=table.getDouble(row, yColumn);
				double value=table.getDouble(row, valueColumn);

				boolean isMasked=polygon.contains(x, y);

				if (marker == null)
				{
					return isMasked ? 1 : 0;
				}

				if (!isMasked)
				{
					parameters.addPoint(x, y, (float) value, 1.0f);
					count++ ;
				}
			}

			return count;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	/**
	 * Adds unflagged points whose values lie within the min/max range.
	 *
	 * @param table source table
	 * @param parameters interpolation model to populate
	 * @return number of points added
	 */
	protected int addPointsInRange(Table_Abstract table, Interpolator parameters)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			int	count=0;
			PolygonPaintable polygon=this.refractionModel.polygon();
			boolean checkMask=gridModeButton.isSelected() && polygon.isDefined();
			String columnName=columnCombo.getSelectedString();
			double minValue=Tools_Widget.extractDouble(minTextField, 0.0, -1.0e30, 1.0e30);
			double maxValue=Tools_Widget.extractDouble(maxTextField, 0.0, -1.0e30, 1.0e30);
			int xColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[52]);
			int yColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[29]);
			int maskColumn=table.column_indexOfColumn(InterpolationDialog.lookupStrings[55]);
			int	valueColumn=table.column_indexOfColumn(columnName);

			for(int row=0; row < table.row_count(); row++ )
			{
				double value=table.getDouble(row, valueColumn);
				int comparison=(value > minValue) ? 1 : (value == minValue) ? 0 : -1;

				if (marker == null)
				{
					return comparison;
				}

				if ((comparison < 0) || !(value <= maxValue) || table.getBool(row, maskColumn))
				{
					continue;
				}

				double x=table.getDouble(row, xColumn);
				double y=table.getDouble(row, yColumn);

				parameters.addPoint(x, y, (float) value, 1.0f);
				count++ ;
			}

			return count;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	/**
	 * Enables run button only when inputs are valid for selected mode.
	 *
	 * @return true when inputs are acceptable
	 */
	protected boolean validateInputs()
	{
		try
		{
			boolean helpEnabled=receiverFilterCheck.isSelected() || shotFilterCheck.isSelected();
			boolean recalcEnabled=receiverExportCheck.isSelected() || shotExportCheck.isSelected();

			runButton.setEnabled(false);

			if (!recalcEnabled)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[51]);
				statusLabel.setForeground(Color.red);
				return false;
			}

			if (!helpEnabled)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[22]);
				statusLabel.setForeground(Color.red);
				return false;
			}

			if (!columnCombo.isEnabled())
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[9]);
				statusLabel.setForeground(Color.red);
				return false;
			}

			String columnName=columnCombo.getSelectedString();

			boolean isInvalidColumn=columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[52]) || columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[29]) || columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[14])
					|| columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[23]) || columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[26]) || columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[54]) || columnName.equalsIgnoreCase(InterpolationDialog.lookupStrings[6]);

			if (isInvalidColumn)
			{
				statusLabel.setText(InterpolationDialog.lookupStrings[47]);
				statusLabel.setForeground(Color.red);
				return false;
			}

			statusLabel.setText(InterpolationDialog.lookupStrings[5]);
			statusLabel.setForeground(Color.blue);
			runButton.setEnabled(true);
			return true;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Returns active database connection.
	 *
	 * @return database handle or null when unavailable
	 */
	protected DatabaseAccess getDatabase()
	{
		try
		{
			return Project.getInstance().getDatabaseAccess();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	/**
	 * Re-validates UI state when listened components change.
	 *
	 * @param source component that changed
	 * @param data optional data payload (unused)
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			this.validateInputs();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Handles dialog control actions and mode transitions.
	 *
	 * @param event user action event
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		String marker=ColumnMappingDialog.state.marker();

		try
		{
			this.minTextField.setEnabled(this.radiusModeButton.isSelected());
			this.maxTextField.setEnabled(this.radiusModeButton.isSelected());

			boolean showWarning=true;

			if (this.radiusModeButton.isSelected())
			{
				this.modeLabel.setText(InterpolationDialog.lookupStrings[57]);
				showWarning=marker == null;
			}

			if (showWarning)
			{
				this.modeLabel.setText(InterpolationDialog.lookupStrings[45]);
				this.modeLabel.setForeground(Color.red);
			}

			if (event.getSource() == this.radiusModeButton)
			{
				this.modeLabel.setText(InterpolationDialog.lookupStrings[46]);
				return;
			}

			if (event.getSource() == this.receiverFilterCheck || event.getSource() == this.receiverExportCheck || event.getSource() == this.shotFilterCheck || event.getSource() == this.shotExportCheck)
			{
				this.refreshColumnOptions();
				return;
			}

			if (event.getSource() == this.runButton)
			{
				this.runSelectedMode();
				return;
			}

			if (event.getSource() == this.closeButton)
			{
				this.dispose();
				return;
			}

		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[]	lookupStrings;

	static
	{
		String[] strings=new String[58];
		int count=0;
		String encoded="";
		int encodedLength="".length();
		char chunkLength='\u0004';
		int position=-1;
		int key=18;
		boolean lastPart=false;

		// the texts are stored as length-prefixed chunks, each masked with a rotating XOR key
		while (true)
		{
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
			char[] chars=encoded.substring(position, position + chunkLength).toCharArray();

			for(int i=0; i < chars.length; i++ )
			{
				int mask;

				switch (i % 7)
				{
					case 0:
						mask=101;
						break;
					case 1:
						mask=71;
						break;
					case 2:
						mask=46;
						break;
					case 3:
						mask=53;
						break;
					case 4:
						mask=30;
						break;
					case 5:
						mask=61;
						break;
					default:
						mask=45;
						break;
				}

				chars[i]=(char) (chars[i] ^ (key ^ mask));
			}

			strings[count++ ]=new String(chars).intern();

			position+=chunkLength;

			if (position < encodedLength)
			{
				chunkLength=encoded.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			encoded="";
			encodedLength="".length();
			chunkLength='\u000b';
			position=-1;
			key=112;
			lastPart=true;
		}

		lookupStrings=strings;
	}
}

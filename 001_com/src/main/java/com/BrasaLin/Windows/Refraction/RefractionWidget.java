/*
 * Shows the refraction session's trace table in a scrollable table under a toolbar, and sends
 * toolbar clicks, pick-menu choices, messenger notices and an hourly timer to session actions. The
 * constructor builds the bar, installs the table pane and loads the model, and only then registers
 * with the messenger and starts the timer. reloadTable is the shared step: it builds a
 * TraceTableModel from the session's current trace table, and reload clicks, options, pick checks
 * and reload messages all call it. The geometry and options frames are created on first use and
 * reused after that.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceImporter;
import com.BrasaLin.Action.JDBC.TraceColumnQuery;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame2;
import com.BrasaLin.Windows.JDBC.SqlQueryDialog;
import com.BrasaLin.Windows.Shared.LayerSection;
import com.BrasaLin.Windows.Shared.PickSelector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 *
 * Spreadsheet-like view of the refraction trace table, with a toolbar for
 * reloading, queries, geometry, options and pick handling
 */

public class RefractionWidget extends LinearLayoutWidget implements ActionListener, PickSelector.PickSelectorListener, Messenger.Listener, ApplicationFrame2
{
	/**
	 * Holds the JTable whose model reloadTable replaces; every handler reaches the table through
	 * this pane.
	 */
	protected LayerSection tablePane;

	protected JButton optionsButton;
	protected JButton reloadButton;
	protected JButton jdbcButton;
	protected JButton geometryButton;
	/**
	 * Pressing Enter here fires actionPerformed with this field as source, which scrolls to the
	 * typed row.
	 */
	protected JTextField rowField= new JTextField("");

	protected JProgressBar progressBar= new JProgressBar();

	/**
	 * Starts unchecked; each refresh timer tick calls session.refresh only while this box is
	 * selected.
	 */
	protected JCheckBox autoRefreshBox= new JCheckBox(
		strings[9]);

	protected PickSelector pickSelector;

	/**
	 * Menu labels; onPickSelected matches the chosen name against these ignoring case, so they
	 * must stay distinct from each other.
	 */
	protected String exportPickName= 
		strings[1];

	protected String importPickName= strings[3];

	protected String clearPickName= strings[10];

	protected String 
		checkPickName= strings[19];

	/**
	 * Fires every 3,600,000 ms (one hour) with this widget as listener, routed through
	 * actionPerformed.
	 */
	protected Timer refreshTimer= new Timer(3600000, this);

	/**
	 * Created on the first showGeometry call and reused afterward.
	 */
	protected GeometryFrame geometryFrame;

	/**
	 * Created on the first options click and reused afterward.
	 */
	protected OptionsFrame optionsFrame;

	@Override
	public String getTitle() {
		return strings[22];
	}

	@Override
	public String getHelpTopic() {
		return strings[6];
	}

	@Override
	public String getIconName() {
		return strings[23];
	}

	@Override
	public boolean isResizable() {
		return true;
	}

	public RefractionWidget()
	{
		super(Direction.Vertical, 3, null);
		try {
			// Horizontal toolbar row; the block below only fills it with buttons, the row field,
			// the pick menu and the checkbox.
			final LinearLayoutWidget bar=
				createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			{
				reloadButton= 
					bar.createButton(strings[12], this, 0);

				jdbcButton= bar.createButton(strings[24], 
					this, 0);

				jdbcButton.setToolTipText(
					strings[0]);

				geometryButton= bar.createButton(strings[
					17], this, 0);

				optionsButton= bar.createButton(strings[
					21], this, 0);
				bar.createLabel(strings[8], 4, 0);
				bar.addComponent(rowField, 2);
				rowField.addActionListener(this);

				bar.addStretch(10);
				// The pick menu reports choices back to onPickSelected through this widget.
				pickSelector=
					new PickSelector(null, strings[
					7], this);
				pickSelector.addItem(clearPickName);
				pickSelector.addItem(checkPickName);
				pickSelector.addItem(exportPickName);
				pickSelector.addItem(importPickName);
				bar.addComponent(pickSelector, 0);
				autoRefreshBox.setSelected(false);
				bar.addComponent(autoRefreshBox, 0);
			}

			// tablePane must exist before reloadTable, which reaches the table through it.
			this.tablePane= new LayerSection();
			addComponent(tablePane, 10);
			reloadTable();

			// Registration and timer start come after the first load, so later messages and ticks
			// find tablePane already set.
			Messenger.singleton().addListener(this);
			refreshTimer.start();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object payload, 
		Object sender)
	{
		try {
			// A new pick column or reloaded trace table can change the columns, so the model is
			// rebuilt rather than repainted.
			if (message == Messenger.Message.PickColumnAdded ||
				message == Messenger.Message.TraceTableReloaded)
			{
				reloadTable();
			}
			else if (message == Messenger.Message.PicksChanged)
			{
				// Pick edits keep the columns, so an existing TraceTableModel only needs a
				// data-changed event to redraw its cells; any other model is left as it is.
				if (tablePane.getTable().getModel()== null)
				{
					reloadTable();
				}
				else if (tablePane.getTable().getModel()instanceof TraceTableModel)
				{
					TraceTableModel model= (TraceTableModel)tablePane.getTable().getModel();
					model.fireTableDataChanged();
				}
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	@Override
	public void onPickSelected(PickSelector selector, String pickName)
	{
		// Current geometry selection; only the check branch reads it, to add an error when it is
		// null.
		String argument= GeometryInputWidget.current.getSelection();

		try {
			RefractionSession session= RefractionSession.getInstance();

			// The four tests are separate ifs rather than an else chain, so one name runs one
			// branch only as long as the labels differ.
			if (pickName.equalsIgnoreCase(clearPickName))
			{
				session.refresh();
				JOptionPane.showMessageDialog(this, 
					strings[14]);
			}

			if (pickName.equalsIgnoreCase(checkPickName))
			{
				// When checkPicks fails an error dialog appears; otherwise a success message
				// shows, then an error too if no geometry selection exists. The table is reloaded
				// in either case.
				if (session.checkPicks() == false)
				{
					JOptionPane.showMessageDialog(this, 
						strings[11],
						strings[25],
						JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					JOptionPane.showMessageDialog(this, strings[
						18]);
					if (argument == null)
					{
						JOptionPane.showMessageDialog(this, 
							strings[11],
							strings[25],
							JOptionPane.ERROR_MESSAGE);
					}
				}
				reloadTable();
			}

			if (pickName.equalsIgnoreCase(exportPickName))
			{
				// The export action gets one string parameter and is run through the session
				// rather than called directly.
				TraceTableTextExport table_exporter= new TraceTableTextExport();
				table_exporter.parameters.string_put(strings[16], strings[
					4]);
				session.execute(table_exporter);
			}

			if (pickName.equalsIgnoreCase(importPickName))
			{
				// Same pattern as export: one string parameter, then session.execute.
				CsvTraceImporter table_importer= new CsvTraceImporter();
				table_importer.parameters.string_put(strings[15], strings[
					2]);
				session.execute(table_importer);
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void scrollToRow()
	{
		try {
			RefractionSession.getInstance();
			int row= Tools_Widget.extractInteger(rowField, 0, 0, 1000000000);

			JTable table= tablePane.getTable();

			// Scrolls so that column 0 of the row comes into view; the empty catch means
			// unparsable input leaves the view unchanged without any message.
			table.scrollRectToVisible(table.getCellRect(row, 0, true));
		}
		catch (Exception exception) {

		}
	}

	protected void reloadTable()
	{
		try {
			// Installing an empty model first means a failure in the steps below leaves an empty
			// table rather than the previous data.
			tablePane.getTable().setModel(new DefaultTableModel());

			RefractionSession session= RefractionSession.getInstance();
			ITraceTable_Wrapper wrapper= session.getTraceTableWrapper();
			ITraceTable traceTable= wrapper.traceTable();
			// The model wraps the session's current trace table; PicksChanged messages later
			// repaint it in place.
			TraceTableModel model= new TraceTableModel(traceTable);
			tablePane.getTable().setModel(model);
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void showGeometry()
	{
		try {
			if (this.geometryFrame == null)
			{
				this.geometryFrame= new GeometryFrame();
			}
			geometryFrame.open();
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 *   Handles the refresh timer, the row field and the toolbar buttons
	 */
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		try {
			// The source is compared by identity against each component this widget listens to.
			if (actionEvent.getSource()== this.refreshTimer)
			{
				if (this.autoRefreshBox.isSelected())
				{
					RefractionSession session= RefractionSession.getInstance();
					session.refresh();
				}
			}
			else if (actionEvent.getSource()== this.rowField)
			{
				scrollToRow();
			}
			else if (actionEvent.getSource()== this.geometryButton)
			{
				showGeometry();
			}
			else if (actionEvent.getSource()== this.optionsButton)
			{
				if (this.optionsFrame == null)
				{
					this.optionsFrame= new OptionsFrame();
				}
				// The table is reloaded right after the options frame is opened.
				optionsFrame.open();
				reloadTable();
			}
			else if (actionEvent.getSource()== this.jdbcButton)
			{
				SqlQueryDialog dialog= new SqlQueryDialog(strings[20],
					null, strings[13], RefractionSession.getInstance().getDatabase());
				// A cancelled dialog ends the handler without running any query.
				if (dialog.accepted== false)
				{
					return;
				}

				String query= dialog.selectedQuery;
				// The chosen SQL becomes the query action's single string parameter, and the
				// session executes it.
				TraceColumnQuery traceQuery= new TraceColumnQuery();
				traceQuery.parameters.string_put(strings[
					5], query);

				RefractionSession session= RefractionSession.getInstance();
				session.execute(traceQuery);
			}
			else if (actionEvent.getSource()== this.reloadButton)
			{
				reloadTable();
			}
		}
		catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	/**
	 * Labels and parameter names read by index throughout this class; the static initializer fills
	 * the array before the instance field initializers above read it.
	 */
	private static final String[] strings;
	static {
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001f';
		int position = -1;

		outer:
		while (true) {
			// Each character is XORed with key ^ mask, where mask cycles through seven values by
			// index % 7; chunks after the first stage use key 84 instead.
			int key = 74;

			position++;
			// When the remaining data cannot supply a whole chunk, every slot not yet filled gets
			// an empty string, so no entry stays null.
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;

			while (true) {
				char[] array = chunk.toCharArray();

				for (int index = 0; index < array.length; index++) {
					int mask;

					switch (index % 7) {
						case 0:
							mask = 83;
							break;

						case 1:
							mask = 72;
							break;

						case 2:
							mask = 91;
							break;

						case 3:
							mask = 94;
							break;

						case 4:
							mask = 107;
							break;

						case 5:
							mask = 21;
							break;

						default:
							mask = 110;
							break;
					}

					array[index] = (char)(array[index] ^ (key ^ mask));
				}

				String value = new String(array).intern();

				switch (stage) {
					case 0:
						decoded[count++] = value;

						// After each chunk the position moves past it, and the character found
						// there gives the next chunk's length.
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}

						strings = decoded;
						break outer;

					default:
						decoded[count++] = value;

						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}

						data = "";
						dataLength = "".length();
						chunkLength = '\b';
						position = -1;
						break;
				}

				key = 84;
				position++;
				chunk = data.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}

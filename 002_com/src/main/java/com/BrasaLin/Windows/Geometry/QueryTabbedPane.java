/*
 * Builds a tabbed Swing view over three geometry data sources, each shown as an ASCII viewer with
 * field and filter controls above a result grid, plus three tabs for info, fields and statistics
 * that share the same GeometryModel. The constructor loads the model, builds the viewers and
 * panels, then calls reloadAll, which runs each source's lines through its field layout into a
 * fresh in-memory table. Each table is stored in the model's tables map under its source key. Run
 * buttons reload one source through actionPerformed, and filter changes are written back into the
 * model by handleGenericObjectListener. Tab titles and status texts come from a static array
 * decoded when the class loads.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableDataModel;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.Windows.Shared.InfoPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

/** View or query geometry ascii files. */
public class QueryTabbedPane
extends JTabbedPane
implements ActionListener, GenericObjectListener.Listener
{
	/** Data specific to a single text result */
	protected class ResultPanel
	{
		/** Flag if data has been loaded. */
		public boolean loaded=false;
		/** Only load records starting with filter condition. */
		public String filterPrefix="";
		/** key used for table */
		public String sourceKey="";
		/** Container for the result table. */
		public InfoPanel infoPanel;
		/** Reload the table. */
		public JButton runButton;
		/** Message when load/query is done.*/
		public JLabel statusLabel;
		/** The table that will hold the loaded data. */
		public Table_Abstract table;
		
		/**
		 * Each panel gets its own run button with the shared caption and an empty in-memory table;
		 * buildTabContent later sets filterPrefix and sourceKey.
		 */
		protected ResultPanel()
		{
			loaded=false;
			filterPrefix="";
			sourceKey="";
			infoPanel=new InfoPanel();
			runButton=new JButton(buttonLabel);
			statusLabel=new JLabel("", JLabel.CENTER);
			table=new Table_Memory();
		}
	}

	/** Geometry model providing the data files and settings. */
	protected com.BrasaLin.Geometry.GeometryModel config;
	/**
	 * Each viewer supplies the lines and field layout that loadData turns into a table for the
	 * panel with the same letter.
	 */
	protected com.BrasaLin.Windows.ASCII.AsciiView controlA;
	protected com.BrasaLin.Windows.ASCII.AsciiView controlB;
	protected com.BrasaLin.Windows.ASCII.AsciiView controlC;

	protected ResultPanel panelA;
	protected ResultPanel panelB;
	protected ResultPanel panelC;

	protected GeometryInfoTab infoTab;
	protected AsciiFieldsWidget detailTab;
	protected GeometryStatsTab statsTab;

	/** Tab titles and status messages */
	private static final String [] messages=loadMessages();
	/** Caption of the run buttons */
	private static final String buttonLabel=decodeLabel("", 70);

	/**
	 * The second call starts at the index where the first stopped, so its parts follow the first's
	 * in the eleven-slot array.
	 */
	private static String [] loadMessages()
	{
		String [] result=new String[11];
		int count=unpackMessages("", ')', 9, result, 0);
		unpackMessages("", '\f', 34, result, count);
		return result;
	}

	/** Split a packed string into length-prefixed parts and decode each one. */
	private static int unpackMessages(String packed, int firstLength, int key, String [] result, int count)
	{
		int length=packed.length();
		int pos=0;
		int partLength=firstLength;
		while (true)
		{
			// If the next part would run past the packed text, every slot from count to the end is
			// set to an empty string, so no entry is left null.
			if (pos+partLength>length) { java.util.Arrays.fill(result, count, result.length, ""); return count; }
			result[count++]=decodeMessage(packed.substring(pos, pos+partLength), key);
			pos+=partLength;
			if (pos>=length) return count;
			partLength=packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * Each character is XORed with key^mask, the mask cycling every seven positions; XOR is its
	 * own inverse, so applying the same key twice restores the input.
	 */
	private static String decodeMessage(String text, int key)
	{
		char [] chars=text.toCharArray();
		for (int pos=0; pos<chars.length; pos++)
		{
			int mask;
			switch (pos%7)
			{
				case 0: mask=54; break;
				case 1: mask=84; break;
				case 2: mask=83; break;
				case 3: mask=97; break;
				case 4: mask=82; break;
				case 5: mask=112; break;
				default: mask=64; break;
			}
			chars[pos]=(char)(chars[pos]^(key^mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Uses the same scheme as decodeMessage but a different seven-step mask cycle, and supplies
	 * only the run button caption.
	 */
	private static String decodeLabel(String text, int key)
	{
		char [] chars=text.toCharArray();
		for (int pos=0; pos<chars.length; pos++)
		{
			int mask;
			switch (pos%7)
			{
				case 0: mask=122; break;
				case 1: mask=50; break;
				case 2: mask=109; break;
				case 3: mask=72; break;
				case 4: mask=37; break;
				case 5: mask=61; break;
				default: mask=81; break;
			}
			chars[pos]=(char)(chars[pos]^(key^mask));
		}
		return new String(chars).intern();
	}
	
	/** Query Geometry constructor */
	public QueryTabbedPane(String pathName)
	{
		super();
		// Any exception here goes to ExceptionMonitor and stops construction, so later viewers,
		// panels or tabs may be left unset.
		try
		{
			config=new com.BrasaLin.Geometry.GeometryModel(pathName);
			
			controlA=new com.BrasaLin.Windows.ASCII.AsciiView(false, true, config.getDataFile(GeometryModel.FIRST_SOURCE));
			controlB=new com.BrasaLin.Windows.ASCII.AsciiView(false, true, config.getDataFile(GeometryModel.SECOND_SOURCE));
			controlC=new com.BrasaLin.Windows.ASCII.AsciiView(false, true, config.getDataFile(GeometryModel.THIRD_SOURCE));
			

			// The panels must exist before buildTabContent, which sets their keys and wires their
			// run buttons.
			panelA=new ResultPanel();
			panelB=new ResultPanel();
			panelC=new ResultPanel();

			// Add pages to the tab pane
			addTab(messages[4], buildTabContent(controlA, panelA, "", GeometryModel.FIRST_SOURCE));
			addTab(messages[5], buildTabContent(controlB, panelB, "", GeometryModel.SECOND_SOURCE));
			addTab(messages[10], buildTabContent(controlC, panelC, "", GeometryModel.THIRD_SOURCE));
			// The info, fields and statistics tabs read the same model, including the tables that
			// loadData registers.
			infoTab=new GeometryInfoTab(config);
			addTab(messages[2], infoTab);
			detailTab=new AsciiFieldsWidget(config);
			addTab(messages[7], detailTab);
			statsTab=new GeometryStatsTab(config);
			addTab(messages[9], statsTab);
						
			// load existing data on startup
			reloadAll();
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

	/** Load ascii fields data into a table. */
	protected void loadData(ArrayList<String> lineList, com.BrasaLin.Windows.ASCII.FieldLayout aFields, ResultPanel aPanel)
	{
		int lineNum;

		try
		{
			// Delete any existing table and blank out the Viewer
			aPanel.infoPanel.getTable().setModel(new DefaultTableModel());
			// The new table is registered under sourceKey before any check, so even a failed load
			// leaves an empty table in the model.
			aPanel.table=new Table_Memory();
			config.tables.put(aPanel.sourceKey, aPanel.table);

			// Checks run in order (no lines, no columns, then prepareTable refusing the table),
			// and each failure shows a red status with the grid blank.
			if (lineList.size()<1)
			{
				aPanel.statusLabel.setText(messages[6]);
				aPanel.statusLabel.setForeground(Color.red);
			}
			else if (aFields.getColumnCount()<1)
			{
				aPanel.statusLabel.setText(messages[0]);
				aPanel.statusLabel.setForeground(Color.red);
			}
			else if (!aFields.prepareTable(aPanel.table))
			{
				aPanel.statusLabel.setText(messages[3]);
				aPanel.statusLabel.setForeground(Color.red);
			}
			else // try to build the table
			{
				Table_Abstract t=aPanel.table;
				// Populate the Table with the filtered data
				for (lineNum=0; lineNum<lineList.size(); lineNum++)
				{
					String line=lineList.get(lineNum);
					// Only lines that begin with filterPrefix become records.
					if (line.startsWith(aPanel.filterPrefix))
					{
						aFields.addRecord(t, line, 0);
					}
				}
				// If no line produced a row, the grid keeps the empty model set above.
				if (t.row_count()<1)
				{
					t=null;
					aPanel.statusLabel.setText(messages[1]);
					aPanel.statusLabel.setForeground(Color.red);
				}
				else
				{
					// The row count is appended to the message, so 12 rows show that text followed
					// by 12 in blue.
					aPanel.statusLabel.setText(messages[8]+t.row_count());
					aPanel.statusLabel.setForeground(Color.blue);
					aPanel.infoPanel.getTable().setModel(new TableDataModel(aPanel.table));
				}
			}
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

	/** Reload all datafiles. */
	protected void reloadAll()
	{
		// Sources load in the order B, C, A; an exception while fetching one source's lines skips
		// the sources after it.
		try
		{
			// reload configured fields for each data file
			loadData(controlB.getDataFile().getLines(), controlB.getFieldLayout(), panelB);

			loadData(controlC.getDataFile().getLines(), controlC.getFieldLayout(), panelC);

			loadData(controlA.getDataFile().getLines(), controlA.getFieldLayout(), panelA);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// EVENTS //////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Buttons are matched by identity, and events from any other source are ignored.
			if (event.getSource()==panelB.runButton)
			{
				loadData(controlB.getDataFile().getLines(), controlB.getFieldLayout(), panelB);
			}
			else if(event.getSource()==panelC.runButton)
			{
				loadData(controlC.getDataFile().getLines(), controlC.getFieldLayout(), panelC);
			}
			else if(event.getSource()==panelA.runButton)
			{
				loadData(controlA.getDataFile().getLines(), controlA.getFieldLayout(), panelA);
			}
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}

	/** Create the tabbed panel controls by building a UI. */
	protected JComponent buildTabContent(com.BrasaLin.Windows.ASCII.AsciiView control, ResultPanel panel, String filterPrefix, String sourceKey)
	{
		// Registers this pane for change notices from both the field layout and the filter. It
		// then applies the model's stored settings for sourceKey and makes the viewer read-only
		// with filtering on. Returns null if any step throws.
		try
		{
			control.getFieldLayout().getChangeListener().addListener(this);
			control.getFilter().getChangeListener().addListener(this);
				
			// Top controls for fields and filters
			JSplitPane toppanel=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			control.setLayoutSettings(config.getLayoutSettings(sourceKey));
			control.setFilterSettings(config.getFilterSettings(sourceKey));
			control.setEditable(false);
			control.setFilterEnabled(true);
			toppanel.setLeftComponent(control.getFieldPanel());
			toppanel.setRightComponent(control.getTextPanel());
			
			// loadData later registers the table under sourceKey, so a panel must pass through
			// here before its first load.
			panel.filterPrefix=filterPrefix;
			panel.sourceKey=sourceKey;

			// Status and navigation
			LinearLayoutWidget statusPanel=LinearLayoutWidget.vert(0,null);
			// The run button and status label share a row above the result grid.
			LinearLayoutWidget p=statusPanel.createHorizontal(0,null,0);
			p.addComponent(panel.runButton, 0);
			p.addComponent(panel.statusLabel, 10);
			panel.runButton.addActionListener(this);

			// Grid Viewer
			statusPanel.addComponent(panel.infoPanel, 10);

			// Master Layout
			JSplitPane base=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			// Field and filter controls sit on top, with status and grid below.
			base.setTopComponent(toppanel);
			base.setBottomComponent(statusPanel);
			return base;
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
		return null;
	}

	/**
	 * Only filter senders are matched; the settings are copied into the model but the table is not
	 * reloaded. Field layout notices match no branch and are ignored.
	 */
	public void handleGenericObjectListener(Object sender, Object params)
	{
		try
		{
			if (sender==controlA.getFilter())
			{
				config.setFilterSettings(GeometryModel.FIRST_SOURCE, controlA.getFilter().getSettings());
			}
			else if (sender==controlB.getFilter())
			{
				config.setFilterSettings(GeometryModel.SECOND_SOURCE, controlB.getFilter().getSettings());
			}
			else if (sender==controlC.getFilter())
			{
				config.setFilterSettings(GeometryModel.THIRD_SOURCE, controlC.getFilter().getSettings());
			}
		}
		catch (Exception e)
		{ExceptionMonitor.add(e);}
	}
}

/*
 * Collects, for an import wizard step, which stations and columns to take from the project's shot
 * and receiver tables, plus a first-to-last station range. reload fills the station and column
 * lists once and can preselect everything. getTableInfo and getRange read the current choices
 * back. Each selection change in either list is broadcast through the listener from
 * getObjectListener, and canProceed uses the required flag to decide whether the page may be left.
 */
package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import com.BrasaLin.Echos.LineRange;
import com.BrasaLin.Echos.SeisTableInfo;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * What a table import or results update takes from the project's shot and receiver tables: the
 * stations and columns chosen (none chosen: all), and the range of stations (first and last). A
 * page that requires a choice may be left only with a station and a column chosen.
 */
@SuppressWarnings("serial")
public class TablePage extends JPanel implements WizardPage
{
	/**
	 * When true, canProceed demands at least one station and one column; when false the page can
	 * always be left.
	 */
	protected final boolean required;
	protected final boolean selectAll;
	protected final ImportSettings settings;
	protected final SeisProjectData project;
	protected final DefaultListModel<String> stationModel = new DefaultListModel<String>();
	protected final JList<String> stationList = new JList<String>(stationModel);
	protected final DefaultListModel<String> columnModel = new DefaultListModel<String>();
	protected final JList<String> columnList = new JList<String>(columnModel);
	protected final JSpinner startSpinner;
	protected final JSpinner endSpinner;
	protected final GenericObjectListener listener = new GenericObjectListener();

	public TablePage(boolean required, String heading, String hint, ImportSettings settings, SeisProjectData project, boolean selectAll)
	{
		super(new BorderLayout(4, 4));
		this.required = required;
		this.selectAll = selectAll;
		this.settings = settings;
		this.project = project;
		// Both spinners start at the settings' defaults, step by 1 and accept any int value.
		startSpinner = new JSpinner(new SpinnerNumberModel(settings.defaultStart, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
		endSpinner = new JSpinner(new SpinnerNumberModel(settings.defaultEnd, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
		JPanel top = new JPanel(new GridLayout(0, 2, 4, 4));
		top.add(new JLabel(heading));
		top.add(new JLabel(hint));
		top.add(new JLabel("First station"));
		top.add(startSpinner);
		top.add(new JLabel("Last station"));
		top.add(endSpinner);
		JPanel lists = new JPanel(new GridLayout(1, 2, 4, 4));
		lists.add(new JScrollPane(stationList));
		lists.add(new JScrollPane(columnList));
		add(top, BorderLayout.NORTH);
		add(lists, BorderLayout.CENTER);
		// Each change of either list's selection is announced with this page as source and no
		// data.
		stationList.addListSelectionListener(e -> listener.broadcast(this, null));
		columnList.addListSelectionListener(e -> listener.broadcast(this, null));
	}

	@Override
	public void reload()
	{
		// Fills only once: if either list already holds items, the page keeps them and their
		// selection, so calling reload again does not reset the user's choice.
		if (!stationModel.isEmpty() || !columnModel.isEmpty()) return;
		// The TreeSet drops stations listed in both tables and sorts them numerically before they
		// become strings, so 10, 2, 10 gives 2 then 10.
		TreeSet<Integer> stations = new TreeSet<Integer>();
		// Station numbers come from column 0 of each table; a missing table, or one without
		// columns, adds nothing.
		for (Table_Abstract t : new Table_Abstract[] { project.getShotTable(), project.getRecTable() })
			for (int r = 0; t != null && t.column_count() > 0 && r < t.row_count(); r++) stations.add(t.getInt(r, 0));
		for (Integer s : stations) stationModel.addElement(Integer.toString(s));
		for (String name : EchoPanel.columnNames(project.getShotTable(), project.getRecTable())) columnModel.addElement(name);
		// With selectAll every station and column starts selected, which meets a required page's
		// condition as soon as both lists have items.
		if (selectAll) {
			if (!stationModel.isEmpty()) stationList.setSelectionInterval(0, stationModel.size() - 1);
			if (!columnModel.isEmpty()) columnList.setSelectionInterval(0, columnModel.size() - 1);
		}
	}

	@Override
	public boolean canProceed()
	{
		return !required || (!stationList.isSelectionEmpty() && !columnList.isSelectionEmpty());
	}

	/** @return the stations and columns chosen */
	public SeisTableInfo getTableInfo()
	{
		SeisTableInfo info = new SeisTableInfo();
		// Only the selected entries are copied; with nothing selected the info carries no records
		// or columns.
		for (String s : stationList.getSelectedValuesList()) info.addRecord(s);
		for (String c : columnList.getSelectedValuesList()) info.addColumn(c);
		return info;
	}

	/** @return the range of stations */
	public LineRange getRange()
	{
		return new LineRange((Integer) startSpinner.getValue(), (Integer) endSpinner.getValue());
	}

	@Override
	public GenericObjectListener getObjectListener() { return listener; }
}

package com.BrasaLin.Windows.Echos;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.LinkedHashSet;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.BrasaLin.Echos.EchoResponse;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The attributes an Echos report or import carries: the columns of the project's shot and receiver
 * tables (after the station column), to choose from. With none chosen a report carries every
 * column; a page that requires a choice may be left only with one.
 */
@SuppressWarnings("serial")
public class EchoPanel extends JPanel implements WizardPage
{
	protected final boolean required;
	protected final boolean selectAll;
	protected final EchoRecord record;
	protected final EchoDataSource source;
	protected final DefaultListModel<String> nameModel = new DefaultListModel<String>();
	protected final JList<String> nameList = new JList<String>(nameModel);
	protected final GenericObjectListener listener = new GenericObjectListener();

	public EchoPanel(boolean required, String heading, String hint, EchoRecord record, EchoDataSource source, boolean selectAll)
	{
		super(new BorderLayout(4, 4));
		this.required = required;
		this.selectAll = selectAll;
		this.record = record;
		this.source = source;
		JPanel labels = new JPanel(new GridLayout(0, 1));
		labels.add(new JLabel(heading));
		labels.add(new JLabel(hint));
		add(labels, BorderLayout.NORTH);
		add(new JScrollPane(nameList), BorderLayout.CENTER);
		nameList.addListSelectionListener(e -> listener.broadcast(this, null));
	}

	/** the column names after the station column of the tables, each once */
	static LinkedHashSet<String> columnNames(Table_Abstract... tables)
	{
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (Table_Abstract t : tables)
			for (int c = 1; t != null && c < t.column_count(); c++) names.add(t.column_name(c));
		return names;
	}

	@Override
	public void reload()
	{
		if (!nameModel.isEmpty()) return;
		for (String name : columnNames(source.getShotTable(), source.getRecTable())) nameModel.addElement(name);
		if (selectAll && !nameModel.isEmpty()) nameList.setSelectionInterval(0, nameModel.size() - 1);
	}

	@Override
	public boolean canProceed()
	{
		return !required || !nameList.isSelectionEmpty();
	}

	/** @return a response carrying the attributes chosen */
	public EchoResponse getResponse()
	{
		EchoResponse response = EchoResponse.createPrimary();
		for (String name : nameList.getSelectedValuesList()) response.addAttribute(name);
		return response;
	}

	@Override
	public GenericObjectListener getObjectListener() { return listener; }
}

package com.BrasaLin.Windows.Echos;

import java.util.ArrayList;
import java.util.List;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * The tables the Echos wizards work on: the project's shot and receiver tables (the open session's,
 * or the tables given), and named surveys, each a shot and a receiver table that the reports and
 * imports write into, with the names (attributes) registered for each. The surveys are kept by
 * the data source.
 */
public class EchoDataSource
{
	/** a named survey: its shot and receiver tables and the names registered for each */
	static class Survey
	{
		final String name;
		final Table_Memory shots = new Table_Memory();
		final Table_Memory receivers = new Table_Memory();
		final ArrayList<String> shotNames = new ArrayList<String>();
		final ArrayList<String> receiverNames = new ArrayList<String>();

		Survey(String name)
		{
			this.name = name;
			shots.setName(name);
			receivers.setName(name);
		}
	}

	private final Table_Abstract shotTable;
	private final Table_Abstract recTable;
	final ArrayList<Survey> surveys = new ArrayList<Survey>();

	/** over the shot and receiver tables of the open session */
	public EchoDataSource()
	{
		this(null, null);
	}

	/** over the shot and receiver tables given */
	public EchoDataSource(Table_Abstract shots, Table_Abstract receivers)
	{
		shotTable = shots;
		recTable = receivers;
	}

	public Table_Abstract getShotTable()
	{
		return shotTable != null ? shotTable : RefractionSession.getInstance().getShotTable();
	}

	public Table_Abstract getRecTable()
	{
		return recTable != null ? recTable : RefractionSession.getInstance().getRecTable();
	}

	/** @return the index of the named survey; -1 when there is none */
	public int findSurvey(String name)
	{
		for (int i = 0; i < surveys.size(); i++)
			if (surveys.get(i).name.equals(name == null ? "" : name)) return i;
		return -1;
	}

	/** @return the index of the new survey (of the one of that name when there is one) */
	public int createSurvey(String name)
	{
		int i = findSurvey(name);
		if (i >= 0) return i;
		surveys.add(new Survey(name == null ? "" : name));
		return surveys.size() - 1;
	}

	/** @return the index of the named survey a report writes into, made when missing */
	public int getRecordIndex(String name)
	{
		return createSurvey(name);
	}

	/** @return the survey's shot table; null when there is no such survey */
	public Table_Abstract getShotSurveyTable(int index)
	{
		return index >= 0 && index < surveys.size() ? surveys.get(index).shots : null;
	}

	/** @return the survey's receiver table; null when there is no such survey */
	public Table_Abstract getRecSurveyTable(int index)
	{
		return index >= 0 && index < surveys.size() ? surveys.get(index).receivers : null;
	}

	public Table_Abstract getShotRecords(int index) { return getShotSurveyTable(index); }
	public Table_Abstract getRecRecords(int index) { return getRecSurveyTable(index); }

	/**
	 * Registers names for a table of the named survey; a name registered before is not added twice.
	 * @throws Exception when the survey has no such table
	 */
	public void addAttributes(Table_Abstract table, String name, List<String> names) throws Exception
	{
		List<String> registered = registeredNames(table, name);
		for (String n : names)
			if (!registered.contains(n)) registered.add(n);
	}

	/** @return the names registered for a table of the named survey */
	public List<String> getAttributes(Table_Abstract table, String name) throws Exception
	{
		return new ArrayList<String>(registeredNames(table, name));
	}

	private List<String> registeredNames(Table_Abstract table, String name) throws Exception
	{
		int i = findSurvey(name);
		if (i >= 0 && surveys.get(i).shots == table) return surveys.get(i).shotNames;
		if (i >= 0 && surveys.get(i).receivers == table) return surveys.get(i).receiverNames;
		throw new Exception("no table of survey " + name + " to register names for");
	}
}

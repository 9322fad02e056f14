package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

/**
 * What a table import takes from a shot or receiver table: the stations (records, by number) and
 * the columns. No records means every station; no columns means every column.
 */
public class SeisTableInfo
{
	private final ArrayList<SeisTableRecord> records = new ArrayList<SeisTableRecord>();
	private final ArrayList<String> columns = new ArrayList<String>();

	/** the selection the shot page starts with: every station and column */
	public static SeisTableInfo getShotDefault() { return new SeisTableInfo(); }
	/** the selection the receiver page starts with: every station and column */
	public static SeisTableInfo getRecDefault() { return new SeisTableInfo(); }

	public List<SeisTableRecord> getRecords() { return records; }
	public void addRecord(String number) { records.add(new SeisTableRecord(number)); }

	public List<String> getColumns() { return columns; }
	public void addColumn(String name) { if (!columns.contains(name)) columns.add(name); }
}

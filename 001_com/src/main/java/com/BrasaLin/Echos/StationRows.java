package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;

/**
 * The rows of a station table (shots or receivers: the station number in the first column) as the
 * Echos reports and imports write them into a target table: a row per station and Echos line,
 * the station in the first column, the line value in the column {@link #LINE_COLUMN}, then the
 * columns carried over. Columns the station table does not have are left out.
 */
final class StationRows
{
	/** the target column holding the Echos line value of each row */
	static final String LINE_COLUMN = "ECHOS_LINE";

	final Table_Abstract source;
	final Table_Abstract target;
	final String line;
	final int lineColumn;
	final int[] sourceColumns;
	final int[] targetColumns;
	final HashMap<Integer, Integer> rowOfStation = new HashMap<Integer, Integer>();

	/**
	 * @param sourceNames the columns to carry; empty: every column after the first
	 * @param targetNames their names in the target; null: the same names
	 * @param job names the job in the messages
	 */
	StationRows(Table_Abstract source, Table_Abstract target, String line, List<String> sourceNames,
			List<String> targetNames, String job) throws Exception
	{
		if (source == null)
			throw new Exception(job + ": no station table");
		if (target == null)
			throw new Exception(job + ": no table to write into");
		if (source.column_count() == 0)
			throw new Exception(job + ": the station table has no columns");
		this.source = source;
		this.target = target;
		this.line = line == null ? "" : line;
		if (target.column_count() == 0)
			target.column_append(source.column_name(0), source.column_type(0));
		lineColumn = target.column_append(LINE_COLUMN, DataType.Text);

		ArrayList<Integer> from = new ArrayList<Integer>();
		ArrayList<Integer> to = new ArrayList<Integer>();
		if (sourceNames.isEmpty()) {
			for (int c = 1; c < source.column_count(); c++) {
				from.add(c);
				to.add(target.column_append(source.column_name(c), source.column_type(c)));
			}
		} else {
			for (int i = 0; i < sourceNames.size(); i++) {
				int c = source.column_indexOfColumn(sourceNames.get(i));
				if (c < 0) continue;
				String name = targetNames == null ? sourceNames.get(i) : targetNames.get(i);
				from.add(c);
				to.add(target.column_append(name, source.column_type(c)));
			}
		}
		sourceColumns = from.stream().mapToInt(Integer::intValue).toArray();
		targetColumns = to.stream().mapToInt(Integer::intValue).toArray();
		indexLine();
	}

	/** the names of a response's attributes */
	static List<String> names(EchoResponse response)
	{
		ArrayList<String> names = new ArrayList<String>();
		if (response != null)
			for (ResponseAttribute a : response.getAttributes()) names.add(a.getName());
		return names;
	}

	int station(int sourceRow) { return source.getInt(sourceRow, 0); }

	/** the target row of the station on this line; -1 when there is none */
	int find(int station)
	{
		Integer row = rowOfStation.get(station);
		return row == null ? -1 : row;
	}

	/** a new target row for the station on this line */
	int append(int station)
	{
		int row = target.row_increment();
		target.putInt(row, 0, station);
		target.putString(row, lineColumn, line);
		rowOfStation.put(station, row);
		return row;
	}

	/** copies the carried columns of a station row; true when a value changed */
	boolean copy(int sourceRow, int targetRow)
	{
		boolean changed = false;
		for (int i = 0; i < sourceColumns.length; i++) {
			int s = sourceColumns[i];
			int t = targetColumns[i];
			if (source.column_type(s) == DataType.Text || target.column_type(t) == DataType.Text) {
				String value = source.getString(sourceRow, s);
				changed |= !value.equals(target.getString(targetRow, t));
				target.putString(targetRow, t, value);
			} else if (source.column_type(s) == DataType.Long || target.column_type(t) == DataType.Long) {
				long value = source.getLong(sourceRow, s);
				changed |= value != target.getLong(targetRow, t);
				target.putLong(targetRow, t, value);
			} else {
				double before = target.getDouble(targetRow, t);
				target.putDouble(targetRow, t, source.getDouble(sourceRow, s));
				changed |= Double.compare(before, target.getDouble(targetRow, t)) != 0;
			}
		}
		return changed;
	}

	/** the target rows of this line */
	int lineRowCount() { return rowOfStation.size(); }

	/** removes the rows of this line from the target */
	void removeLine()
	{
		int columns = target.column_count();
		ArrayList<Object[]> kept = new ArrayList<Object[]>();
		for (int r = 0; r < target.row_count(); r++) {
			if (line.equals(target.getString(r, lineColumn))) continue;
			Object[] values = new Object[columns];
			for (int c = 0; c < columns; c++) {
				DataType type = target.column_type(c);
				if (type == DataType.Text) values[c] = target.getString(r, c);
				else if (type == DataType.Long) values[c] = target.getLong(r, c);
				else values[c] = target.getDouble(r, c);
			}
			kept.add(values);
		}
		target.row_clear(false);
		for (Object[] values : kept) {
			int r = target.row_increment();
			for (int c = 0; c < columns; c++) {
				if (values[c] instanceof String) target.putString(r, c, (String) values[c]);
				else if (values[c] instanceof Long) target.putLong(r, c, (Long) values[c]);
				else target.putDouble(r, c, (Double) values[c]);
			}
		}
		indexLine();
	}

	private void indexLine()
	{
		rowOfStation.clear();
		for (int r = 0; r < target.row_count(); r++)
			if (line.equals(target.getString(r, lineColumn))) rowOfStation.put(target.getInt(r, 0), r);
	}
}

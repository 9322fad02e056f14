package com.BrasaLin.Data.TraceTable;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Database.ColumnMappingDialog;
import com.BrasaLin.Windows.Refraction.Database.TraceColumnMappingDialog;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Exports the trace table as one binary file per mapping row into a folder.
 * A row names where its values come from (kind): the shot table or the
 * receiver table of the project (kind is that table's name; the value of a
 * trace is its station's, found by the trace's id column named like the
 * table's first column), else the trace table; the source is the column. The
 * file, named after the source (a number added when two rows share it), holds
 * one value per trace in trace order, in the row's data type, big-endian,
 * each in length bytes (zero-padded; the type's own size when length is
 * smaller). A row whose column is missing writes no file.
 */
public class TraceTableExporter
{
	public static final String FILE_SUFFIX = ".bin";

	/** one row of the mapping */
	public static class Mapping
	{
		public final String kind;
		public final String source;
		public final int length;
		public final DataType type;

		public Mapping(String kind, String source, int length, DataType type)
		{
			this.kind = kind == null ? "" : kind;
			this.source = source == null ? "" : source;
			this.length = length;
			this.type = type == null ? DataType.Float : type;
		}
	}

	protected final String folder;
	protected final ArrayList<Mapping> mappings = new ArrayList<Mapping>();

	/**
	 * @param folder the folder the files go to
	 * @param entries the rows: TraceColumnMappingDialog.ColumnEntry or ColumnMappingDialog.ColumnDefinition
	 */
	public TraceTableExporter(String folder, ArrayList<?> entries)
	{
		this.folder = folder;
		for (Object entry : entries) {
			if (entry instanceof TraceColumnMappingDialog.ColumnEntry) {
				TraceColumnMappingDialog.ColumnEntry e = (TraceColumnMappingDialog.ColumnEntry) entry;
				mappings.add(new Mapping(e.fieldName, e.valueName, e.length, e.dataType));
			}
			else if (entry instanceof ColumnMappingDialog.ColumnDefinition) {
				ColumnMappingDialog.ColumnDefinition d = (ColumnMappingDialog.ColumnDefinition) entry;
				mappings.add(new Mapping(d.columnName, d.sourceName, d.length, d.dataType));
			}
			else if (entry instanceof Mapping) {
				mappings.add((Mapping) entry);
			}
		}
	}

	public ArrayList<Mapping> getMappings() { return mappings; }

	/** the size in bytes of a value of the type in a file */
	public static int sizeOf(DataType type)
	{
		switch (type) {
			case Bool: return 1;
			case Short: return 2;
			case Long:
			case Double: return 8;
			default: return 4;
		}
	}

	/**
	 * Writes the files; the monitor hears of each file and of the part done.
	 * @return the paths of the files written
	 */
	public ArrayList<String> export(ITraceTable traces, ITraceTableScannerMonitor monitor) throws Exception
	{
		ArrayList<String> written = new ArrayList<String>();
		if (traces == null) throw new Exception("no trace table");
		RefractionSession session = RefractionSession.getInstance();
		HashSet<String> names = new HashSet<String>();
		long rows = traces.rowCount();
		for (int m = 0; m < mappings.size(); m++) {
			Mapping mapping = mappings.get(m);
			Source source = resolve(mapping, traces, session);
			if (source == null) {
				if (monitor != null) monitor.setMessage("no column " + mapping.source);
				continue;
			}
			String base = mapping.source.isEmpty() ? "column" : mapping.source;
			String name = base;
			for (int n = 2; names.contains(name.toLowerCase()); n++) name = base + "_" + n;
			names.add(name.toLowerCase());
			File file = new File(folder, name + FILE_SUFFIX);
			if (monitor != null) monitor.setMessage(file.getPath());

			int size = sizeOf(mapping.type);
			int width = Math.max(size, mapping.length);
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
				for (long row = 0; row < rows; row++) {
					double value = source.valueAt(traces, row);
					switch (mapping.type) {
						case Bool: out.writeByte(value != 0.0 ? 1 : 0); break;
						case Short: out.writeShort((short) Math.round(value)); break;
						case Int: out.writeInt((int) Math.round(value)); break;
						case Long: out.writeLong(Math.round(value)); break;
						case Double: out.writeDouble(value); break;
						default: out.writeFloat((float) value); break;
					}
					for (int pad = size; pad < width; pad++) out.writeByte(0);
					if (monitor != null && row % 100000 == 0) monitor.setPercentDone(100.0 * (m + (double) row / Math.max(1L, rows)) / mappings.size());
				}
			}
			written.add(file.getPath());
		}
		if (monitor != null) monitor.setPercentDone(100.0);
		return written;
	}

	/** where a mapping row's values come from; null when its column is missing */
	protected Source resolve(Mapping mapping, ITraceTable traces, RefractionSession session)
	{
		try {
			Table_Abstract shots = session.shotTable();
			Table_Abstract receivers = session.receiverTable();
			if (mapping.kind.equalsIgnoreCase(shots.name())) return stationSource(mapping, traces, shots, session.getShotIndex());
			if (mapping.kind.equalsIgnoreCase(receivers.name())) return stationSource(mapping, traces, receivers, session.getReceiverIndex());
			int column = traces.column_indexOfColumn(mapping.source);
			return column < 0 ? null : new Source(column, -1, null, null);
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected Source stationSource(Mapping mapping, ITraceTable traces, Table_Abstract table, HashMap_Integer index)
	{
		int column = table.column_indexOfColumn(mapping.source);
		int id = table.column_count() > 0 ? traces.column_indexOfColumn(table.column_name(0)) : -1;
		if (column < 0 || id < 0) return null;
		return new Source(column, id, table, index);
	}

	/** a column of the trace table, or of a station table reached by the trace's id (0 for an unknown station) */
	protected static class Source
	{
		final int column;
		final int idColumn;
		final Table_Abstract table;
		final HashMap_Integer index;

		Source(int column, int idColumn, Table_Abstract table, HashMap_Integer index)
		{
			this.column = column;
			this.idColumn = idColumn;
			this.table = table;
			this.index = index;
		}

		double valueAt(ITraceTable traces, long row)
		{
			if (table == null) return traces.getDouble(row, column);
			int id = traces.getInt(row, idColumn);
			if (!index.containsKey(id)) return 0.0;
			return table.getDouble(index.get(id), column);
		}
	}
}

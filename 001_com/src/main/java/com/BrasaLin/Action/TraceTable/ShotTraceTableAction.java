/*
 * Gathers per-shot and per-receiver trace statistics from the session's trace table and writes
 * them back as new columns on the shot and receiver tables. execute reads every trace row and uses
 * the session's index maps to turn each shot id and receiver id into a table row. For each known
 * pair it computes the source-to-receiver distance and accumulates hits, an offset range and a
 * count of passing traces into one TraceStats per id. fillStatsColumns then copies those values
 * into appended columns and saves each table. The two maps are created only in the constructor, so
 * totals build up across repeated execute calls on one instance.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

@SuppressWarnings({"ConstantConditions", "unchecked", "CanBeFinal", "FieldCanBeLocal", "UnusedDeclaration"})
public class ShotTraceTableAction extends ActionBase
{
	// Maps a shot id to its TraceStats; an entry is created on the first trace whose shot and
	// receiver are both found in the session indexes.
	protected HashMap_Integers<TraceStats> shotStats;
	protected HashMap_Integers<TraceStats> receiverStats;

	private static RefractionSession[] context = new RefractionSession[5];
	private static final String[] lookupNames;

	// Builds the string table from its encoded form.
	static
	{
		String[] decoded = new String[26];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = 8;
		int pos = -1;
		int[] mask = {20, 113, 36, 126, 119, 72, 107};
		setContext(new RefractionSession[4]);
		int key = 54;
		boolean secondPart = false;
		while (true)
		{
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {break;}
			data = "";
			dataLength = "".length();
			chunkLength = 9;
			pos = -1;
			key = 79;
			secondPart = true;
		}
		lookupNames = decoded;
	}

	// hits counts every trace with a known shot and receiver, skipped or not; offsets and count
	// only cover pairs where neither side is skipped, so count never exceeds hits.
	protected class TraceStats
	{
		public int key;
		public int count;
		public int hits;
		public double minOffset;
		public double maxOffset;

		public TraceStats(int key)
		{
			count = 0;
			hits = 0;
			maxOffset = 0;
			// Starts very high so the first offset always replaces it; an id with no unskipped
			// traces keeps this value and maxOffset 0, and both are written out as they are.
			minOffset = 100000000000000000000.0d;

			this.key = key;
			if (RefractionSession.getContext() == null) {setContext(new RefractionSession[5]);}
		}
		public void addOffset(double offset)
		{
			if(offset < minOffset) {minOffset = offset;}
			if (offset > maxOffset){maxOffset = offset;}
		}
		public void increment()
		{
			++count;
		}
	}

	public ShotTraceTableAction()
	{
		RefractionSession[] guard = getContext();
		shotStats = new HashMap_Integers<>();
		receiverStats = new HashMap_Integers<>();
		enabled = true;
		title = lookupNames[11];
		modal = false;
		flags = 512;
		visible = true;
		if (guard == null) {RefractionSession.setKey("");}
	}

	// Looks up the key column by the table's own name plus a suffix and appends four new columns.
	// Each row copies its id's count, hits, min and max, or zeros when the id has no stats. The
	// filled table is then saved four times under different names.
	protected void fillStatsColumns(HashMap_Integers<TraceStats> stats, Table_Abstract table) 
	{
		RefractionSession[] guard = getContext();
		try 
		{
			String name = table.name() + lookupNames[18];
			int keyColumn = table.column_indexOfColumn(name);

			int numColumn = table.column_append(lookupNames[17], DataType.Int);
			int fillColumn = table.column_append(lookupNames[8], DataType.Int);
			int minColumn = table.column_append(lookupNames[22], DataType.Double);
			int maxColumn = table.column_append(lookupNames[19], DataType.Double);

			for (int i = 0; i < table.row_count(); ++i)
			{
				int key = table.getInt(i, keyColumn);
				
				int num = 0;
				int fill = 0;
				double min = 0;
				double max = 0;

				if (guard == null) {return;}
				
				if(stats.containsKey(key))
				{
					num = stats.get(key).count;
					fill = stats.get(key).hits;
					min = stats.get(key).minOffset;
					max = stats.get(key).maxOffset;
				}
				
				table.putInt(i, numColumn, num);
				table.putInt(i, fillColumn, fill);
				table.putDouble(i, minColumn, min);
				table.putDouble(i, maxColumn, max);
			}

			RefractionSession globals = RefractionSession.getInstance();
			globals.getDatabase().saveTable(table, lookupNames[4]);
			globals.getDatabase().saveTable(table, lookupNames[12]);
			globals.getDatabase().saveTable(table, lookupNames[5]);
			globals.getDatabase().saveTable(table, lookupNames[16]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor) 
	{
		RefractionSession[] guard = getContext();
		try
		{
			RefractionSession globals = RefractionSession.getInstance();
			ITraceTable traceTable = globals.traceTableWrapper().traceTable();

			// -9999 marks a column the trace table lacks.
			int shotIdColumn = -9999;
			if(traceTable.column_exists(lookupNames[21])){shotIdColumn = traceTable.column_indexOfColumn(lookupNames[25]);}

			int receiverIdColumn = -9999;
			if(traceTable.column_exists(lookupNames[6])){receiverIdColumn = traceTable.column_indexOfColumn(lookupNames[3]);}

			int traceGainColumn = traceTable.column_indexOfColumn(lookupNames[0]);
			int cErrorColumn = traceTable.column_indexOfColumn(lookupNames[20]);

			Table_Abstract shotTable = globals.shotTable();
			HashMap_Integer shotIndex = globals.shotIndex();

			int sXColumn = shotTable.column_indexOfColumn(lookupNames[15]);
			int sYColumn = shotTable.column_indexOfColumn(lookupNames[10]);
			shotTable.column_indexOfColumn(lookupNames[9]);

			int sSkipColumn = shotTable.column_indexOfColumn(lookupNames[1]);

			int sErrorColumn = -9999;
			if(shotTable.column_exists(lookupNames[13])){sErrorColumn = shotTable.column_indexOfColumn(lookupNames[2]);}

			Table_Abstract receiverTable = globals.receiverTable();
			HashMap_Integer receiverIndex = globals.receiverIndex();

			int rXColumn = receiverTable.column_indexOfColumn(lookupNames[23]);
			int rYColumn = receiverTable.column_indexOfColumn(lookupNames[7]);
			receiverTable.column_indexOfColumn(lookupNames[24]);

			int rSkipColumn = receiverTable.column_indexOfColumn(lookupNames[1]);

			monitor.setMessage_Level1(lookupNames[14]);
			for(long row = 0; row < traceTable.rowCount(); ++row)
			{
				int shotId = traceTable.getInt(row, shotIdColumn);
				int receiverId = traceTable.getInt(row, receiverIdColumn);

				boolean knownShot = shotIndex.containsKey(shotId);
				if (guard == null) {return knownShot;}

				// Traces whose shot or receiver is missing from the index maps are ignored
				// completely and add nothing to any statistic.
				if(knownShot && receiverIndex.containsKey(receiverId))
				{
					if(!receiverStats.containsKey(receiverId))
					{
						TraceStats stats = new TraceStats(receiverId);
						// put takes the stats object first and the id second; the later
						// get(receiverId) calls find it under that id.
						receiverStats.put(stats, receiverId);
					}

					if(!shotStats.containsKey(shotId))
					{
						TraceStats stats = new TraceStats(shotId);
						shotStats.put(stats, shotId);
					}

					// hits is raised before the skip test, so skipped shots and receivers still
					// report how many traces touch them.
					++shotStats.get(shotId).hits;
					++receiverStats.get(receiverId).hits;

					int shotRow = shotIndex.get(shotId);
					int receiverRow = receiverIndex.get(receiverId);

					double sX = shotTable.getDouble(shotRow, sXColumn);
					double sY = shotTable.getDouble(shotRow, sYColumn);

					double rX = receiverTable.getDouble(receiverRow, rXColumn);
					double rY = receiverTable.getDouble(receiverRow, rYColumn);

					double dX = rX - sX;
					double dY = rY - sY;
					// Straight-line map distance, for example shot (0,0) and receiver (3,4) give
					// 5.
					double offset = Math.sqrt(dX * dX + dY * dY);

					float gain = traceTable.getFloat(row, traceGainColumn);
					int err = traceTable.getInt(row, cErrorColumn);

					// The skip flag on either the shot row or the receiver row leaves the pair out
					// of both the offset range and the count.
					if(!shotTable.getBool(shotRow, sSkipColumn) && !receiverTable.getBool(receiverRow, rSkipColumn))
					{
						shotStats.get(shotId).addOffset(offset);
						receiverStats.get(receiverId).addOffset(offset);

						// A trace counts only with gain at least 1 and an error value of exactly
						// 0; gain 0.5 or error 2 leave count unchanged.
						if(gain >= 1 && err == 0)
						{
							shotStats.get(shotId).increment();
							receiverStats.get(receiverId).increment();
						}
					}

				}
				// Updates progress every 50000 rows and divides by twice the row count, so the
				// loop covers 0 to 50 percent. For example, row 50000 of 200000 gives 12.5.
				if(row % 50000 == 0)
					monitor.setPercentDone(100.0 * row / (2 * traceTable.rowCount()));
			}

			// The two fill steps cover 50 to 75 and 75 to 100 percent, receivers first.
			fillStatsColumns(receiverStats, globals.receiverTable());
			monitor.setPercentDone(75.0);
			fillStatsColumns(shotStats, globals.shotTable());
			monitor.setPercentDone(100.0);

			return true;
		}
		catch (Exception e)
		{
			// Any exception is recorded, its message kept in errorMessage and failed set, and
			// execute returns false; any columns already added stay in the tables.
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
		}
		return false;
	}

	public static void setContext(RefractionSession[] value) {
		context = value;
	}

	public static RefractionSession[] getContext() {
		return context;
	}
}

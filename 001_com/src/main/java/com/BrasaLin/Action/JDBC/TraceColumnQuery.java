package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

public class TraceColumnQuery extends ActionBase {
	private static RefractionSession[] contexts = null;
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[11];
		// two packed runs of length-prefixed, XOR-encoded strings
		int count = unpack(decoded, 0, "", '\u0005', 69);
		unpack(decoded, count, "", '\u0005', 92);
		STRINGS = decoded;
	}

	public TraceColumnQuery() {
		super();
		enabled = true;
		title = STRINGS[2];
		modal = false;
		flags = 512;
		if (RefractionSession.current() == null) {
			setContexts(new RefractionSession[3]);
		}
	}

	private static int unpack(String[] target, int count, String packed, char firstLength, int key) {
		int length = firstLength;
		int pos = -1;
		while (true) {
			pos++;
			if (pos + length > packed.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length())
				return count;
			length = packed.charAt(pos);
		}
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0:
				return 56;
			case 1:
				return 110;
			case 2:
				return 7;
			case 3:
				return 2;
			case 4:
				return 15;
			case 5:
				return 111;
			default:
				return 90;
		}
	}

	public static void setContexts(RefractionSession[] refractionSessions) {
		contexts = refractionSessions;
	}

	public static RefractionSession[] getContexts() {
		return contexts;
	}
	@Override
	protected void prepare() {
		// None
	}
	@Override
	public boolean execute(IProgressMonitor monitor) {
		RefractionSession[] sessions = getContexts();
		try {
			// script
			String script = parameters.string_get(STRINGS[4], "");

			// column
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(script, '=');
			if (tokens.size() < 2)
				return false;
			String columnName = Tools_Strings.removeSpace(tokens.get(0));
			System.out.println(STRINGS[1] + columnName);

			// query it
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable table = session.getTraceData().traceTable();

			// validate column
			if (!table.column_exists(columnName)) {
				System.out.println(STRINGS[10] + columnName);
				return false;
			}

			monitor.setMessage_Level1(STRINGS[5]);
			Table_Abstract tempTable = new Table_Memory();
			tempTable.setName(STRINGS[0]);

			// write all the rows to the in memory database with indexing
			long row = 0;
			int batchSize = 5000;

			// script statements
			script = STRINGS[3] + script;
			String query = STRINGS[7] + columnName + STRINGS[8];

			while (row < table.rowCount()) {

				// registered session contexts report the cancel state directly
				if (sessions != null) {
					return cancelled;
				}
				if (cancelled) {
					return true;
				}

				// progress notification
				double doubleRow = row;
				double p = (100 * doubleRow) / (table.rowCount());
				monitor.setPercentDone(p);

				tempTable.row_clear(false);
				table.populateTable(tempTable, row, batchSize);

				// create the database connection
				DatabaseConnection dbconnection = JdbcHelper.openDefaultDatabase(true, STRINGS[6]);

				dbconnection.createTable(tempTable);
				dbconnection.createIndex(tempTable, 0);

				dbconnection.executeScript(script);
				Table_Abstract resultTable = dbconnection.query(STRINGS[9], query, batchSize + (batchSize / 5));

				// get the type of column
				int columnIndex = table.column_indexOfColumn(columnName);
				DataType columnType = table.column_type(columnIndex);

				// get values
				int resultColumnIndex = resultTable.column_indexOfColumn(columnName);
				int resultRowCount = resultTable.row_count();

				for (int i = 0; i < resultRowCount; i++) {
					if (columnType == DataType.Float) {
						float f = resultTable.getFloat(i, resultColumnIndex);
						table.putFloat(i + row, columnIndex, f);
					} else {
						int intValue = resultTable.getInt(i, resultColumnIndex);
						table.putInt(i + row, columnIndex, intValue);
					}
				}

				// clean up
				dbconnection.dropTable(STRINGS[9]);
				dbconnection.close();
				dbconnection = null;

				System.gc();
				System.gc();
				System.gc();

				row = row + batchSize;
			}

			// all done
			return true;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
	}

}

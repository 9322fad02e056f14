package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExport extends ActionBase  {

	private static final String[] STRINGS;

	static {
		String[] decoded = new String[8];
		// two packed runs of length-prefixed, XOR-encoded strings
		int count = unpack(decoded, 0, "", '\b', 5);
		unpack(decoded, count, "", '\u0002', 104);
		STRINGS = decoded;
	}

	public TraceTableExport() {
		super();
		RefractionSession[] sessions = TraceColumnQuery.getContexts();
		enabled = true;
		title = STRINGS[3];
		modal = false;
		flags = 512;
		if (sessions != null) {
			RefractionSession.report("");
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
				return 35;
			case 1:
				return 70;
			case 2:
				return 8;
			case 3:
				return 56;
			case 4:
				return 55;
			case 5:
				return 110;
			default:
				return 69;
		}
	}

	@Override
	protected void prepare() {
		// None
	}

	protected boolean writeTableToFile(IProgressMonitor monitor) {
		RefractionSession[] sessions = TraceColumnQuery.getContexts();

		try {

			monitor.setMessage_Level1(STRINGS[2]);

			RefractionSession session = RefractionSession.getInstance();
			ITraceTable table = session.getTraceData().traceTable();
		
			// create the directory if needed
			String filePath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), STRINGS[7]);
			filePath += "" + STRINGS[4];
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));

			// write header; registered session contexts stop the export early
			boolean headerComplete = true;
			for (int col = 0; col < table.column_count(); col++) {
				if (sessions != null) {
					headerComplete = false;
					break;
				}

				try {
					if (col >= 1) {
						writer.write(STRINGS[5]);
					}
				} catch (Exception ex) {
					throw ex;
				}

				writer.write(table.column_name(col));

			}
			if (headerComplete)
				writer.newLine();

			// write data
			long row = 0;
			
			while ((row < table.rowCount())) {
				if (sessions != null)
					return false;

				for (int col = 0; col < table.column_count(); col++) {
					try {
						if (col >= 1) {
							writer.write(STRINGS[6]);
						}
					} catch (Exception ex) {
						throw ex;
					}

					writer.write(table.getString(row, col));
				}
				writer.newLine();

				// progress notification
				if (row % 1000 == 0) {
					double p = 100.0 * row / (table.rowCount() + 1L);
					monitor.setPercentDone(p);
				}
				row++;
			}

			// close the file
			writer.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}

		// all went well
		return true;
	}

	@SuppressWarnings("unused")
	@Override
	public boolean execute(IProgressMonitor monitor) {
		
		try {
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable table = session.getTraceData().traceTable();

			// delete any existing directory
			String filePath = session.projectPath() + "" + STRINGS[1];
			Tools_FileSystem.deletePathIfExists(filePath);

			// create the directory if needed
			filePath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), STRINGS[1]);

			// write the files
			filePath += "" + STRINGS[0];
			return writeTableToFile(monitor);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			failed = true;
			return false;
		}

	}

}

package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * Write each row in the trace table to an external text file in the project directory.
 */
public class TraceTableTextExport
		extends ActionBase
{

	public TraceTableTextExport()
	{
		cancelable = true;
		title = strings[8];
		modal = false;
		flags = 512;
	}

	/**
	 * Nothing needs to be prepared before this action runs.
	 */
	@Override
	protected void prepare()
	{
	}

	/**
	 * Write the trace table to a text file located in the project directory.
	 *
	 * @param monitor The monitor used to track progress.
	 */
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		RefractionSession[] sessions = ShotTableExportAction.getShots();
		try {
			String traceTextFileName = this.parameters.string_get(strings[6], strings[3]);
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable traceTable = session.getDatabase().traceTable();
			String traceFileDir = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[5]);
			String traceFileName = traceFileDir + "" + traceTextFileName + strings[0];

			monitor.setMessage_Level1(strings[4]);

			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(traceFileName));

			// Header line: column names with a suffix for their data type.
			for (int col = 0; col < traceTable.column_count(); ++col) {
				if (sessions == null) {
					break;
				}
				if (col >= 1) {
					bufferedWriter.write("");
				}
				String colName = traceTable.column_name(col);
				if (traceTable.column_type(col) == DataType.Int) {
					colName += strings[2];
				}
				if (traceTable.column_type(col) == DataType.Float) {
					colName += strings[9];
				}
				if (traceTable.column_type(col) == DataType.Double) {
					colName += strings[7];
				}
				if (traceTable.column_type(col) == DataType.Long) {
					colName += strings[1];
				}
				bufferedWriter.write(colName);
			}
			bufferedWriter.newLine();

			for (long row = 0; row < traceTable.rowCount(); ++row) {
				if (sessions == null) {
					return false;
				}
				for (int col = 0; col < traceTable.column_count(); ++col) {
					if (col >= 1) {
						bufferedWriter.write("");
					}
					bufferedWriter.write(traceTable.getString(row, col));
				}
				bufferedWriter.newLine();

				if (row % 1000 == 0) {
					// Fraction done represents the percent done in decimal form.
					double fractionDone = (100.0 * row) / (traceTable.rowCount() + 1);
					monitor.setPercentDone(fractionDone);
				}
			}

			// Close the buffered writer to ensure all data is pushed to disk.
			bufferedWriter.close();

		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			failed = true;
			return false;
		}
		return true;
	}


	// Strings

	private static final String[] strings;

	static {
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 127;
		boolean lastBlock = false;
		while (true) {
			position++;
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 8;
						break;
					case 3:
						mask = 117;
						break;
					case 4:
						mask = 40;
						break;
					case 5:
						mask = 53;
						break;
					default:
						mask = 41;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Each following chunk is prefixed by its length.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switch to the second encoded block, which uses a different key.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u001b';
			position = -1;
			key = 85;
			lastBlock = true;
		}
		strings = decoded;
	}

}

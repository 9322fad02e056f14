/*
 * Imports a comma-separated text file from a project subdirectory into a fresh on-disk trace
 * table, then has the session reload its traces. execute checks the file and reads the header
 * before it resets the session and recreates the table directory. It builds typed columns from the
 * header, then streams the remaining lines through an in-memory table that is flushed to the
 * TraceTable_Huge in blocks. Failures are recorded with ExceptionMonitor and reported through
 * errorMessage and failed rather than thrown.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CsvTraceImporter extends ActionBase
{

	private static final String[] strings;
	// decodes the encoded string table: each chunk holds length-prefixed segments XOR-ed with a key and a 7-entry mask
	static {
		String[] s = new String[19];
		int count = 0;
		String[] chunks = { "", "" };
		int[] firstLengths = { 15, 2 };
		int[] keys = { 44, 101 };
		for (int chunk = 0; chunk < chunks.length; chunk ++) {
			String data = chunks[chunk];
			int length = firstLengths[chunk];
			int pos = 0;
			while (true) {
				// When the remaining chunk data is shorter than the pending segment length, every
				// slot from count to the end of the array is set to the empty string and this
				// chunk stops.
				if (pos + length > data.length()) { java.util.Arrays.fill(s, count, s.length, ""); break; }
				char[] chars = data.substring(pos, pos + length).toCharArray();
				for (int y = 0; y < chars.length; y ++) {
					int mask = (y % 7 == 0 ? 96 : y % 7 == 1 ? 31 : 
						        y % 7 == 2 ? 121 : y % 7 == 3 ? 35 : 
						        y % 7 == 4 ? 103 : y % 7 == 5 ? 74 : 56);
					chars[y] = (char) (chars[y] ^ (keys[chunk] ^ mask));
				}
				s[count ++] = new String(chars).intern();
				pos += length;
				if (pos >= data.length())
					break;
				// After the first segment, each segment's length is the character just before it,
				// so pos steps past that character.
				length = data.charAt(pos);
				pos ++;
			}
		}
		strings = s;
	}

	public CsvTraceImporter()
	{
		super();
		this.enabled = true;
		this.title = strings[6];
		this.cancelable = false;
		this.flags = 512;
	}

	@Override
	protected void prepare() 
	{
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) 
	{
		try
		{
			// The path is the project subdirectory (created if missing), then the file name read
			// from the parameters, then a fixed suffix.
			String fileName = this.parameters.string_get(strings[15], strings[2]);
			RefractionSession session = RefractionSession.getInstance();
			
			// ensure the file exists
			String filePath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[7]) + "" + fileName + strings[10];
			if (!Tools_FileSystem.exists_file(filePath))
			{
				this.errorMessage = strings[16];
				return false;
			}

			// open the text file
			progressMonitor.setMessage_Level1(strings[0]);
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			String currentLine = reader.readLine(); // first line should be header

			// A file without a header line gets an error dialog before anything in the session is
			// reset or deleted.
			if (currentLine == null){
				reader.close();
				JOptionPane.showMessageDialog(null, strings[3], strings[13], JOptionPane.ERROR_MESSAGE);
				return false;
			}

			String tireImgDbPath = session.projectPath() + "" + strings[11];
			// The reset and the deletion of the old table path happen before any data row is
			// parsed, so a later failure leaves the old table already gone.
			session.reset();
			Tools_FileSystem.deletePathIfExists(tireImgDbPath);
			tireImgDbPath = Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), strings[14]);
			Table_Abstract tireImgTable = new Table_Memory();
			tireImgTable.setName(strings[8]);

			// parse the header and add columns to the table
			ArrayList<String> parts = com.SoldeBex.Tools.Tools_Strings.tokenizer_comma(currentLine, true);
			DataType [] colDataTypes = new DataType[parts.size()];
			int currentCol = 0;
			// Each header token becomes one column typed Float unless it ends with one of four
			// suffixes. The checks run in order and a later match overrides an earlier one, and a
			// matched name loses its last two characters.
			for (String part : parts){
				DataType type = DataType.Float;
				String name = part;
				if (part.endsWith(strings[17])){
					type = DataType.Double;
					name = part.substring(0, part.length() - 2);
				}
				if (part.endsWith(strings[5])){
					type = DataType.Float;
					name = part.substring(0, part.length() - 2);
				}
				if (part.endsWith(strings[12])){
					type = DataType.Int;
					name = part.substring(0, part.length() - 2);
				}
				if (part.endsWith(strings[4])){
					type = DataType.Long;
					name = part.substring(0, part.length() - 2);
				}
				
				tireImgTable.column_append(name, type);
				colDataTypes[currentCol ++] = type;
			}

			// create a HugeDataTable database
			TraceTable_Huge huge = new TraceTable_Huge(tireImgDbPath, strings[8], tireImgTable, 8);

			// parse all lines in the file
			int lineCount = 0;
			currentLine = reader.readLine();
			while (currentLine != null){
				parts = Tools_Strings.tokenizer_improved(currentLine, ',');
				// Each line adds one row whose tokens are stored as strings by position, with null
				// and empty tokens replaced by fixed placeholder strings.
				int row = tireImgTable.row_increment();
				for (int i = 0; i < parts.size(); i ++){
					String part = parts.get(i);
					if (part == null)
						tireImgTable.putString(row, i, strings[18]);
					else if (part.isEmpty())
						tireImgTable.putString(row, i, strings[1]);
					else
						tireImgTable.putString(row, i, part);
				}

				// refresh the currentLine
				currentLine = reader.readLine();

				// clear the tireImgTable to save memory
				if (tireImgTable.row_count() >= 1000){
					huge.appendTable(tireImgTable);
					tireImgTable.row_clear(false);
				}

				// progress update
				lineCount ++;
				if (lineCount % 10000 == 0)
					progressMonitor.setMessage_Level1(strings[9] + Integer.toString(lineCount));
			}
			// append final parts of file to the table
			if (tireImgTable.row_count() >= 1)
			{
				huge.appendTable(tireImgTable);
				tireImgTable.row_clear(false);
			}
			
			// finishedAppending follows the last appendTable, and the reload and broadcast come
			// after it, so listeners see the completed table.
			huge.finishedAppending(null);

			// close the text file
			reader.close();
			
			
			session.reloadTraces();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			this.errorMessage = ex.getMessage();
			this.failed = true;
			return false;
		}
	}
}

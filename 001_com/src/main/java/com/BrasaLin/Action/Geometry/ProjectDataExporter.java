/*
 * Exports the shot, receiver and trace data of every project folder under the statics project path
 * into column files, and builds a summary table with one row of row counts per project. execute
 * creates that summary table and walks the folder listing, calling exportProjectFolder for each
 * directory. exportProjectFolder picks or opens a database connection and calls
 * exportProjectTables. exportProjectTables exports the tables and then calls exportTraceTable,
 * which joins live traces with shot and receiver geometry. Each project's errors go to
 * ExceptionMonitor, so a failing project does not stop the loop.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ModelNameChecker;

import java.io.File;

public class ProjectDataExporter extends ActionBase
{
	/**
	 * Prefix for every output file; the project name and a file suffix are appended with no
	 * separator, so any separator must already end this value.
	 */
	public String exportPath = "";
	/**
	 * These prefixes can read strings because the static initializer fills it before any instance
	 * field initializer runs.
	 */
	protected String shotFilePrefix = strings[22];
	protected String recFilePrefix = strings[5];
	
	protected String traceFilePrefix = strings[42];
	protected String fileSuffix = strings[29];

	/**
	 * Summary table, one row per exported project; it stays null until execute runs, and then
	 * exportProjectTables records no counts.
	 */
	protected Table_Abstract resultTable;
	/**
	 * Column indices into resultTable, assigned by execute when it builds the table.
	 */
	protected int nameColumn;
	protected int shotRowsColumn;
	protected int recRowsColumn;
	protected int traceRowsColumn;
	protected int shotDetailColumn;
	protected int recDetailColumn;
	
	/**
	 * The session is reset with an empty name only when the string table has been set to null.
	 */
	public ProjectDataExporter()
	{
		title = strings[11];
		flags = 1024;
		if(getStringTable() == null)
			RefractionSession.reset("");
	}

	@Override
	protected void prepare()
	{
		
	}
	
	/**
	 * Exports two database tables after checking their model names, then handles five more tables
	 * the same way: open, record the row count, write a file if non-empty. It finishes with the
	 * trace export. Any exception skips the remaining steps and is reported, not rethrown.
	 */
	public void exportProjectTables(String path, String projectName, DatabaseConnection database, IProgressMonitor progressMonitor)
	{
		
		try
		{
			Table_Abstract shotTable = database.openTable(strings[28], strings[50], Pecos.B);
			Table_Abstract recTable = database.openTable(strings[46], strings[8], Pecos.B);
	
			// A negative sentinel: every putInt below is guarded by newRow_result >= 0, so counts
			// are only written when a summary row was actually added.
			int newRow_result = -9999;
			if(resultTable != null)
			{
				newRow_result = resultTable.row_increment();
				resultTable.putString(newRow_result, nameColumn, projectName);
			}
	
			String path2 = path + "";
			try {
				if(progressMonitor != null)
					progressMonitor.setMessage_Level2(strings[14]);
			} catch (Exception e) {
				throw e;
			}
	
			// Model names are checked on each table before that table is exported.
			ModelNameChecker.checkModelNames(recTable);
			database.exportTable(recTable, strings[54]);
	
			ModelNameChecker.checkModelNames(shotTable);
			database.exportTable(shotTable, strings[47]);
	
			//#SHOT FILE WRITE
			String pickShotTableName = shotFilePrefix + strings[36] + fileSuffix;
			// The row count is recorded even when it is zero, but the file is only written for a
			// non-empty table, so a zero in the summary means no file for that table.
			Table_Abstract exportShotTable = database.openTable(strings[18], pickShotTableName, Pecos.B);
			try {
				if(newRow_result >= 0)
					resultTable.putInt(newRow_result, shotRowsColumn, exportShotTable.row_count());
			} catch (Exception e) {
				throw e;
			}
			try {
				if(exportShotTable.row_count() > 0)
					exportShotTable.exportColumn(path2+projectName+strings[25]);
			} catch (Exception e) {
				throw e;
			}
	
			//#REC FILE WRITE
			pickShotTableName = recFilePrefix + strings[4];
			exportShotTable = database.openTable(strings[18], pickShotTableName, Pecos.B);
			try {
				if(newRow_result >= 0)
					resultTable.putInt(newRow_result, recRowsColumn, exportShotTable.row_count());
			} catch (Exception e) {
				throw e;
			}
			try {
				if(exportShotTable.row_count() > 0)
					exportShotTable.exportColumn(path2+projectName+strings[38]);
			} catch (Exception e) {
				throw e;
			}
	
			//#TRACE FILE WRITE
			pickShotTableName = traceFilePrefix + strings[58];	
			exportShotTable = database.openTable(strings[18], pickShotTableName, Pecos.B);
			try {
				if(newRow_result >= 0)
					resultTable.putInt(newRow_result, traceRowsColumn, exportShotTable.row_count());
			} catch (Exception e) {
				throw e;
			}
			try {
				if(exportShotTable.row_count() > 0)
					exportShotTable.exportColumn(path2+projectName+strings[53]);
			} catch (Exception e) {
				throw e;
			}
	
			//Shot Details
			pickShotTableName = shotFilePrefix + strings[44] + fileSuffix;
			// The two detail tables are opened with a different first argument than the three
			// tables before them.
			exportShotTable = database.openTable(strings[49], pickShotTableName, Pecos.B);
			try {		
				if(newRow_result >= 0)
					resultTable.putInt(newRow_result, shotDetailColumn, exportShotTable.row_count());
			} catch (Exception e) {
				throw e;
			}
			try {		
				if(exportShotTable.row_count() > 0)
					exportShotTable.exportColumn(path2+projectName+strings[2]);
			} catch (Exception e) {
				throw e;
			}
	
			//Rec Details
			pickShotTableName = recFilePrefix + strings[33];
			exportShotTable = database.openTable(strings[49], pickShotTableName, Pecos.B);
			try {
				if(newRow_result >= 0)
					resultTable.putInt(newRow_result, recDetailColumn, exportShotTable.row_count());
			} catch (Exception e) {
				throw e;
			}
			try {
				if(exportShotTable.row_count() > 0)
					exportShotTable.exportColumn(path2+projectName+strings[24]);
			} catch (Exception e) {
				throw e;
			}
	
			//#TRACE_ORDER FILE WRITE
			exportTraceTable(path2, projectName);
		}
		catch(Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Skips one reserved folder name. Otherwise it reports progress, then chooses a connection.
	 * The open project reuses the session's default connection; any other project opens its own
	 * database from its settings file.
	 */
	protected void exportProjectFolder(IProgressMonitor progressMonitor, String folderName) {
		String[] table = getStringTable();
		try 
		{			
			if(folderName.equalsIgnoreCase(strings[20]))
				return;

			progressMonitor.setMessage_Level1(strings[0] + folderName);

			progressMonitor.setMessage_Level2(strings[45]);

			System.out.println(strings[57] + folderName);

			DatabaseConnection database;
			String currentProjectName = RefractionSession.getInstance().getCurrentProjectName();
			// The comparison ignores case, and the shared connection is only reused while the
			// string table is non-null.
			if(folderName.equalsIgnoreCase(currentProjectName) &&
					table != null)
			{
				//The pecos project is the project to be exported.
				database = RefractionSession.getInstance().getDefaultConnection();
			}
			else
			{
				// Paths are built by plain concatenation: project root + folder + settings suffix,
				// and project root + folder + database subfolder + database name + database
				// suffix. The name comes from the settings with strings[56] as its default.
				String projectFolder = SharedApplicationData.staticsProjectPath();
				String p0 = projectFolder + "" + folderName;
				
				//The project is not the default one for this instance of Pecos.
				String settingsPath = p0 + "" + strings[21];
				ParameterTree params = new ParameterTree();
				params.read(settingsPath);
				
				String dbName = params.string_get(strings[34], strings[56]);
				String dbFolderPath = p0 + "" + strings[7];
				String dbPath = dbFolderPath + "" + dbName;
				String dbPath2 = dbPath + "" + strings[27];
				database = JdbcHelper.openDefaultDatabase(false, dbPath2);
			}

			exportProjectTables(exportPath, folderName, database, progressMonitor);
			// Only a connection opened in this method is closed; the session's default connection
			// is left open for the session.
			if (database != null && database != RefractionSession.getInstance().getDefaultConnection())
				database.close();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Builds an eight-column table of live traces with shot and receiver coordinates and writes it
	 * as one file. A project other than the current one gets its own session, which is closed in
	 * finally.
	 */
	protected void exportTraceTable(String path, String projectName) {
		// the project's own tables: the open project's, or those of the project opened on its own
		RefractionSession project = RefractionSession.getInstance();
		boolean ownSession = !projectName.equalsIgnoreCase(project.getCurrentProjectName());
		try {
			if (ownSession)
				project = new RefractionSession(projectName, true);
			Table_Memory exportTraceTable = new Table_Memory();
	
			int shotNumberColumn = exportTraceTable.column_append(strings[16], DataType.Int);
			int recNumberColumn = exportTraceTable.column_append(strings[3], DataType.Int);
			int isLiveColumn = exportTraceTable.column_append(strings[55], DataType.Bool);
			int traceNumberColumn = exportTraceTable.column_append(strings[1], DataType.Int);
			int xsColumn = exportTraceTable.column_append(strings[9], DataType.Double);
			int ysColumn = exportTraceTable.column_append(strings[31], DataType.Double);
			int xrColumn = exportTraceTable.column_append(strings[32], DataType.Double);
			int yrColumn = exportTraceTable.column_append(strings[43], DataType.Double);
	
			//#PREPARE SHOT GEOMETRY
			Table_Abstract shotGeometryTable = project.getShotTable();
			// createMapID maps an ID to its row, so the IDs read from each trace row can be
			// resolved to geometry rows without a search.
			HashMap_Integer idMap_shotGeometryTable = shotGeometryTable.createMapID();
			int shotID_shotRow = shotGeometryTable.column_indexOfColumn(strings[51]);
			int xs_shotRow = shotGeometryTable.column_indexOfColumn(strings[37]);
			int ys_shotRow = shotGeometryTable.column_indexOfColumn(strings[41]);
	
			//#PREPARE REC GEOMETRY
			Table_Abstract recGeometryTable = project.getRecTable();
			HashMap_Integer idMap_recGeometryTable = recGeometryTable.createMapID();
			int recID_recGeometryTable = recGeometryTable.column_indexOfColumn(strings[19]);
			int xr_recGeometryTable = recGeometryTable.column_indexOfColumn(strings[26]);
	
			//#PREPARE TRACE ORDER TABLE
			ITraceTable traceOrderTable = project.getTraceTable();
			int shotID_table = traceOrderTable.column_indexOfColumn(strings[48]);
			int recID_table = traceOrderTable.column_indexOfColumn(strings[17]);
	
			int recNumberColumn_table = traceOrderTable.column_indexOfColumn(strings[13]);
			int isLiveColumn_table = traceOrderTable.column_indexOfColumn(strings[40]);
			int traceNumberColumn_table = traceOrderTable.column_indexOfColumn(strings[23]);
	
			long rowIndex_traceOrderFile = 0;
			// rec_row counts exported rows, separately from the source row index. For example,
			// with five trace rows of which rows 1 and 3 are not live, rec_row takes the values 0,
			// 1 and 2 while the source index runs to 5.
			int rec_row = 0;
			while(rowIndex_traceOrderFile < traceOrderTable.rowCount())
			{
	
				try {				
					//Make sure the trace is live.
					if(traceOrderTable.getInt(rowIndex_traceOrderFile, isLiveColumn_table) != 1)
					{
						rowIndex_traceOrderFile++;
						continue;
					}
				} catch (Exception e) {
					throw e;
				}
	
				// The row is appended before the puts, because rec_row names that new row. The
				// table starts empty and gains one row per live trace.
				exportTraceTable.row_increment();
	
				int shotID = traceOrderTable.getInt(rowIndex_traceOrderFile, shotID_table);
				int recID = traceOrderTable.getInt(rowIndex_traceOrderFile, recID_table);
	
				int recNumber = traceOrderTable.getInt(rowIndex_traceOrderFile, recNumberColumn_table);
	
				int traceNumber = traceOrderTable.getInt(rowIndex_traceOrderFile, traceNumberColumn_table);
	
				//#GET SHOT DATA			
				int shotRow = idMap_shotGeometryTable.get(shotID);
				int shotNumber = shotGeometryTable.getInt(shotRow, shotID_shotRow);
				double shot_xs = shotGeometryTable.getDouble(shotRow, xs_shotRow);
				double shot_ys = shotGeometryTable.getDouble(shotRow, ys_shotRow);
	
				//#GET REC DATA			
				int recRow = idMap_recGeometryTable.get(recID);
				double rec_xr = recGeometryTable.getDouble(recRow, recID_recGeometryTable);
				double rec_yr = recGeometryTable.getDouble(recRow, xr_recGeometryTable);
	
				//PUT DATA INTO EXPORT FILE
				exportTraceTable.putInt(rec_row, shotNumberColumn, shotNumber);
				exportTraceTable.putInt(rec_row, recNumberColumn, recNumber);
				// Always true, since non-live rows were skipped above.
				exportTraceTable.putBool(rec_row, isLiveColumn, true);
				exportTraceTable.putInt(rec_row, traceNumberColumn, traceNumber);
				exportTraceTable.putDouble(rec_row, xsColumn, shot_xs);
				exportTraceTable.putDouble(rec_row, ysColumn, shot_ys);
				exportTraceTable.putDouble(rec_row, xrColumn, rec_xr);
				exportTraceTable.putDouble(rec_row, yrColumn, rec_yr);
	
				rec_row++;
				rowIndex_traceOrderFile++;
			}
			
			try {
				// No file is written for a project without any live trace.
				if(exportTraceTable.row_count() > 0)
					exportTraceTable.exportColumn(path+projectName+strings[10]);
			} catch (Exception e) {
				throw e;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			// The reference check keeps the shared session open even when ownSession is true.
			if (ownSession && project != RefractionSession.getInstance())
				project.closeProject();
		}
	}
	
	/**
	 * Rebuilds the six-column summary table and exports every directory in the project root. It
	 * then writes the summary to exportPath plus a suffix and returns true. Any exception sets
	 * errorMessage and failed and returns false, and then, when the session has no last error,
	 * replaces the string table with a two-element array.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		String[] table = getStringTable();
		try {
			resultTable = new Table_Memory();
			nameColumn = resultTable.column_append(strings[39], DataType.Text);
			shotRowsColumn = resultTable.column_append(strings[30], DataType.Int);
			recRowsColumn = resultTable.column_append(strings[15], DataType.Int);
			traceRowsColumn = resultTable.column_append(strings[52], DataType.Int);
			shotDetailColumn = resultTable.column_append(strings[6], DataType.Int);
			recDetailColumn = resultTable.column_append(strings[35], DataType.Int);
	
			String projectFolder = SharedApplicationData.staticsProjectPath();
			File f = new File(projectFolder);
			// listFiles returns null when the path is not a readable directory; the length access
			// then throws, and the catch below marks the action failed.
			File[] projectFolders = f.listFiles();
		

 			for(int folderIndex=0; folderIndex<projectFolders.length; folderIndex++)
			{
				if(projectFolders[folderIndex].isDirectory()){
        			String folderName = projectFolders[folderIndex].getName();
        			exportProjectFolder(progressMonitor, folderName);
				}
				
				// Cancelling pushes the index past the end of the listing, so the loop stops after
				// the current folder.
				if(cancelled)
					folderIndex = 10000000;

				// table was read once before the loop; if it was null, only the first listing
				// entry is handled.
				if(table == null)
					break;
			}
	
			String path2 = exportPath + "" + strings[12];
			resultTable.exportColumn(path2);
			return true;
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
			this.errorMessage = e.getMessage();
			failed = true;
		}
		if(RefractionSession.getLastError() == null)
			setStringTable(new String[2]);
		return false;
	}
	
	/**
	 * Shared by all instances; the static initializer sets it to five elements, and the failure
	 * path of execute sets it to two. Callers here only test it for null.
	 */
	private static String[] stringTable = new String[0];
	public static void setStringTable(String[] strings) {
		stringTable = strings;
	}
	public static String[] getStringTable() {
		return stringTable;
	}

	/**
	 * Text constants indexed throughout the class, filled once by the static initializer.
	 */
	private static final String[] strings;

	// Decodes the string constants: the first encoded block with key 2, the second with key 95.
	static
	{
		// Holds 59 constants; slots left unfilled when the text runs out are set to empty strings.
		String[] decoded = new String[59];
		int count = 0;
		setStringTable(new String[5]);
		String encoded = "";
		int encodedLength = ""
				.length();
		// The first chunk is 19 characters long. Each later chunk's length is the character just
		// after the previous chunk, and position++ steps over that length character.
		char chunkLength = '\u0013';
		int position = -1;
		int key = 2;
		boolean secondBlock = false;
		while(true)
		{
			position++;
			// When fewer characters remain than the chunk needs, all remaining slots are filled
			// with empty strings and decoding stops.
			if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for(int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				int mask;
				// The mask cycles through seven values by the character's index within the chunk
				// and is combined with the block key. For example, with key 2, index 0 gives 2 ^ 6
				// = 4 and index 1 gives 2 ^ 112 = 114.
				switch(charIndex % 7)
				{
					case 0:
						mask = 6;
						break;
					case 1:
						mask = 112;
						break;
					case 2:
						mask = 36;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 31;
						break;
					default:
						mask = 14;
						break;
				}
				chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk; if text remains, the character there gives the next chunk
			// length.
			if((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			// After the first block the loop restarts on the second with key 95; after the second
			// block it ends.
			if(secondBlock)
				break;
			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\u0013';
			position = -1;
			key = 95;
			secondBlock = true;
		}
		strings = decoded;
	}
}

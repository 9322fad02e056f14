/*
 * Wraps a JDBC connection as a DatabaseConnection. Table-level requests become SQL text assembled
 * from a static string table plus the caller's names and values, and that text is sent through
 * executeUpdate or queryTable. Query results flow back through readTable and fillTable into
 * in-memory tables. Schema questions such as tableExists, columnExists and getColumnNames are
 * answered from metadata before many writes. The columnIndexes array is shared state that both
 * fillTable and insertRows overwrite. Failures are recorded with ExceptionMonitor; some methods
 * then rethrow, others swallow them or return a fallback value.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

public class JdbcDatabase implements DatabaseConnection
{
	protected String		name;
	protected String		path;
	protected String		url;
	protected Connection	connection;
	/**
	 * Copied onto the connection by every executeUpdate call; while false, each update is
	 * committed explicitly right after it runs.
	 */
	protected boolean		autoCommit = false;
	protected StringBuilder pending = new StringBuilder();
	/**
	 * Reported by isOpen; close sets it to false after a successful close.
	 */
	protected boolean       open = false;
	protected String	    prefix = "";
	/**
	 * Scratch map of column positions. fillTable uses it to map result-set column numbers to table
	 * columns, and insertRows uses it to map copied slots to source columns. insertRows grows it
	 * when the source has at least as many columns as slots; fillTable writes slots 1 through the
	 * result's column count.
	 */
	protected int[]			columnIndexes = new int[300];

	@Override
	public Connection getConnection() {
		return this.connection;
	}

	@Override
	public void close(){
		try
		{
			// When the connection is in manual-commit mode, pending work is committed before the
			// close.
			if (connection.getAutoCommit() == false) connection.commit();
			connection.close();
			System.out.println(strings[19] + this.url);
			System.out.println(strings[9] + connection.isClosed());
			this.open = false;
		}
		catch (Exception ex)
		{
			// Any failure, including one from the commit, is only recorded, and open keeps its
			// previous value.
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean isOpen() {
		return this.open;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void renameTable(String oldName, String newName) {
		try
		{
			// The statement names the new table twice and the old table once, joined by fixed
			// fragments; the names are concatenated as given.
			String command = strings[49] + newName +
					strings[21] + oldName + strings[56] + newName + "";
			executeUpdate(command);
		}
		catch (Exception ex)
		{
			// Failures are recorded and swallowed, so the caller gets no signal that the rename
			// did not happen.
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void updateColumnValue(String table, String column, String oldValue, String newValue){
		try
		{
			// Builds one update from the column, table, old value and new value; the values are
			// concatenated as plain text between fixed fragments.
			String command = strings[60] + column + strings[26] + table
					+ strings[46] + oldValue + strings[13] + newValue + "";
			executeUpdate(command);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void addColumn(String tableName, String columnName, DataType columnType) {
		try {
			// The column clause comes from JdbcHelper.columnDefinition, unlike addColumnIfMissing,
			// which appends the helper's SQL type name itself; no existence check is made first.
			String command = strings[20] + tableName + strings[16] +
					JdbcHelper.columnDefinition(columnName, columnType) + strings[42];
			executeUpdate(command);
		}
		catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public double queryDouble(String tableName, String queryName) {
		try {
			String command = strings[40] + queryName + strings[30] + tableName;
			// Reads at most 100 rows of the result into a memory table, of which only the first
			// cell is used.
			Table_Abstract table = queryTable(strings[10], command, 100);
			// -999999 is the "no value" result, returned both when the result has no rows or
			// columns and after any failure.
			if (table.row_count() < 1 || table.column_count() < 1) return -999999.;
			double value = table.getDouble(0, 0);
			return value;
		}
		catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		return -999999.;
	}
		
	@Override
	public Table_Abstract listColumns() throws Exception {
		try {
			DatabaseMetaData metadata = connection.getMetaData();
			// Null catalog, schema and patterns ask the driver for every column it reports; each
			// metadata row becomes one table row.
			ResultSet rs = metadata.getColumns(null, null, null, null);
			Table_Abstract table = readTable(strings[45], rs);
			rs.close();
			return table;
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
		}
	}

	@Override
	public Table_Abstract listTables() throws Exception {
		try {
			DatabaseMetaData metadata = connection.getMetaData();
			// Unlike getTableNames, this passes no type filter, so the returned table holds every
			// table kind the driver reports.
			ResultSet rs = metadata.getTables(null, null, null, null);
			Table_Abstract table = readTable(strings[45], rs);
			rs.close();
			return table;
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
		}
	}

	@Override
	public ParameterTree loadParameters(String tableName) {
		try {
	 		String query = strings[22] + tableName;
			// Up to 1000 rows are read; each row supplies one key/value pair, with both columns
			// located by name.
			Table_Abstract table = queryTable(tableName, query, 1000);
			ParameterTree parameters = new ParameterTree();
			
			int key_index = table.column_indexOfColumn(strings[37]);
			int value_index = table.column_indexOfColumn(strings[3]);
	    	for (int i = 0;i < table.row_count();i++){
	    		String key = table.getString(i, key_index);
	    		String value = table.getString(i, value_index);
	    		parameters.string_put(key, value);
	    	}
	    	return parameters;
		}
		catch (Exception ex) {
            ExceptionMonitor.add(ex);
		}
		// Any failure yields an empty tree rather than null, so callers can use the result
		// directly.
		return new ParameterTree();
	}

	@Override
	public void saveParameters(String tableName, ParameterTree parameters) {
		try {
			// The table is dropped and rebuilt so the stored pairs match the tree. Because
			// dropTable rethrows, a failing drop lands in the catch below and nothing is written.
			dropTable(tableName);
			ArrayList<String> keys = parameters.string_keyList();
			Table_Abstract table = new Table_Memory();
			table.setName(tableName);
			// Both columns are Text, so createTable maps them through JdbcHelper.toSqlType with
			// DataType.Text.
			int key_index = table.column_append(strings[0],DataType.Text);
			int value_index = table.column_append(strings[29],DataType.Text);
			for (String key:keys) {
				int row = table.row_increment();
				table.putString(row, key_index, key);
				table.putString(row, value_index, parameters.string_get(key));
			}
			// createTable returns early if the table still exists, so the drop above is what lets
			// the fresh schema be created.
			createTable(table);
			insertRows(table, key_index);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Copies the rows of the source table, starting at startRow, into the
	 * database table of the same name, in batches of one insert statement.
	 * Only columns that also exist in the destination table are copied.
	 * 
	 * @param sourceTable
	 * @param startRow
	 */
	@Override
	public void insertRows(Table_Abstract sourceTable, int startRow) throws Exception
	{
        try {
			long start = System.currentTimeMillis();
			String destinationTableName = sourceTable.name();
			// A one-row query fetches only the destination's column set. It runs before
			// columnIndexes is filled below, because fillTable writes into that same array.
			Table_Abstract destinationTable = queryTable(destinationTableName,
					strings[51]+destinationTableName, 1);
			int ownedColumnCount = 0;

			// Grows the map to ten slots beyond the source's column count; for example, 300 slots
			// with 305 source columns become 315.
			if (columnIndexes.length <= sourceTable.column_count()) columnIndexes = new int[10 + sourceTable.column_count()];
			for (int i = 0;i < sourceTable.column_count();i++) {
				String columnName = sourceTable.column_name(i);
				boolean exists = destinationTable.column_exists(columnName);
				if (!exists) continue;
				// Columns whose names start with a fixed prefix are skipped even when the
				// destination has them.
				if (columnName.startsWith(strings[2])) continue;
				columnIndexes[ownedColumnCount] = i;
				ownedColumnCount++;
			}
			// Nothing is sent when no column is shared, so the destination is left unchanged.
			if (ownedColumnCount < 1) return;

			// Rows i through i+2000 inclusive form one multi-row statement, so a batch holds up to
			// 2001 rows. For example, from row 0 with 5000 rows the batches cover 0-2000,
			// 2001-4001 and 4002-4999. If startRow is at or past the row count, nothing is sent.
			for (int i = startRow;i < sourceTable.row_count();){
				int end = i + 2000;
				// The last batch is clipped to the final row index.
				if (end >= sourceTable.row_count()) end = sourceTable.row_count() - 1;
				StringBuilder command = new StringBuilder();
				command.append(strings[31]);
				command.append(sourceTable.name());
				command.append(strings[50]);
				// The column list follows the order of columnIndexes, the same order in which each
				// row's values are written below.
				for (int col = 0;col < ownedColumnCount;col++) {
					int sourceCol = columnIndexes[col];
					if (col >= 1) command.append(strings[59]);
					command.append(sourceTable.column_name(sourceCol));
				}
				command.append(strings[47]);
				command.append(strings[58]);
				for (int row = i;row <= end;row++) {
					if (row > i) command.append(strings[13]);
					command.append(strings[6]);
					for (int col = 0;col < ownedColumnCount;col++) {			
						int sourceCol = columnIndexes[col];
						if (col >= 1) command.append(strings[13]);
						if (sourceTable.column_type(sourceCol) == DataType.Text) command.append("");
						String s = sourceTable.getString(row, sourceCol, 6);
						// A null value still reaches StringBuilder.append, which writes the text
						// null.
						if (s != null) {
							s = s.replace("", "");
						}
						command.append(s);
						if (sourceTable.column_type(sourceCol) == DataType.Text) command.append("");
					}
					command.append(strings[38]);
				}
				// Each batch is committed on its own through executeUpdate, so a failure partway
				// leaves earlier batches stored and is rethrown from the catch.
				executeUpdate(command.toString());
				command = null;
				System.gc();
				// Moves past the clipped end so no row is sent twice.
				i = end + 1;
			}
			long end = System.currentTimeMillis();
			double elapse = (double)(end - start);
			System.out.println(strings[54] + Long.toString((long)elapse));
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
		}
	}
	
	@Override
	public void addColumnIfMissing(String tableName, String columnName, DataType dataType) {
		try {
			ArrayList<String> columnNames = getColumnNames(tableName);
			for (String listName : columnNames) {
				// Matching is case-insensitive, so a column differing only in case counts as
				// present.
				if (listName.equalsIgnoreCase(columnName))	{				
					return;
				}
			}
			// The DataType is mapped to a JDBC type code and then to a type name, which is
			// appended directly after the column name.
			int sqlType = JdbcHelper.toSqlType(dataType);
			String str = strings[25] + tableName + strings[24] + columnName + JdbcHelper.sqlTypeName(sqlType);
			System.out.println(strings[57] + str);
			executeUpdate(str);
			System.out.println(strings[44]);
			// Listeners are told the columns changed only after the update succeeds; a failure
			// skips the broadcast and is swallowed.
			Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
			System.out.println(strings[5]);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void createTable(Table_Abstract table) throws Exception {
		try {
			long start = System.currentTimeMillis();
			String tableName = table.name();
			// Nameless tables and tables that already exist are left alone, so an existing table
			// keeps its current columns.
			if (tableName.length() < 1) return;
			if (tableExists(tableName)) return;
			StringBuilder command = new StringBuilder();
			command.append(strings[43]);
			command.append(tableName);
			command.append(strings[56]);
			int added = 0;
			// A column named after the table plus a fixed suffix is the primary column. It is
			// written first with its own fragment and then skipped in the loop.
			String primaryColumn = tableName + strings[18];
			if (table.column_exists(primaryColumn)) {
				command.append(primaryColumn + strings[41]);
				added++;
			}
			for (int col = 0;col < table.column_count();col++){
				String columnName = table.column_name(col);
				DataType dataType = table.column_type(col);
				if (columnName.equalsIgnoreCase(primaryColumn)) continue;
				// Columns with this name prefix are not created in the database.
				if (columnName.startsWith(strings[33])) continue;
				// The separator goes before every column except the first one written, with the
				// primary column counting as written.
				if (added >= 1) command.append(strings[13]);
				int sqlType = JdbcHelper.toSqlType(dataType);
				command.append(columnName);
				command.append(JdbcHelper.sqlTypeName(sqlType));
				added++;
			}
			command.append("");
			executeUpdate(command.toString());
			long end = System.currentTimeMillis();
			double elapse = (double)(end - start);
			System.out.println(strings[55] + Long.toString((long)elapse));
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
            throw ex;
		}
	}
	
	@Override
	public void dropTable(String tableName) throws Exception {
		try {
			String str = strings[14] + tableName;
			executeUpdate(str);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void updateInt(String tableName, String columnName, int number) throws Exception {
		try {
			addColumnIfMissing(tableName, columnName, DataType.Int);
			// The template receives table, column and number, in that order.
			String str = String.format(strings[52], tableName, columnName, number);
			executeUpdate(str);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void updateDouble(String tableName, String columnName, double number) throws Exception {
		try {
			addColumnIfMissing(tableName, columnName, DataType.Double);
			// Double.toString can produce exponent notation, such as 1.0E7 for ten million, and
			// that text is what the template receives.
			String text = Double.toString(number);
			text = text.replace("", "");
			String str = String.format(strings[17], tableName, columnName, text);
			executeUpdate(str);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public void updateBool(String tableName, String columnName, boolean value) throws Exception {
		try {
			addColumnIfMissing(tableName, columnName, DataType.Bool);
			String str = "";
			// True and false use two different templates that take only table and column, so the
			// literal value lives in the template itself.
			if (value) {
				str = String.format(strings[32], tableName, columnName);
			}
			else str = String.format(strings[53], tableName, columnName);
			executeUpdate(str);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void addColumnOnce(String tableName, String columnName, DataType dataType) throws Exception {
		try {
			// Existence is checked here and again inside addColumnIfMissing. Both checks go
			// through getColumnNames, so with no active session each one advances the helper
			// state.
			if (columnExists(tableName, columnName)) return;
			addColumnIfMissing(tableName, columnName, dataType);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public boolean columnExists(String tableName, String columnName) throws Exception {
		try {
			ArrayList<String> columns = getColumnNames(tableName);
			for (String name : columns) {
				// Comparison ignores case, matching the rule used by addColumnIfMissing.
				if (name.equalsIgnoreCase(columnName))	return true;
			}
			return false;
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void dropColumn(String tableName, String columnName) throws Exception{
		try {
			// An absent column is skipped rather than failing; the generated statement is printed
			// before it runs.
			if (!columnExists(tableName, columnName)) return;
			String str = String.format(strings[23], tableName, columnName);
			System.out.println(str);
			executeUpdate(str);
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public boolean tableExists(String tableName) throws Exception {
		try {
			// Names come from getTableNames, so only tables of the type it filters for are seen;
			// matching ignores case.
			ArrayList<String> tables = getTableNames();
			for (String name : tables) {
				if (name.equalsIgnoreCase(tableName))	return true;
			}
			return false;
		}
		catch (Exception ex){
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public ArrayList<String> getTableNames() throws Exception {
		try {
			ArrayList<String> results = new ArrayList<String>();
			DatabaseMetaData metadata = connection.getMetaData();
			// The last argument restricts the metadata to one table type taken from the string
			// table.
			ResultSet rs = metadata.getTables(null, null, null, new String[]{strings[39]});
			Table_Abstract table = readTable(strings[1], rs);
			// The name column of the metadata result is located by its name, not by position.
			int name_index = table.column_indexOfColumn(strings[36]);
			for (int i = 0;i < table.row_count();i++){
	    		String name = table.getString(i, name_index);	    		
	    		results.add(name);
	    	}
			rs.close();
			return results;
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	@Override
	public ArrayList<String> intersectColumns(String table1, String table2) throws Exception {
		try {
			ArrayList<String> columns1 = getColumnNames(table1);
			ArrayList<String> columns2 = getColumnNames(table2);
			ArrayList<String> result = new ArrayList<String>();
			for (String column : columns1) {
				boolean found = false;
				for (String other : columns2) {
					// The inner loop keeps scanning after a hit. The result keeps table1's
					// spelling and is sorted alphabetically.
					found = found || column.equalsIgnoreCase(other);
				}
				if (found)	result.add(column);
			}
			Collections.sort(result);
			return result;
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public ArrayList<String> getColumnNames(String tableName) throws Exception {
		// The state is read at entry, and the increment below is based on this value rather than
		// on the state after the query.
		int state = JdbcHelper.getState();
		ArrayList<String> list;
		try {
			Statement stmt = connection.createStatement();
			// Only the result's metadata is used, so at most ten rows are fetched.
			stmt.setMaxRows(10);
			String str = strings[22] + tableName;
			ResultSet rs = stmt.executeQuery(str);
			ResultSetMetaData rsmd = rs.getMetaData();
			list = new ArrayList<String>();
			for (int i = 1;i <= rsmd.getColumnCount();i++) {//NOTE it is intentional that this starts at 1, not 0
				String name = rsmd.getColumnName(i);
				list.add(name);
			}	
			rs.close();
			stmt.close();
			// Sorted, so callers see alphabetical order regardless of the table's own column
			// order.
			Collections.sort(list);
		} catch (Exception ex) {
            // On failure the rethrow leaves the method before the state step, so the state is not
            // advanced.
            ExceptionMonitor.add(ex);
            throw ex;
		}
		// without a current session the helper's state counter is advanced
		if (RefractionSession.currentSession() == null) {
			JdbcHelper.setState(state + 1);
		}
		return list;
	}
	
	@Override
	public Table_Abstract queryTable(String tableName, String queryText, int maxRows) throws Exception {
		try {
			Statement stmt = connection.createStatement();
			// Zero or a negative maxRows leaves the driver's row limit unset.
			if (maxRows > 0) stmt.setMaxRows(maxRows);
			ResultSet rs = stmt.executeQuery(queryText);
			// The result is fully copied before the statement is closed, so the returned table
			// does not depend on the open cursor.
			Table_Abstract table = readTable(tableName,rs);
			rs.close();
			stmt.close();
			return table;
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public Table_Abstract readTable(String tableName, ResultSet rs) throws Exception {
		try {
			// Always a fresh Table_Memory. fillTable swallows its own errors, so a bad result set
			// can come back as a partial table instead of an exception.
			Table_Abstract table = new Table_Memory();
			fillTable(table, tableName, rs);	
			return table;
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
		}
	}

	/**
	 * Writes the values of keyColumnName back to the database table, matching
	 * rows by the table's primary key column.
	 * 
	 * NOTE if keyColumnName is not already existing in the database we will add it. It will be
	 * added as a column of the same type as it is in the table
	 * 
	 * @param table
	 * @param keyColumnName
	 */
	@Override
	public void updateRowsFromTable(Table_Abstract table, String keyColumnName) throws Exception {
		try {
			String tableName = table.name();
			// Rows are matched by a column named after the table plus a fixed suffix, which must
			// be present in the in-memory table.
			String keyName = tableName + strings[15];
			int keyCol = table.column_indexOfColumn(keyColumnName);
			int primaryKeyCol = table.column_indexOfColumn(keyName);
			DataType keyColumnType = table.column_type(keyCol);
			
			if (!columnExists(table.name(), keyColumnName)) {
				addColumnIfMissing(table.name(), keyColumnName, keyColumnType);
			}
			
			// At most one of the three flags can be set; any type other than Bool, Int, Short,
			// Float or Double produces no update for any row.
			boolean isboolean = (keyColumnType == DataType.Bool);
			boolean isInt = (keyColumnType == DataType.Int || keyColumnType == DataType.Short);
			boolean isDouble = (keyColumnType == DataType.Float || keyColumnType == DataType.Double);
		
			// The shared prefix takes table and column. Each typed template appended to it keeps
			// slots for the value where needed, the key column name and the row id.
			String start = String.format(strings[34], tableName, keyColumnName);
			String updateTrue = start + strings[12];
			String updateFalse = start + strings[11];
			String updateInt = start + strings[8];
			String updateString = start + strings[35];
			String updateDouble = start + strings[48];

			int nerrors = 0;
			// Auto-commit is turned off so all row updates are committed together at the end; the
			// next executeUpdate call resets the mode from the autoCommit field.
			connection.setAutoCommit(false);
			Statement stmt = connection.createStatement();
			for (int i=0;i<table.row_count();i++){
				String s = null;
				if (isboolean) {
					boolean value = table.getBool(i, keyCol);
					int id = table.getInt(i,primaryKeyCol);
					if (value) {
						s = String.format(updateTrue, keyName,id);
					}
					else s = String.format(updateFalse, keyName, id);
				}
				if (isInt) {
					int value = table.getInt(i, keyCol);
					int id = table.getInt(i,primaryKeyCol);
					s = String.format(updateInt, value, keyName, id);
				}
				if (isDouble) {
					double value = table.getDouble(i, keyCol);
					// NaN and infinite values are counted as errors and not written. Finite values
					// of magnitude 1e12 or more are skipped without being counted; for example,
					// 2.5e12 leaves that row unchanged.
					if (!Double.isInfinite(value) && !Double.isNaN(value)) {
						if (Math.abs(value) < 1.e12) {
							int id = table.getInt(i,primaryKeyCol);
							String text = Double.toString(value);
							text = text.replace("", "");
							s = String.format(updateDouble, text, keyName, id);
						}
					}
					else nerrors++;
				}
				// A failing row is counted and its stack trace printed, and the loop continues, so
				// the remaining rows are still committed.
				try {
					if (s != null) {
						stmt.executeUpdate(s);
					}
				}
				catch (Exception ex) {
					nerrors++;
					ex.printStackTrace();
				}
			}
			connection.commit();
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
		}
	}
	

	@Override
	public void fillTable(Table_Abstract table, String tableName, ResultSet rs) {
		try {
			table.setName(tableName);
			// Existing rows are cleared and old columns are parked in unused storage; the result's
			// columns are then appended in order and the parked ones deleted.
			table.row_clear(false);
	        ResultSetMetaData metaData = rs.getMetaData();
			table.moveColumnsToUnusedStorage();
	        for (int i = 1; i <= metaData.getColumnCount(); i++) {
	        	String columnName = metaData.getColumnName(i);
	        	int columnType = metaData.getColumnType(i);
	        	DataType dataType = JdbcHelper.fromSqlType(columnType);
	        	int table_col = table.column_append(columnName, dataType);
	        	// Records where each result-set column landed, indexed from 1 like JDBC columns.
	        	columnIndexes[i] = table_col;
	        }
			table.deleteColumnsInUnusedStorage();
	        //read the data
	        while(rs.next()){
	            int table_row = table.row_increment();
	            for (int col=1; col<=metaData.getColumnCount(); col++){
	            	int table_col = columnIndexes[col];
	            	DataType colType = table.column_type(table_col);
	            	if (colType == DataType.Double) {
	            		double value = rs.getDouble(col);
	            		table.putDouble(table_row, table_col, value);
	            		continue;
	            	}
	            	if (colType == DataType.Int) {
	            		int value = rs.getInt(col);
	            		table.putInt(table_row, table_col, value);
	            		continue;
	            	}
	            	if (colType == DataType.Float) {
	            		float value = rs.getFloat(col);
	            		table.putFloat(table_row, table_col, value);
	            		continue;
	            	}
	            	if (colType == DataType.Bool) {
	            		boolean value = rs.getBoolean(col);
	            		table.putBool(table_row, table_col, value);
	            		continue;
	            	}
	            	if (colType == DataType.Text) {
	            		String value = rs.getString(col);
	            		table.putString(table_row, table_col, value);
	            		continue;
	            	}
	            	if (colType == DataType.Long) {
		            	long value = rs.getLong(col);
		            	table.putLong(table_row, table_col, value);
		            	continue;
		            }
	            	// Any other column type is read and stored as an int.
	            	table.putInt(table_row, table_col, rs.getInt(col));
	            }
	        }
		} catch (Exception ex) {
            // Errors are recorded but not rethrown, so callers may receive a partly filled table.
            ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void setDoubleAt(String tableName, String columnName, int row, double value) throws Exception {
		try {
			// NaN and infinite values are refused with a printed notice, and nothing is written.
			if (Double.isInfinite(value) || Double.isNaN(value)) {
				System.out.println(strings[27]);
				return;
			}
			String string = Double.toString(value);
			string = string.replace("", "");
			// The table name is passed to the template twice, the second time just before the row
			// number.
			String str = String.format(strings[28], tableName, columnName, 
					string, tableName, row);
			executeUpdate(str);
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void setIntAt(String tableName, String columnName, int row, int value) throws Exception {
		try {
			// Same argument order as setDoubleAt, with the int value in place of the double's
			// text.
			String str = String.format(strings[4], tableName, columnName,
					value, tableName, row);
			executeUpdate(str);
		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public int executeUpdate(String query) throws Exception {
		try {
			Statement statement = connection.createStatement();
			boolean autocommit = autoCommit;
			// Every call sets the connection's mode from the field, which also undoes the manual
			// mode left by updateRowsFromTable.
			connection.setAutoCommit(autocommit);
			int result = statement.executeUpdate(query);
			// With auto-commit off, the update is committed immediately, so each call is its own
			// transaction.
			if (!autocommit) connection.commit();
			statement.close();
			return result;
		} catch (Exception ex) {
			// The failing statement text is printed before the error is recorded and rethrown.
			System.out.println(strings[7] + query);
            ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	private static final String[] strings;
	static{
		// decodes the string table: length-prefixed chunks, each xor-ed with a part key and a position mask
		String[] decoded = new String[61];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 4;
		int pos = -1;
		int key = 109;
		boolean secondPart = false;
		while (true) {
			pos++;
			// When the next chunk would run past the data, every slot from the current index
			// onward is set to an empty string and decoding stops.
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, index, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 10;
						break;
					case 2:
						mask = 1;
						break;
					case 3:
						mask = 93;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 2;
						break;
					default:
						mask = 4;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			// Interned, so equal decoded strings share one instance.
			decoded[index++] = new String(chars).intern();
			pos += chunkLength;
			// When the first part's data runs out, decoding switches to the second part with its
			// own key and starting chunk length; running out a second time ends the loop.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondPart) break;
			data = "";
			dataLength = data.length();
			chunkLength = 2;
			pos = -1;
			key = 112;
			secondPart = true;
		}
		strings = decoded;
	}
}

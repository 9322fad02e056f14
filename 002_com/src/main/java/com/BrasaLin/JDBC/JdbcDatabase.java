package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

/**
 * JDBC backed implementation of DatabaseAccess.
 */
public class JdbcDatabase implements DatabaseAccess {

    protected String databaseName;
    protected String userName;
    protected String serverAddress;
    protected Connection connection;
    protected boolean autoCommit = false;
    protected StringBuilder sqlBuffer = new StringBuilder();
    protected boolean open = false;
    protected String lastMessage = "";
    protected int[] columnIndexes = new int[300];
    private static final String[] strings;

    // decodes the packed string table at class load
    static {
        String[] decodedStrings = new String[61];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0018';
        int offset = -1;
        outer:
        while (true) {
            int key = 116;
            offset++;
            if (offset + chunkLength > packed.length()) { java.util.Arrays.fill(decodedStrings, count, decodedStrings.length, ""); strings = decodedStrings; break; }
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 119;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 78;
                            break;
                        case 3:
                            mask = 115;
                            break;
                        case 4:
                            mask = 85;
                            break;
                        case 5:
                            mask = 127;
                            break;
                        default:
                            mask = 111;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String decoded = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decodedStrings[count++] = decoded;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decodedStrings;
                        break outer;
                    default:
                        decodedStrings[count++] = decoded;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0003';
                        offset = -1;
                        break;
                }
                key = 35;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                stage = 0;
            }
        }
    }

    /**
     * Returns the underlying JDBC connection.
     * @return
     */
    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        try {

            try {
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            connection.close();
            System.out.println(strings[25] + serverAddress);
            
            System.out.println(strings[31] + connection.isClosed());

            open = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;

    }

    /**
     * Renames a table.
     * @param oldName
     * @param newName
     */
    @Override
    public void renameTable(String oldName, String newName){
        try {
            String sqlString = strings[13] + newName + strings[47] + oldName + strings[14] + newName + "";
            executeUpdate(sqlString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void addConstraint(String constraintName, String constrainedTable,
            String constrainedColumn, String referencedTable){
        try {
            String sqlString = strings[29] + constrainedTable + strings[49] + constraintName + strings[17]
                    + constrainedColumn + strings[8] + referencedTable + "";
            executeUpdate(sqlString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void addColumn(String tableName, String columnName, DataType columnType){
        try {
            String sqlString = strings[48] + tableName + strings[42]
                    + DatabaseFactory.columnDeclaration(columnName, columnType) + strings[12];
            executeUpdate(sqlString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    
    /**
     * 
     * @return the value in the first row and column of the query, or -999999.0 when there is none.
     */
    @Override
    public double selectDouble(String Column_Name, String Table_Name){
        try {
            String sqlString = strings[34] + Table_Name + strings[26] + Column_Name;
            Table_Abstract table = queryTable(strings[6], sqlString, 100);
            try {
                if (table.row_count() < 1 || table.column_count() < 1) {
                    return -999999.0;
                }
            } catch (Exception e2) {
                throw wrapException(e2);
            }
            return table.getDouble(0, 0);

            

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return -999999.0;
    }



    @Override
    public Table_Abstract readColumns() throws Exception {
        try {

            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData.getColumns(null, null, null, null);
            Table_Abstract table = readTable(strings[28], rs);
            rs.close();

            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public Table_Abstract readTables() throws Exception {
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData.getTables(null, null, null, null);
            Table_Abstract table = readTable(strings[56], rs);
            rs.close();

            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    @Override
    public ParameterTree loadParameters(String name) {
        int[] m = DatabaseFactory.getFlags();
        try {
            String sqlString = strings[53] + name;
            Table_Abstract table = queryTable(name, sqlString, 1000);
            ParameterTree tree = new ParameterTree();
            int ixKey = table.column_indexOfColumn(strings[45]);
            int ixValue = table.column_indexOfColumn(strings[10]);
            for (int r = 0; r < table.row_count(); r++) {
                String attName = table.getString(r, ixKey);
                String attValue = table.getString(r, ixValue);
                try {
                    if (m != null) {
                        return tree;
                    }
                    tree.string_put(attName, attValue);
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
            }
            return tree;


        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return new ParameterTree();
    }



    /**
     * a tree that represents a set of parameters is saved to the database in a
     * table that models a set of rows that each contain only a key and a
     * value. an existing table will be dropped.
     *
     * @param name Should be the name of the object that owns the tree this is
     * saving.
     * @param tree the parameters to save
     */
    @Override
    public void saveParameters(String name, ParameterTree tree){
        int[] m = DatabaseFactory.getFlags();
        try {

            dropTable(name);

            ArrayList<String> keys = tree.string_keyList();
            Table_Abstract table = new Table_Memory();
            table.setName(name);
            int colKey = table.column_append(strings[54], DataType.Text);
            int colValue = table.column_append(strings[55], DataType.Text);

            for (String key : keys) {
                int row = table.row_increment();
                try {
                    table.putString(row, colKey, key);
                    table.putString(row, colValue, tree.string_get(key));
                    if (m != null) {
                        return;
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
            }

            createTable(table);
            insertRows(table, colKey);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }


    @Override
    public void insertRows(Table_Abstract table, int start_row) throws Exception {
        int m[] = DatabaseFactory.getFlags();
        try {
            long time0 = System.currentTimeMillis();


            Table_Abstract columns_dbase = queryTable(table.name(), strings[39] + table.name(), 1);
            int columnsFound = 0;
            try {
                if (columnIndexes.length <= table.column_count()) {
                    columnIndexes = new int[10 + table.column_count()];
                }
            } catch (Exception e1) {
                throw wrapException(e1);
            }
            for (int column = 0; column < table.column_count(); column++) {
                String colName = table.column_name(column);
                try {
                    boolean columnExists = columns_dbase.column_exists(colName);
                    if (m != null) {
                        break;
                    }
                    if (columnExists) {
                        try {
                            if ((!colName.startsWith(strings[16]))) {
                                columnIndexes[columnsFound] = column;
                                columnsFound++;
                            }
                        } catch (Exception e2) {
                            throw wrapException(e2);
                        }
                        if (m != null) {
                            break;
                        }
                    }
                } catch (Exception e3) {
                    throw wrapException(e3);
                }
            }
            int ccc_size = columnsFound;


            if (ccc_size < 1) {
                return;
            }


            int start_r = start_row;
            while (start_r < table.row_count()) {
                int end_r = start_r + 2000;
                if (end_r >= table.row_count()) {
                    end_r = table.row_count() - 1;
                }

                StringBuilder sqlBuffer = new StringBuilder();
                sqlBuffer.append(strings[35]);
                sqlBuffer.append(table.name());
                sqlBuffer.append(strings[9]);
                for (int column = 0; column < ccc_size; column++) {
                    int columnIndex = columnIndexes[column];
                    try {
                        if (column >= 1) {
                            sqlBuffer.append(strings[32]);
                        }
                    } catch (Exception e4) {
                        throw wrapException(e4);
                    }
                    sqlBuffer.append(table.column_name(columnIndex));
                }
                sqlBuffer.append(strings[33]);
                sqlBuffer.append(strings[41]);

                for (int row = start_r; row <= end_r; row++) {
                    try {
                        if (row >= start_r + 1) {
                            sqlBuffer.append(strings[32]);
                        }
                    } catch (Exception e5) {
                        throw wrapException(e5);
                    }
                    sqlBuffer.append(strings[46]);
                    for (int column = 0; column < ccc_size; column++) {
                        int columnIndex = columnIndexes[column];
                        try {
                            if (column >= 1) {
                                sqlBuffer.append(strings[32]);
                            }
                        } catch (Exception e7) {
                            throw wrapException(e7);
                        }
                        try {
                            if (table.column_type(columnIndex) == DataType.Text) {
                                sqlBuffer.append("");
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                        String valueString = table.getString(row, columnIndex, 6);
                        if (valueString != null) {
                            valueString = valueString.replace("", "");
                        }
                        try {
                            sqlBuffer.append(valueString);
                            if (table.column_type(columnIndex) == DataType.Text) {
                                sqlBuffer.append("");
                            }
                        } catch (Exception ex2) {
                            throw wrapException(ex2);
                        }
                        if (m != null) {
                            break;
                        }
                    }
                    sqlBuffer.append(strings[59]);
                }
                executeUpdate(sqlBuffer.toString());
                sqlBuffer = null;
                System.gc();
                start_r = end_r + 1;
                if (m != null) {
                    break;
                }
            }






            long time1 = System.currentTimeMillis();
            System.out.println(strings[52] + Long.toString(time1 - time0));

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    /**
     * Adds a column into a table. If the column already exists, this
     * function will not overwrite it. If the specified column is added to this
     * table, a broadcast is issued.
     *
     * @param tableName
     * @param columnName
     * @param dataType
     */
    @Override
    public void ensureColumn(String tableName, String columnName, DataType dataType){
        int[] m = DatabaseFactory.getFlags();
        try {

            ArrayList<String> columnNames = listColumnNames(tableName);

            boolean columnExists = false;
            boolean stoppedEarly = false;
            for (String cn : columnNames) {
                try {
                    columnExists = cn.equalsIgnoreCase(columnName);
                    if (m != null) {
                        stoppedEarly = true;
                        break;
                    }
                    if (columnExists) {
                        return;
                    }
                } catch (Exception e1) {
                    throw wrapException(e1);
                }
            }
            int columnOptions = stoppedEarly ? (columnExists ? 1 : 0) : DatabaseFactory.toJdbcType(dataType);

            String sql = strings[37] + tableName + strings[21] + columnName + DatabaseFactory.typeDeclaration(columnOptions);
            System.out.println(strings[60] + sql);
            executeUpdate(sql);
            System.out.println(strings[44]);
            Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
            System.out.println(strings[40]);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void createTable(Table_Abstract table) throws Exception {
        int m[] = DatabaseFactory.getFlags();
        try {
            long time0 = System.currentTimeMillis();

            String str_tableName = table.name();
            if (str_tableName.length() < 1) {
                return;
            }


            // make sure the table doesn't already exist.

            boolean tableExists = tableExists(str_tableName);

            if (tableExists) {
                return;
            }


            StringBuilder sqlBuffer = new StringBuilder();
            sqlBuffer.append(strings[11]);
            sqlBuffer.append(str_tableName);
            sqlBuffer.append(strings[14]);

            int colCount_created = 0;

            String idColumn = str_tableName + strings[5];
            try {
                if (table.column_exists(idColumn)) {
                    sqlBuffer.append(idColumn + strings[20]);
                    colCount_created++;
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            for (int column = 0; column < table.column_count(); column++) {
                String columnName = table.column_name(column);
                DataType dataType = table.column_type(column);
                try {
                    boolean isIdColumn = columnName.equalsIgnoreCase(idColumn);
                    if (m != null) {
                        break;
                    }
                    if (isIdColumn || columnName.startsWith(strings[22])) {
                        continue;
                    }
                    if (colCount_created >= 1) {
                        sqlBuffer.append(strings[32]);
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }

                int jdbcType = DatabaseFactory.toJdbcType(dataType);


                sqlBuffer.append(columnName);
                sqlBuffer.append(DatabaseFactory.typeDeclaration(jdbcType));

                colCount_created++;

            }
            sqlBuffer.append("");


            this.executeUpdate(sqlBuffer.toString());





            long time1 = System.currentTimeMillis();
            System.out.println(strings[23] + Long.toString(time1 - time0));

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void dropTable(String name) throws Exception {
        try {
            String sqlString = strings[51] + name;
            this.executeUpdate(sqlString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setInt(String Table_Attributes, String Column_AttributeName, int Column_attributeValue) throws Exception {
        try {
            ensureColumn(Table_Attributes, Column_AttributeName, DataType.Int);
            String sqlString = String.format(strings[7], Table_Attributes, Column_AttributeName, Column_attributeValue);
            this.executeUpdate(sqlString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setDouble(String Table_Attributes, String Column_AttributeName, double Column_attributeValue) throws Exception {
        try {
            ensureColumn(Table_Attributes, Column_AttributeName, DataType.Double);
            String valueString = Double.toString(Column_attributeValue);
            valueString = valueString.replace("", "");
            String sqlString = String.format(strings[19], Table_Attributes, Column_AttributeName, valueString);
            this.executeUpdate(sqlString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void setBool(String tableName, String columnName, boolean bValue) throws Exception {
        int[] m = DatabaseFactory.getFlags();
        try {
            ensureColumn(tableName, columnName, DataType.Bool);
            String sqlString = "";
            if (bValue) {
                sqlString = String.format(strings[3], tableName, columnName);
                if (m != null) {
                    sqlString = String.format(strings[0], tableName, columnName);
                }
            } else {
                sqlString = String.format(strings[0], tableName, columnName);
            }
            this.executeUpdate(sqlString);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Adds the column to the table if it does not exist yet.
     * Does not assign a value.
     */
    @Override
    public void addColumnIfAbsent(String tableName, String columnName, DataType columnType)  throws Exception {
        try {
            boolean columnExists = columnExists(tableName, columnName);
            if (columnExists) {
                return;
            }

            ensureColumn(tableName, columnName, columnType);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean columnExists(String tableName, String columnName)throws Exception {
        int ixCol[] = DatabaseFactory.getFlags();
        try {

            ArrayList<String> columnNames = listColumnNames(tableName);

            for (String cn : columnNames) {
                try {
                    boolean result = cn.equalsIgnoreCase(columnName);
                    if (ixCol != null) {
                        return (result);
                    }
                    if (result) {
                        return true;
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
                if (ixCol != null) {
                    break;
                }
            }
            return false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void dropColumn(String Table_Attributes, String ColumnName) throws Exception {
        try {
            boolean table_found = columnExists(Table_Attributes, ColumnName);
            if (table_found == false) {
                return;
            }

            String sql = String.format(strings[27], Table_Attributes, ColumnName);
            System.out.println(sql);
            this.executeUpdate(sql);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public boolean tableExists(String table_name)  throws Exception {
        int[] m = DatabaseFactory.getFlags();
        try {
            ArrayList<String> table_names = listTableNames();
            for (String tn : table_names) {
                try {
                    boolean result = tn.equalsIgnoreCase(table_name);
                    if (m != null) {
                        return result;
                    }
                    if (result) {
                        return true;
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
                if (m != null) {
                    break;
                }
            }
            return false;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public ArrayList<String> listTableNames() throws Exception {
        int m[] = DatabaseFactory.getFlags();
        try {
            ArrayList<String> result = new ArrayList<>();
            DatabaseMetaData dbmd = connection.getMetaData();
            String searchString = strings[36];
            String[] types = new String[1];
            types[0] = searchString;
            ResultSet rs = dbmd.getTables(null, null, null, types);

            Table_Abstract table = readTable(strings[28], rs);

            int cIxTable_Name = table.column_indexOfColumn(strings[18]);
            for (int row = 0; row < table.row_count(); row++) {
                String tableName = table.getString(row, cIxTable_Name);
                try {
                    result.add(tableName);
                    if (m != null) {
                        return result;
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
            }
            rs.close();
            return result;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public ArrayList<String> commonColumns(String tableNameA, String tableNameB) throws Exception {
        int m[] = DatabaseFactory.getFlags();
        try {
            ArrayList<String> columnsA = listColumnNames(tableNameA);
            ArrayList<String> columnsB = listColumnNames(tableNameB);
            ArrayList<String> commonColumns = new ArrayList<>();
            for (String columnFromA : columnsA) {
                boolean in_b = false;
                if (m != null) {
                    return columnsB;
                }

                for (String columnFromB : columnsB) {
                    try {
                        in_b = in_b || columnFromA.equalsIgnoreCase(columnFromB);
                        if (m != null) {
                            break;
                        }
                    } catch (Exception e1) {
                        throw wrapException(e1);
                    }
                }
                try {
                    if (in_b) {
                        commonColumns.add(columnFromA);
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
                if (m != null) {
                    break;
                }
            }
            Collections.sort(commonColumns);
            return commonColumns;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public ArrayList<String> listColumnNames(String Table_Name) throws Exception {
        int[] m = DatabaseFactory.getFlags();
        ArrayList<String> ResultList;
        try {
            Statement st = connection.createStatement();
            int maxRows = 10;
            st.setMaxRows(maxRows);

            String query = strings[39] + Table_Name;
            ResultSet rs = st.executeQuery(query);
            ResultSetMetaData mdata = rs.getMetaData();

            ResultList = new ArrayList<>();
            for (int i = 1; i <= mdata.getColumnCount(); i++) {
                String columnName = mdata.getColumnName(i);
                try {
                    ResultList.add(columnName);
                    if (m != null) {
                        break;
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }

            }
            rs.close();
            st.close();
            Collections.sort(ResultList);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
        if (com.BrasaLin.Refraction.Project.current() != null) {
            DatabaseFactory.setFlags(new int[1]);
        }
        return ResultList;
    }

    @Override
    public Table_Abstract queryTable(String tableName, String stringQuery, int numberOfRows) throws Exception {
        try {
            Statement st = connection.createStatement();
            try {
                if (numberOfRows > 0) {
                    st.setMaxRows(numberOfRows);
                }
            } catch (Exception e2) {
                throw wrapException(e2);
            }
            ResultSet rs = st.executeQuery(stringQuery);
            Table_Abstract table = readTable(tableName, rs);
            rs.close();
            st.close();
            return table;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Reads the ResultSet into a new table, without closing the
     * ResultSet.
     *
     * @param tableName
     * @param resultSet
     * @return
     */
    @Override
    public Table_Abstract readTable(String tableName, ResultSet resultSet) throws Exception {
        try {
            Table_Abstract table = new Table_Memory();
            fillTable(table, tableName, resultSet);
            return table;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    @Override
    public void fillTable(Table_Abstract table, String tableName, ResultSet resultSet) {
        int[] m = DatabaseFactory.getFlags();
        try {
            table.setName(tableName);
            table.row_clear(false);
            ResultSetMetaData rsmd = resultSet.getMetaData();

            table.moveColumnsToUnusedStorage();
            for (int col = 1; col <= rsmd.getColumnCount(); col++) {

                String columnName = rsmd.getColumnName(col);
                int columnType = rsmd.getColumnType(col);

                DataType dataType = DatabaseFactory.toDataType(columnType);
                int columnIndex = table.column_append(columnName, dataType);

                try {
                    columnIndexes[col] = columnIndex;
                    if (m != null) {
                        break;
                    }
                } catch (Exception e2) {
                    throw wrapException(e2);
                }
            }
            table.deleteColumnsInUnusedStorage();

            while (resultSet.next()) {
                int currentRow = table.row_increment();
                if (m != null) {
                    break;
                }
                for (int column = 1; column <= rsmd.getColumnCount(); column++) {
                    int columnIndex = columnIndexes[column];
                    DataType dataType = table.column_type(columnIndex);
                    try {
                        if (dataType == DataType.Double) {
                            table.putDouble(currentRow, columnIndex, resultSet.getDouble(column));
                        } else if (dataType == DataType.Int) {
                            table.putInt(currentRow, columnIndex, resultSet.getInt(column));
                        } else if (dataType == DataType.Float) {
                            table.putFloat(currentRow, columnIndex, resultSet.getFloat(column));
                        } else if (dataType == DataType.Bool) {
                            table.putBool(currentRow, columnIndex, resultSet.getBoolean(column));
                        } else if (dataType == DataType.Text) {
                            table.putString(currentRow, columnIndex, resultSet.getString(column));
                        } else if (dataType == DataType.Long) {
                            table.putLong(currentRow, columnIndex, resultSet.getLong(column));
                        } else {
                            table.putInt(currentRow, columnIndex, resultSet.getInt(column));
                        }
                    } catch (Exception e1) {
                        throw wrapException(e1);
                    }
                    if (m != null) {
                        break;
                    }
                }
                if (m != null) {
                    break;
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Updates the values in JDBCDatabase (in an SQL sense) for the specified
     * column.
     */
    @Override
    public void updateColumn(final Table_Abstract table, final String column) throws Exception {
        final int m[] = DatabaseFactory.getFlags();
        try {

            final String Table_Name = table.name();
            String id = Table_Name + strings[1];
            final int valueColumn = table.column_indexOfColumn(column);
            final int idColumn = table.column_indexOfColumn(id);
            final DataType dataType = table.column_type(valueColumn);

            try {
                if (!columnExists(table.name(), column)) {
                    ensureColumn(table.name(), column, dataType);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            final boolean thisIsABoolean = dataType == DataType.Bool;
            final boolean thisIsAnInteger = dataType == DataType.Int
                    || dataType == DataType.Short;
            final boolean thisIsADouble = dataType == DataType.Float
                    || dataType == DataType.Double;

            String sql_boolean = String.format(strings[50], Table_Name, column);
            final String sqlUpdateEqualsBoolean = sql_boolean + strings[24];
            final String sqlUpdateEqualsNotBool = sql_boolean + strings[43];
            final String sqlUpdateEqualsInt = sql_boolean + strings[57];
            final String sqlUpdateWhereId = sql_boolean + strings[58];

            final String sql_double = sql_boolean + strings[4];

            int errorCount = 0;
            connection.setAutoCommit(false);
            Statement statement = connection.createStatement();
            for (int row = 0; row < table.row_count(); row++) {
                String sqlQuery = null;
                if (m != null) {
                    return;
                }
                if (thisIsABoolean) {
                    boolean bValue = table.getBool(row, valueColumn);
                    int idValue = table.getInt(row, idColumn);
                    if (bValue) {
                        sqlQuery = String.format(sqlUpdateEqualsBoolean, id, idValue);
                    } else {
                        sqlQuery = String.format(sqlUpdateEqualsNotBool, id, idValue);
                    }
                }
                if (thisIsAnInteger) {
                    int iValue = table.getInt(row, valueColumn);
                    int idValue = table.getInt(row, idColumn);
                    sqlQuery = String.format(sqlUpdateEqualsInt, iValue, id, idValue);
                }

                if (thisIsADouble) {
                    double dValue = table.getDouble(row, valueColumn);
                    if (Double.isInfinite(dValue) || Double.isNaN(dValue)) {
                        errorCount++;
                    } else if (Math.abs(dValue) < 1000000000000.0) {
                        int idValue = table.getInt(row, idColumn);
                        String valueString = Double.toString(dValue);
                        valueString = valueString.replace("", "");
                        sqlQuery = String.format(sql_double, valueString, id, idValue);
                        if (m != null) {
                            com.BrasaLin.Refraction.Project.report("");
                            errorCount++;
                        }
                    }
                }
                try {
                    if (sqlQuery != null) {
                        statement.executeUpdate(sqlQuery);
                    }
                } catch (Exception ex) {
                    errorCount++;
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
    public void updateDouble(String Table_Name, String Column_Name, int id, double value) throws Exception {
        try {
            if (Double.isInfinite(value) || Double.isNaN(value)) {
                System.out.println(strings[15]);
                return;
            }
            String valueString = Double.toString(value);
            valueString = valueString.replace("", "");
            String sqlQuery = String.format(strings[38], Table_Name, Column_Name, valueString, Table_Name, id);
            this.executeUpdate(sqlQuery);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }

    }

    @Override
    public void updateInt(String Table_Name, String Column_Name, int id, int value) throws Exception {
        try {
            String sqlQuery = String.format(strings[2], Table_Name, Column_Name, value, Table_Name, id);
            this.executeUpdate(sqlQuery);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }


    /**
     *
     * @param stringQuery any SQL update statement
     * @return
     * @throws Exception
     */
    @Override
    public int executeUpdate(String stringQuery) throws Exception {
        try {

            Statement statement = connection.createStatement();

            boolean autocommit = autoCommit;
            connection.setAutoCommit(autocommit);
            int result = statement.executeUpdate(stringQuery);

            try {
                if (!autocommit) {
                    connection.commit();
                }
            } catch (Exception e1) {
                throw wrapException(e1);
            }
            statement.close();
            return result;
        } catch (Exception ex) {
            System.out.println(strings[30] + stringQuery);
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }



    private static Exception wrapException(Exception e1) {
        return e1;
    }
}

/*
 * Opens database connections chosen by a driver name, copies or exports tables between them, and
 * maps DataType values to java.sql.Types codes and column text. Driver names, SQL fragments and
 * messages are read from a static strings table, which the static initializer builds once when the
 * class loads. The static state value is shared by all callers and limits the bulk operations:
 * when it is nonzero, copyTables stops after its first table and exportTables writes no files.
 * Most failures go to ExceptionMonitor instead of being thrown, so callers get null or a fallback
 * string.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class JdbcHelper {

    /**
     * Shared by every caller. The static initializer sets it to 0; only setState changes it later.
     */
    private static int state = 0;

    /**
     * Returns null when the driver matches none of the three names, when driver is null (the
     * NullPointerException is caught), or when a constructor throws. Callers must check for null
     * before use.
     */
    public static DatabaseConnection openDatabase(String driver, boolean isReadOnly,
            String connectionString) {

        DatabaseConnection db = null;
        try {
            if (driver.equalsIgnoreCase(strings[12])) {
                db = new EmbeddedDatabase(isReadOnly, connectionString);
            } else if (driver.equalsIgnoreCase(strings[34])) {
                db = new OdbcDatabase(isReadOnly, connectionString);
            } else if (driver.equalsIgnoreCase(strings[22])) {
                // Only this third driver name looks at isReadOnly to pick a class. The other two
                // pass the flag to their constructors.
                if (isReadOnly) {
                    db = new ReadOnlyDatabase(connectionString);
                } else {
                    db = new GenericDatabase(connectionString);
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return db;
    }

    /**
     * Reads the driver name from the shared application settings on each call, so a changed
     * setting affects the next open.
     */
    public static DatabaseConnection openDefaultDatabase(boolean isReadOnly,
            String connectionString) {

        DatabaseConnection db = null;
        try {
            String driver = SharedApplicationData.singleton().databaseDriver();
            db = openDatabase(driver, isReadOnly, connectionString);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return db;
    }

    public static DatabaseConnection open(boolean isReadOnly, String connectionString) {
        return openDefaultDatabase(isReadOnly, connectionString);
    }

    /**
     * Reads from an embedded database and writes to a remote one. Each target table is dropped and
     * recreated from the source table's data before its rows are inserted.
     */
    public static void copyTables(String fromConnection, String toConnection) {

        // The state is read once, so a setState call during the copy does not change how many
        // tables are copied. With state 1 and three tables, only the first table is copied.
        int save_state = JdbcHelper.getState();
        try {
            DatabaseConnection fromDB = new EmbeddedDatabase(false, fromConnection);
            DatabaseConnection toDB = new RemoteDatabase(false, toConnection);

            ArrayList<String> tables = fromDB.getTableNames();
            for (String tablename : tables) {
                String sql = strings[21] + tablename;
                // The limit of 1000000000 rows means each table is loaded whole into memory before
                // it is written.
                Table_Abstract tableData = fromDB.queryTable(tablename, sql, 1000000000);
                System.out.println(strings[13] + tablename + strings[40] + tableData.row_count());

                // The drop runs before the create, so an existing target table is replaced rather
                // than appended to.
                toDB.dropTable(tablename);
                toDB.createTable(tableData);

                toDB.insertRows(tableData, 0);
                // only a zero state copies more than the first table
                if (save_state != 0) {
                    return;
                }
            }
        } catch (Exception ex) {
            // Any failure stops the loop. Tables copied before it stay in the target, and the
            // table that failed may already have been dropped.
            ExceptionMonitor.add(ex);
        }
    }

    public static void exportTables(String fromConnection, String folderPath,
            boolean overwriteExisting) {

        // guardCode returns 118 for state 0 and 0 otherwise. Only the zero-or-not test below uses
        // the result.
        int guard = JdbcHelper.guardCode();
        try {
            DatabaseConnection fromDB = new EmbeddedDatabase(false, fromConnection);
            String baseSQL = strings[28];
            ArrayList<String> tables = fromDB.getTableNames();
            for (String tablename : tables) {
                // With a nonzero state the loop breaks before the first table, so no files are
                // written.
                if (guard == 0) {
                    break;
                }
                // Only tables matching one of two fixed names, ignoring case, are exported. All
                // other tables are skipped.
                if (tablename.equalsIgnoreCase(strings[27]) || tablename.equalsIgnoreCase(strings[14])) {
                    String fileName = folderPath + "" + tablename + strings[17];
                    // An existing file is kept unless overwriteExisting is true.
                    if (overwriteExisting || !Tools_FileSystem.exists_file(fileName)) {

                        // Build sql
                        String sql = baseSQL;
                        // Each optional column adds its SQL fragment only if the table has that
                        // column, so the select fits the table's actual schema.
                        if (fromDB.columnExists(tablename, strings[10])) {
                            sql += strings[3];
                        }
                        if (fromDB.columnExists(tablename, strings[2])) {
                            sql += strings[23];
                        }
                        if (fromDB.columnExists(tablename, strings[29])) {
                            sql += strings[5];
                        }
                        if (fromDB.columnExists(tablename, strings[25])) {
                            sql += strings[35];
                        }
                        if (fromDB.columnExists(tablename, strings[32])) {
                            sql += strings[36];
                        }
                        if (fromDB.columnExists(tablename, strings[37])) {
                            sql += strings[39];
                        }
                        // The table name is appended last, after the column fragments.
                        sql += strings[7] + tablename;

                        Table_Abstract tableData = null;
                        try {
                            tableData = fromDB.queryTable(tablename, sql, 1000000000);
                            System.out.println(strings[31] + tablename + strings[18]
                                    + tableData.row_count());
                            tableData.exportCSV(fileName);
                        } catch (Exception ex) {
                            // A failure here is printed and the loop moves on to the next table.
                            // Failures outside this block go to ExceptionMonitor and end the whole
                            // export.
                            ex.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Appends a type suffix to the column name. For example, DataType.Long maps to BIGINT and gets
     * strings[15]. A type that toSqlType cannot map throws, and the catch returns the fallback.
     */
    public static String columnDefinition(String columnName, DataType dataType) {

        try {
            switch (toSqlType(dataType)) {
                case java.sql.Types.BIGINT:
                    return columnName + strings[15];
                case java.sql.Types.BOOLEAN:
                    return columnName + strings[43];
                case java.sql.Types.SMALLINT:
                    return columnName + strings[0];
                case java.sql.Types.INTEGER:
                    return columnName + strings[42];
                case java.sql.Types.VARCHAR:
                    return columnName + strings[41];
                case java.sql.Types.DOUBLE:
                    return columnName + strings[24];
                case java.sql.Types.FLOAT:
                    return columnName + strings[1];
                default:
                    return columnName + strings[20];
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // This fallback does not include columnName.
            return strings[6];
        }
    }

    /**
     * Any code not listed, such as REAL, falls to the default name. The catch can only be reached
     * if a table lookup fails.
     */
    public static String sqlTypeName(int sqlType) {

        try {
            switch (sqlType) {
                case java.sql.Types.BIGINT:
                    return strings[38];
                case java.sql.Types.BOOLEAN:
                    return strings[8];
                case java.sql.Types.SMALLINT:
                    return strings[30];
                case java.sql.Types.INTEGER:
                    return strings[11];
                case java.sql.Types.VARCHAR:
                    return strings[26];
                case java.sql.Types.DOUBLE:
                    return strings[9];
                case java.sql.Types.FLOAT:
                    return strings[16];
                default:
                    return strings[4];
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return strings[19];
        }
    }

    /**
     * Covers the seven DataType values that have a matching SQL type.
     */
    public static int toSqlType(DataType dataType) throws java.lang.Exception {

        if (dataType == DataType.Bool) {
            return java.sql.Types.BOOLEAN;
        } else if (dataType == DataType.Short) {
            return java.sql.Types.SMALLINT;
        } else if (dataType == DataType.Int) {
            return java.sql.Types.INTEGER;
        } else if (dataType == DataType.Long) {
            return java.sql.Types.BIGINT;
        } else if (dataType == DataType.Float) {
            return java.sql.Types.FLOAT;
        } else if (dataType == DataType.Double) {
            return java.sql.Types.DOUBLE;
        } else if (dataType == DataType.Text) {
            return java.sql.Types.VARCHAR;
        } else {
            // any other data type has no SQL type mapping
            throw new java.lang.Exception(strings[33]);
        }
    }

    /**
     * Not the exact reverse of toSqlType. REAL also becomes Float, and any code not listed becomes
     * Text, so a DATE column becomes Text.
     */
    public static DataType fromSqlType(int sqlType) throws java.lang.Exception {

        if (sqlType == java.sql.Types.BIGINT) {
            return DataType.Long;
        } else if (sqlType == java.sql.Types.BOOLEAN) {
            return DataType.Bool;
        } else if (sqlType == java.sql.Types.DOUBLE) {
            return DataType.Double;
        } else if (sqlType == java.sql.Types.FLOAT) {
            return DataType.Float;
        } else if (sqlType == java.sql.Types.REAL) {
            return DataType.Float;
        } else if (sqlType == java.sql.Types.INTEGER) {
            return DataType.Int;
        } else if (sqlType == java.sql.Types.SMALLINT) {
            return DataType.Short;
        } else if (sqlType == java.sql.Types.VARCHAR) {
            return DataType.Text;
        } else {
            return DataType.Text;
        }
    }
    public static void setState(int s) {
        state = s;
    }
    public static int getState() {
        return state;
    }
    /**
     * The result depends only on the current state. It is 118 when the state is zero and 0
     * otherwise.
     */
    public static int guardCode() {
       return (getState() == 0 ? 118 : 0);
    }

    /**
     * Filled once by the static initializer and indexed by position in every method. Any code that
     * changes the initializer must keep the indexes stable.
     */
    private static final String[] strings;

    static {
        // The table holds 44 entries, one for each index the methods use.
        String[] decoded = new String[44];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        setState(0);
        // The first chunk's length is given here. Each later chunk's length is read from the
        // character just after the previous chunk.
        char chunkLength = '\u0018';
        int position = -1;

        outer:
        while (true) {
            int key = 22;
            // The increment skips the length character (or starts at index 0). If fewer than
            // chunkLength characters remain, every slot not yet filled is set to "" and decoding
            // ends.
            position++;
            if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            String chunk = packed.substring(position, position + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    // The mask repeats every seven characters. Each character is XORed with key ^
                    // mask, so the same character in a different position or under a different key
                    // gives a different result.
                    switch (j % 7) {
                        case 0:
                            mask = 28;
                            break;
                        case 1:
                            mask = 58;
                            break;
                        case 2:
                            mask = 29;
                            break;
                        case 3:
                            mask = 35;
                            break;
                        case 4:
                            mask = 101;
                            break;
                        case 5:
                            mask = 83;
                            break;
                        default:
                            mask = 16;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }

                // Interning makes the decoded value the canonical instance of equal strings.
                String value = new String(chars).intern();
                // Mode -1 applies to chunks from the first source. After that source is used up,
                // decoding switches to the second source with key 35 and mode 0.
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        // In mode 0, the switch breaks here to run the key and substring steps
                        // below on the next chunk. When the input is used up, the whole decode
                        // ends instead.
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            break;
                        }
                        break outer;

                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(position);
                            continue outer;
                        }
                        // The first source is used up, so decoding restarts at position -1 on the
                        // second source with a chunk length of 25.
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '\u0019';
                        position = -1;
                        break;
                }
                // the next chunk is decoded with the second key
                key = 35;
                position++;
                chunk = packed.substring(position, position + chunkLength);
                mode = 0;
            }
        }
        // Assigned only after decoding finishes, so the final field is set exactly once.
        strings = decoded;
    }
}

package com.BrasaLin.JDBC;

import java.sql.SQLException;

/**
 * A database reached through an ODBC connection string; it opens only where a
 * JDBC driver for that string is on the class path (Java 17 ships none).
 */
public class OdbcDatabase extends GenericDatabase
{
	public OdbcDatabase(boolean readOnly, String connectionString) throws SQLException
	{
		super(readOnly, connectionString);
	}
}

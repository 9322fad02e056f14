package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A database reached through the JDBC connection string it is given, with
 * whichever driver on the class path serves that string.
 */
public class GenericDatabase extends JdbcDatabase implements Database
{
	public GenericDatabase(String connectionString) throws SQLException
	{
		this(false, connectionString);
	}

	protected GenericDatabase(boolean readOnly, String connectionString) throws SQLException
	{
		this.name = connectionString;
		this.url = connectionString;
		this.connection = DriverManager.getConnection(connectionString);
		if (readOnly) this.connection.setReadOnly(true);
		this.open = true;
	}
}

package com.BrasaLin.JDBC;

import java.sql.SQLException;

/** A database on a server, reached through the JDBC connection string it is given. */
public class RemoteDatabase extends GenericDatabase
{
	public RemoteDatabase(boolean readOnly, String connectionString) throws SQLException
	{
		super(readOnly, connectionString);
	}
}

package com.BrasaLin.JDBC;

import java.sql.SQLException;

/** The H2 database in the file at the given path, opened read-only. */
public class ReadOnlyDatabase extends EmbeddedDatabase
{
	public ReadOnlyDatabase(String path) throws SQLException
	{
		super(true, path);
	}
}

package com.BrasaLin.JDBC;

import java.sql.DriverManager;
import java.sql.SQLException;

/** An H2 database in the file at the given path, optionally opened read-only. */
public class EmbeddedDatabase extends JdbcDatabase implements Database
{
	public static final String URL_PREFIX = "jdbc:h2:file:";
	public static final String READ_ONLY = ";ACCESS_MODE_DATA=r";

	public EmbeddedDatabase(boolean readOnly, String path) throws SQLException
	{
		this.path = path;
		this.name = path;
		this.url = URL_PREFIX + path + (readOnly ? READ_ONLY : "");
		this.connection = DriverManager.getConnection(this.url);
		this.open = true;
	}
}

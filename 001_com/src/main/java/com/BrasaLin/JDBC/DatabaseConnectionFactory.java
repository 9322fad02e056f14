package com.BrasaLin.JDBC;

/** Another name of JdbcHelper. */
public class DatabaseConnectionFactory extends JdbcHelper
{
	public static DatabaseConnection connect(boolean readOnly, String path)
	{
		return JdbcHelper.open(readOnly, path);
	}
}

package com.BrasaLin.JDBC;

/** Another name of JdbcHelper. */
public class DatabaseFactory extends JdbcHelper
{
	public static Database open(boolean readOnly, String path)
	{
		// every class JdbcHelper opens is a Database
		return (Database) JdbcHelper.open(readOnly, path);
	}
}

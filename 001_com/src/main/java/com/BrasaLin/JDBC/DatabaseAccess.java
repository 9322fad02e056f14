package com.BrasaLin.JDBC;

/** Another name of DatabaseConnection. */
public interface DatabaseAccess extends DatabaseConnection
{
}

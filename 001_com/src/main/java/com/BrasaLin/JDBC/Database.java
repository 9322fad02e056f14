package com.BrasaLin.JDBC;

/**
 * Another name of DatabaseConnection; extends DatabaseAccess so that what
 * DatabaseFactory.open returns serves callers of all three names.
 */
public interface Database extends DatabaseAccess
{
}

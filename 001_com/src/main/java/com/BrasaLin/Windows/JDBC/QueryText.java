package com.BrasaLin.Windows.JDBC;

/**
 * The text of an SQL statement being composed, handed to whoever composes it.
 */
public class QueryText
{
	/** Takes the statement text a QueryText hands on. */
	public interface QueryTextListener
	{
		void setQueryText(QueryText source, String text);
	}
}

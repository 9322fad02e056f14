package com.BrasaLin.Windows.JDBC;

/**
 * The status of the request under way in the database tools: null while no
 * request has been stopped, which lets a copy run to its end.
 */
public class RequestContext
{
	protected static String status = null;

	public static String getStatus()
	{
		return status;
	}
}

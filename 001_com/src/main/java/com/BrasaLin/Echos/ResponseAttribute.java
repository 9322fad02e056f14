package com.BrasaLin.Echos;

/**
 * An attribute an {@link EchoResponse} carries: the name of a column of a shot or receiver table.
 */
public class ResponseAttribute
{
	private final String name;

	public ResponseAttribute(String name)
	{
		this.name = name == null ? "" : name;
	}

	public String getName() { return name; }
}

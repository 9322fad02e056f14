package com.BrasaLin.Echos;

/**
 * A station chosen for a table import (see {@link SeisTableInfo}): its number as text.
 */
public class SeisTableRecord
{
	private final String number;

	public SeisTableRecord(String number)
	{
		this.number = number == null ? "" : number.trim();
	}

	public String getNumber() { return number; }
}

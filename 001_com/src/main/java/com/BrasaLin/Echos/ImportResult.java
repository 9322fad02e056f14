package com.BrasaLin.Echos;

/**
 * The counts of an import by {@link TableImporter}: the stations read, added, replaced and left
 * (not chosen).
 */
public class ImportResult
{
	public int readCount = 0;
	public int addedCount = 0;
	public int replacedCount = 0;
	public int skippedCount = 0;
}

package com.BrasaLin.Echos;

/**
 * The counts of an import by {@link EchoImporter}: the stations read, the rows of the survey
 * table after the import, and the stations added or left (already there or repeated).
 */
public class ImportSummary
{
	public int totalCount = 0;
	public int projectCount = 0;
	public int addedCount = 0;
	public int skippedCount = 0;
}

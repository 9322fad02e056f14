package com.BrasaLin.Echos;

/**
 * The counts of a report compiled by {@link EchoReportBuilder}: the stations read, the report rows
 * of the line, and the stations written or left (unchanged or repeated).
 */
public class EchoReportResult
{
	public int totalCount = 0;
	public int labelCount = 0;
	public int updatedCount = 0;
	public int skippedCount = 0;
}

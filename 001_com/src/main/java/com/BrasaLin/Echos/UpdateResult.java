package com.BrasaLin.Echos;

/**
 * The counts of a geometry update by {@link GeometryUpdater}: the stations written (of which
 * inserted as new rows), the stations outside the range and the repeated stations.
 */
public class UpdateResult
{
	public int processedCount = 0;
	public int insertedCount = 0;
	public int skippedCount = 0;
	public int duplicateCount = 0;
}

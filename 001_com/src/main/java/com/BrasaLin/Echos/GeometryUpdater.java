package com.BrasaLin.Echos;

import java.util.Collections;
import java.util.HashSet;

import com.SoldeBex.Data.Table_Abstract;

/**
 * Updates a geometry table from a shot or receiver table: for each station in the range, the value
 * of the source column goes into the target column of the station's row on the Echos line (a new
 * row when there is none). A station met again is counted and not written twice.
 */
public class GeometryUpdater
{
	public static UpdateResult updateGeometry(Table_Abstract stations, Table_Abstract geometry, LineRange range,
			String sourceColumn, String lineName, String targetColumn) throws Exception
	{
		String job = "geometry update of line " + lineName;
		if (stations != null && stations.column_indexOfColumn(sourceColumn) < 0)
			throw new Exception(job + ": no column " + sourceColumn + " in the station table");
		StationRows rows = new StationRows(stations, geometry, lineName, Collections.singletonList(sourceColumn),
				Collections.singletonList(targetColumn), job);
		UpdateResult result = new UpdateResult();
		HashSet<Integer> seen = new HashSet<Integer>();
		for (int r = 0; r < stations.row_count(); r++) {
			int station = rows.station(r);
			if (range != null && !range.contains(station)) {
				result.skippedCount++;
				continue;
			}
			if (!seen.add(station)) {
				result.duplicateCount++;
				continue;
			}
			int row = rows.find(station);
			if (row < 0) {
				row = rows.append(station);
				result.insertedCount++;
			}
			rows.copy(r, row);
			result.processedCount++;
		}
		return result;
	}
}

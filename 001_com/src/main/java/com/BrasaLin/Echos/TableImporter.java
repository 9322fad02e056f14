package com.BrasaLin.Echos;

import java.util.HashSet;

import com.SoldeBex.Data.Table_Abstract;

/**
 * Imports the chosen stations and columns of a shot or receiver table (a {@link SeisTableInfo})
 * into a section table under the survey key (a row per station and key). A station already in the
 * section on that key is replaced; a station not chosen is left out.
 */
public class TableImporter
{
	public static ImportResult importTable(Table_Abstract stations, Table_Abstract section, SeisTableInfo info,
			String dataFolder, String surveyKey, String spreadFolder) throws Exception
	{
		String job = "import from " + dataFolder + " " + spreadFolder;
		StationRows rows = new StationRows(stations, section, surveyKey, info.getColumns(), null, job);
		HashSet<Integer> chosen = new HashSet<Integer>();
		for (SeisTableRecord record : info.getRecords()) {
			try {
				chosen.add((int) Math.round(Double.parseDouble(record.getNumber())));
			} catch (NumberFormatException e) {
				throw new Exception(job + ": not a station number: " + record.getNumber());
			}
		}
		ImportResult result = new ImportResult();
		for (int r = 0; r < stations.row_count(); r++) {
			result.readCount++;
			int station = rows.station(r);
			if (!chosen.isEmpty() && !chosen.contains(station)) {
				result.skippedCount++;
				continue;
			}
			int row = rows.find(station);
			if (row >= 0) {
				result.replacedCount++;
			} else {
				row = rows.append(station);
				result.addedCount++;
			}
			rows.copy(r, row);
		}
		return result;
	}
}

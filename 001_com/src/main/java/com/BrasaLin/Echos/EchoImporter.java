package com.BrasaLin.Echos;

import java.util.HashSet;

import com.SoldeBex.Data.Table_Abstract;

/**
 * Imports the attributes of a response, for each station of a shot or receiver table, into a
 * survey table under the Echos line value. A station already in the survey table on that line is
 * left as it is, so that an import run again adds nothing twice.
 */
public class EchoImporter
{
	public static ImportSummary importTable(Table_Abstract stations, Table_Abstract surveyTable,
			EchoResponse response, String description, String lineValue, String title) throws Exception
	{
		StationRows rows = new StationRows(stations, surveyTable, lineValue, StationRows.names(response), null,
				"import " + title + " " + description);
		ImportSummary result = new ImportSummary();
		HashSet<Integer> seen = new HashSet<Integer>();
		for (int r = 0; r < stations.row_count(); r++) {
			result.totalCount++;
			int station = rows.station(r);
			if (!seen.add(station) || rows.find(station) >= 0) {
				result.skippedCount++;
				continue;
			}
			rows.copy(r, rows.append(station));
			result.addedCount++;
		}
		result.projectCount = surveyTable.row_count();
		return result;
	}
}

package com.BrasaLin.Echos;

import java.util.HashSet;

import com.SoldeBex.Data.Table_Abstract;

/**
 * Compiles an Echos report: the attributes of a response, for each station of a shot or receiver
 * table, into the record table under the Echos line value (a row per station and line).
 * {@link #compileReport} updates the line's rows; {@link #compileAlternateReport} writes them
 * anew.
 */
public class EchoReportBuilder
{
	public static EchoReportResult compileReport(Table_Abstract stations, Table_Abstract records,
			EchoResponse response, String description, String lineValue, String title) throws Exception
	{
		return compile(stations, records, response, description, lineValue, title, false);
	}

	public static EchoReportResult compileAlternateReport(Table_Abstract stations, Table_Abstract records,
			EchoResponse response, String description, String lineValue, String title) throws Exception
	{
		return compile(stations, records, response, description, lineValue, title, true);
	}

	private static EchoReportResult compile(Table_Abstract stations, Table_Abstract records,
			EchoResponse response, String description, String lineValue, String title, boolean anew) throws Exception
	{
		StationRows rows = new StationRows(stations, records, lineValue, StationRows.names(response), null,
				"report " + title + " " + description);
		if (anew)
			rows.removeLine();
		EchoReportResult result = new EchoReportResult();
		HashSet<Integer> seen = new HashSet<Integer>();
		for (int r = 0; r < stations.row_count(); r++) {
			result.totalCount++;
			int station = rows.station(r);
			if (!seen.add(station)) {
				result.skippedCount++;
				continue;
			}
			int row = rows.find(station);
			boolean added = row < 0;
			if (added)
				row = rows.append(station);
			if (rows.copy(r, row) || added)
				result.updatedCount++;
			else
				result.skippedCount++;
		}
		result.labelCount = rows.lineRowCount();
		return result;
	}
}

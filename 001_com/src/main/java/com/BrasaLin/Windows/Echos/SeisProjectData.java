package com.BrasaLin.Windows.Echos;

import java.util.List;

import com.SoldeBex.Data.Table_Abstract;

/**
 * {@link EchoDataSource} under the names the 002 part's wizards use: a section is a survey, a
 * geometry table a survey's table, and the numbers added to a section are its registered names.
 */
public class SeisProjectData extends EchoDataSource
{
	/** over the shot and receiver tables of the open session */
	public SeisProjectData() { super(); }

	/** over the shot and receiver tables given */
	public SeisProjectData(Table_Abstract shots, Table_Abstract receivers) { super(shots, receivers); }

	public int findSection(String name) { return findSurvey(name); }
	public int createSection(String name) { return createSurvey(name); }
	public Table_Abstract getShotSection(int index) { return getShotSurveyTable(index); }
	public Table_Abstract getRecSection(int index) { return getRecSurveyTable(index); }
	public void addToSection(Table_Abstract section, String name, List<String> numbers) throws Exception { addAttributes(section, name, numbers); }
	public int getLineIndex(String name) { return getRecordIndex(name); }
	public Table_Abstract getShotGeometryTable(int index) { return getShotRecords(index); }
	public Table_Abstract getRecGeometryTable(int index) { return getRecRecords(index); }
}

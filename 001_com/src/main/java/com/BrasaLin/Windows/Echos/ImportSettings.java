package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.SeisTableInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;

/**
 * The settings the table import and results wizards ({@link SeisImportWizard},
 * {@link ResultsWizard}) gather on their pages.
 */
public class ImportSettings
{
	public String fileName = "";			// the section the import goes to
	public String dataFolder = "";			// the folder of the Echos survey
	public String spreadFolder = "";		// the folder of the spreads
	public int importType = -1;				// the number of the Echos line the import is for
	public XtParadigmSurvey surveyMode;		// the open Echos survey of the import
	public SeisTableInfo shotDefaults;		// what the shot page starts with
	public SeisTableInfo recDefaults;		// what the receiver page starts with
	public String geometryName = "";		// the geometry the results go to
	public String sourceColumn = "";		// the station table column the results take
	public String targetColumn = "";		// the geometry table column they go to
	public int lineIndex = -1;				// the number of the Echos line of the results
	public XtParadigmSurvey lineSource;		// the open Echos survey of the results
	public int defaultStart;				// the first station the pages start with
	public int defaultEnd;					// the last station the pages start with

	private static String tip = null;		// a hint to show; none while null

	public static String getTip() { return tip; }
	public static void setTip(String value) { tip = value; }
}

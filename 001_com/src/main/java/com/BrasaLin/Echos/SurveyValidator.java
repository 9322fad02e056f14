package com.BrasaLin.Echos;

/**
 * Checks the two names that open an Echos survey (the study, or the folder holding it, and the
 * survey) before the survey is opened.
 */
public class SurveyValidator
{
	/**
	 * @throws Exception when a name is missing or the survey name is blank
	 */
	public static void validate(String study, String survey) throws Exception
	{
		if (study == null)
			throw new Exception("Echos survey: no study given");
		if (survey == null || survey.trim().isEmpty())
			throw new Exception("Echos survey: no survey name given in study " + study);
	}
}

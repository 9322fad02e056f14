package com.BrasaLin.Echos;

/**
 * {@link SurveyValidator} under the name the 001 part's loader uses.
 */
public class EchosArgumentValidator extends SurveyValidator
{
}

package com.BrasaLin.Echos;

/**
 * {@link EchosUserPrompt} under the names the 002 part's loader uses.
 */
public class UserPrompt
{
	public static void promptForUser() { EchosUserPrompt.promptEchosUser(); }
}

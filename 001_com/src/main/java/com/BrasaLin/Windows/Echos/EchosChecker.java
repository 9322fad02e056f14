package com.BrasaLin.Windows.Echos;

/**
 * {@link EnvVarChecker} under the names the 002 part uses.
 */
public class EchosChecker extends EnvVarChecker
{
	public static boolean check(String varName) { return checkEnvVar(varName); }
}

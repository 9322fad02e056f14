package com.BrasaLin.Echos;

/**
 * {@link SessionStarter} under the names the 001 part's loader uses.
 */
public class EchosSession extends SessionStarter
{
	public static void establish(String user) throws Exception { start(user); }
}

package com.BrasaLin.Echos;

/**
 * Starts the Echos session of a user once the interface's environment is initialised: the user
 * the session runs for is kept for the program's run.
 */
public class SessionStarter
{
	static String sessionUser = null;

	/**
	 * @throws Exception when no user is given
	 */
	public static void start(String user) throws Exception
	{
		if (user == null || user.trim().isEmpty())
			throw new Exception("Echos session: no user name");
		sessionUser = user.trim();
	}
}

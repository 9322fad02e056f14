package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

/**
 * Static class used to check for an environment variable needed by Echos.
 */

public class EnvVarChecker
{
	/**
	 * Checks whether the environment variable needed by Echos is set, and shows a message that mentions varName if it isn't.
	 * 
	 * @param varName Name included in the message shown when the variable is missing.
	 * @return True if the environment variable exists, false otherwise.
	 */
	
	public static boolean checkEnvVar(String varName)
	{
		boolean status = true;
		
		try
		{
			String envVar = System.getenv(messages[1]);
			
			if(envVar == null)
			{
				status = false;
				
				StringBuilder builder = new StringBuilder();
				
				builder.append(messages[3]);
				builder.append(messages[0]+varName+messages[2]);
				builder.append(messages[4]);
				builder.append(messages[5]);
				
				JOptionPane.showMessageDialog(null, builder.toString());
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
		
		return status;
	}
	
	private static final String[] messages = new String[6];
	
	static
	{
		int count = unpackStrings(messages, 0, "", 12, 82);
		unpackStrings(messages, count, "", 22, 111);
	}
	
	/**
	 * Splits a packed source into length-prefixed pieces and unmasks each one into the target array.
	 * 
	 * @return The number of entries filled in the target so far.
	 */
	
	private static int unpackStrings(String[] target, int count, String source, int firstLength, int key)
	{
		int length = firstLength;
		int position = -1;
		
		while(true)
		{
			position++;
			if(position+length > source.length()) { java.util.Arrays.fill(target, count, target.length, ""); return count; }
			char[] chars = source.substring(position, position+length).toCharArray();
			
			for(int index = 0; index < chars.length; index++)
				chars[index] = (char)(chars[index] ^ (key ^ maskAt(index)));
			
			target[count++] = new String(chars).intern();
			
			position += length;
			if(position >= source.length()) return count;
			length = source.charAt(position);
		}
	}
	
	private static int maskAt(int index)
	{
		switch(index % 7)
		{
			case 0: return 75;
			case 1: return 75;
			case 2: return 122;
			case 3: return 126;
			case 4: return 107;
			case 5: return 102;
			default: return 21;
		}
	}
}

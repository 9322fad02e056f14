package com.SoldeBex.Tools;

import java.util.ArrayList;

/**
 * String checks, clean-ups and splitting.
 */
public class Tools_Strings
{
	/**
	 * @return true when the text is not empty and holds only ASCII letters and
	 *         digits, plus underscores and spaces where allowed
	 */
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		if (text == null || text.isEmpty())
		{
			return false;
		}
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (isAsciiLetterOrDigit(c)) continue;
			if (allowUnderscore && c == '_') continue;
			if (allowSpace && c == ' ') continue;
			return false;
		}
		return true;
	}

	/** Keeps only ASCII letters, digits and underscores. */
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	/**
	 * Keeps only ASCII letters, digits and underscores.
	 * @param spacesToUnderscore true: white space becomes an underscore instead of being dropped
	 */
	public static String removeCrap(String text, boolean spacesToUnderscore)
	{
		if (text == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (isAsciiLetterOrDigit(c) || c == '_')
			{
				b.append(c);
			}
			else if (spacesToUnderscore && Character.isWhitespace(c))
			{
				b.append('_');
			}
		}
		return b.toString();
	}

	/** Drops all white space. */
	public static String removeSpace(String text)
	{
		if (text == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (!Character.isWhitespace(c))
			{
				b.append(c);
			}
		}
		return b.toString();
	}

	/** @return whether the text, leading white space left out, begins with the prefix in any case */
	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		if (text == null || prefix == null)
		{
			return false;
		}
		String t = text.stripLeading();
		return t.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** @return whether the first character is a digit */
	public static boolean startsWithNumber(String text)
	{
		return text != null && !text.isEmpty() && Character.isDigit(text.charAt(0));
	}

	/** Splits at white space, commas and semicolons; no empty tokens. */
	public static ArrayList<String> tokenizer(String text)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (text == null)
		{
			return tokens;
		}
		for (String t : text.split("[\\s,;]+"))
		{
			if (!t.isEmpty())
			{
				tokens.add(t);
			}
		}
		return tokens;
	}

	/**
	 * Splits at spaces and tabs.
	 * @param keepEmpty true: two separators in a row give an empty token
	 */
	public static ArrayList<String> tokenizer_space(String text, boolean keepEmpty)
	{
		return split(text, keepEmpty ? "[ \\t]" : "[ \\t]+", keepEmpty, false);
	}

	/**
	 * Splits at commas; tokens are trimmed.
	 * @param keepEmpty true: empty fields are kept, so that positions hold
	 */
	public static ArrayList<String> tokenizer_comma(String text, boolean keepEmpty)
	{
		return split(text, ",", keepEmpty, true);
	}

	/**
	 * Splits at the separator, except inside double quotes. Tokens are trimmed and
	 * their enclosing quotes taken off; empty fields are kept.
	 */
	public static ArrayList<String> tokenizer_improved(String text, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (text == null)
		{
			return tokens;
		}
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '"')
			{
				if (quoted && i + 1 < text.length() && text.charAt(i + 1) == '"')
				{
					current.append('"');
					i++;
				}
				else
				{
					quoted = !quoted;
				}
			}
			else if (c == separator && !quoted)
			{
				tokens.add(current.toString().trim());
				current.setLength(0);
			}
			else
			{
				current.append(c);
			}
		}
		tokens.add(current.toString().trim());
		return tokens;
	}

	protected static ArrayList<String> split(String text, String regex, boolean keepEmpty, boolean trim)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if (text == null)
		{
			return tokens;
		}
		String source = keepEmpty ? text : text.strip();
		if (source.isEmpty())
		{
			return tokens;
		}
		for (String t : source.split(regex, -1))
		{
			String token = trim ? t.trim() : t;
			if (keepEmpty || !token.isEmpty())
			{
				tokens.add(token);
			}
		}
		return tokens;
	}

	protected static boolean isAsciiLetterOrDigit(char c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
	}
}

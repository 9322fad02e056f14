/*
 * Holds one XtParadigmSeisDataAttributeInfo with copies of its group, survey, type, subtype, index
 * range, stride, count and flags, read once in the constructor. The getters return those stored
 * copies rather than asking the wrapped object again. getInfo returns the wrapped object itself,
 * and toString reads type and subtype live from it. A static block fills a two-entry string table
 * when the class loads, and the constructor compares type and subtype against it.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;
import com.BrasaLin.Refraction.RefractionSession;

public class AttributeInfoWrapper
{
	XtParadigmSeisDataAttributeInfo info;
	String group;
	String survey;
	String type;
	String subtype;
	int startIndex;
	int endIndex;
	int stride;
	int count;
	int flags;
	private static final String[] strings;

	// decodes the string table
	static
	{
		// Each pass reads chunkLength characters from pos and XORs each with 99 combined with a
		// mask that cycles over seven positions (position 0 gives 99 ^ 125 = 30), then stores the
		// result. The character right after a chunk sets the next chunk's length. If a chunk would
		// run past the end, the remaining slots are set to "" so no entry is left null.
		String[] decoded = new String[2];
		int index = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\b';
		int pos = -1;
		while (true)
		{
			pos++;
			if (pos + chunkLength > data.length()) { java.util.Arrays.fill(decoded, index, decoded.length, ""); break; }
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				switch (n % 7)
				{
				case 0:
					mask = 125;
					break;
				case 1:
					mask = 22;
					break;
				case 2:
					mask = 86;
					break;
				case 3:
					mask = 62;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 15;
					break;
				default:
					mask = 104;
					break;
				}
				chars[n] = (char) (chars[n] ^ (99 ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		strings = decoded;
	}


	/**
	 * A null info, or a null type returned by it, throws NullPointerException here.
	 */
	public AttributeInfoWrapper(XtParadigmSeisDataAttributeInfo info )
	{
		this.info = info;
		group = info.getGroup();
		int sharedFlags[] = EchoRecord.getSharedArray();
		survey = info.getSurvey();
		startIndex = info.getStartIndex();
		endIndex = info.getEndIndex();
		type = info.getType();
		subtype = info.getSubtype();
		stride = info.getStride();
		count = info.getCount();
		flags = info.getFlags();
		if (type.equals(strings[0]))
		{
			if (subtype.equals(strings[1]))
			{
				int hits = 0;
				hits++;
			}
		}
		if (sharedFlags == null)
			RefractionSession.trace("");
	}

	public XtParadigmSeisDataAttributeInfo getInfo()
	{
		return info;
	}

	public String getGroup()
	{
		return group;
	}

	public String getSurvey()
	{
		return survey;
	}

	public int getStartIndex()
	{
		return startIndex;
	}

	public int getEndIndex()
	{
		return endIndex;
	}

	public String getType()
	{
		return type;
	}

	public String getSubtype()
	{
		return subtype;
	}

	public int getStride()
	{
		return stride;
	}

	public int getCount()
	{
		return count;
	}

	public int getFlags()
	{
		return flags;
	}
	
	/**
	 * Has a side effect: when RefractionSession has no shared state, it installs a new
	 * four-element shared array in EchoRecord.
	 */
	@Override
	public String toString()
	{
		EchoRecord.getSharedArray();
		String text  =  info.getType() + " " + info.getSubtype();
		if (RefractionSession.getSharedState() == null)
			EchoRecord.setSharedArray(new int[4]);
		return text;
	}
}

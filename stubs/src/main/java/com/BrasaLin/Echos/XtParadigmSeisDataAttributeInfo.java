package com.BrasaLin.Echos;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the description
// of a seismic data attribute of a survey. The 002 part reads the same values
// as keyName (group), description (survey), valueName (type), unitName
// (subtype), sampleCount (count) and sampleInterval (stride).
//------------------------------------------------------------------------------
public class XtParadigmSeisDataAttributeInfo
{
	private final String group;
	private final String survey;
	private final String type;
	private final String subtype;
	private final int startIndex;
	private final int endIndex;
	private final int stride;
	private final int count;
	private final int flags;
	private final int lineCount;

	public XtParadigmSeisDataAttributeInfo( String group, String survey, String type, String subtype,
			int startIndex, int endIndex, int stride, int count, int flags, int lineCount )
	{
		this.group = group;
		this.survey = survey;
		this.type = type;
		this.subtype = subtype;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.stride = stride;
		this.count = count;
		this.flags = flags;
		this.lineCount = lineCount;
	}

	public String getGroup(){ return group; }
	public String getKeyName(){ return getGroup(); }
	public String getSurvey(){ return survey; }
	public String getDescription(){ return getSurvey(); }
	public String getType(){ return type; }
	public String getValueName(){ return getType(); }
	public String getSubtype(){ return subtype; }
	public String getUnitName(){ return getSubtype(); }
	public int getStartIndex(){ return startIndex; }
	public int getEndIndex(){ return endIndex; }
	public int getStride(){ return stride; }
	public int getSampleInterval(){ return getStride(); }
	public int getCount(){ return count; }
	public int getSampleCount(){ return getCount(); }
	public int getFlags(){ return flags; }
	public int getLineCount(){ return lineCount; }
}

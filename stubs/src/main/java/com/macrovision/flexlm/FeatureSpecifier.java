// Stand-in for the FlexLM licence client, which is a licence server's and cannot be had here.
package com.macrovision.flexlm;

/** A licensed feature: its name and version. */
public class FeatureSpecifier
{
	protected final String name;
	protected final String version;

	public FeatureSpecifier( String name, String version )
	{
		this.name = name;
		this.version = version;
	}

	public String getName(){ return name; }
	public String getVersion(){ return version; }
}

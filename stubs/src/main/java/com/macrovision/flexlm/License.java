// Stand-in for the FlexLM licence client, which is a licence server's and cannot be had here.
// There is no licence server: every checkout is refused.
package com.macrovision.flexlm;

/** A licence of a feature, checked out from a licence file or server. */
public class License
{
	/** where a licence came from */
	public static class Source
	{
		protected final String name;

		public Source( String name ){ this.name = name; }
		public String getName(){ return name; }
	}

	protected final FeatureSpecifier feature;
	protected final Source source;

	public License( FeatureSpecifier feature, String licensePath, VendorInfo vendor, Object options )
	{
		this.feature = feature;
		this.source = new Source( licensePath );
	}

	/** always refused: no licence server can be reached */
	public boolean checkout( int count )
	{
		throw new FlexlmException( "licence refused: no licence server for " + feature.getName() + " " + feature.getVersion() );
	}

	public FeatureSpecifier getFeatureSpecifier(){ return feature; }
	public Source getLicenseSource(){ return source; }
}

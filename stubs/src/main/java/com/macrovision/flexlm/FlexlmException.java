// Stand-in for the FlexLM licence client, which is a licence server's and cannot be had here.
package com.macrovision.flexlm;

/** A licence client error. */
public class FlexlmException extends RuntimeException
{
	public FlexlmException( String message )
	{
		super( message );
	}
}

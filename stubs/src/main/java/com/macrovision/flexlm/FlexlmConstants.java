// Stand-in for the FlexLM licence client, which is a licence server's and cannot be had here.
package com.macrovision.flexlm;

/** The licence client's constants (none are used by the program). */
public interface FlexlmConstants
{
}

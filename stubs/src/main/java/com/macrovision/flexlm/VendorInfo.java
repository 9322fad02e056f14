// Stand-in for the FlexLM licence client, which is a licence server's and cannot be had here.
package com.macrovision.flexlm;

/** What the licence client knows of the program's vendor (the program reads nothing of it). */
public interface VendorInfo
{
}

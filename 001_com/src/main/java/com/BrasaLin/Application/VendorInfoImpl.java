package com.BrasaLin.Application;

import com.macrovision.flexlm.VendorInfo;

//------------------------------------------------------------------------------
// The program's vendor as the licence client needs it.
//------------------------------------------------------------------------------
public class VendorInfoImpl implements VendorInfo
{
}

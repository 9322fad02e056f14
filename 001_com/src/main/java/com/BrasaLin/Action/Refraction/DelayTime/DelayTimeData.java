package com.BrasaLin.Action.Refraction.DelayTime;

//------------------------------------------------------------------------------
// The delay-time solution's data under the name the velocity grid builder of
// this package uses (its static fields are those of the one class).
//------------------------------------------------------------------------------
public class DelayTimeData extends com.BrasaLin.Refraction.DelayTime.DelayTimeData
{
}

package com.BrasaLin.Action;

//------------------------------------------------------------------------------
// A job under the name the 002 projects use.
//------------------------------------------------------------------------------
public abstract class Action extends ActionBase
{
}

package com.BrasaLin.Action;

//------------------------------------------------------------------------------
// The queue of jobs under the name the 001 projects use.
//------------------------------------------------------------------------------
public class ActionList extends ActionManager
{
}

package com.BrasaLin.Echos;

import java.util.ArrayList;

//------------------------------------------------------------------------------
// Stand-in for the outside Echos data system's Java interface: the studies
// the environment knows, here the names of the sub-folders of the study
// folder the environment was started with (see XtParadigmEnvironment).
//------------------------------------------------------------------------------
public class XtStudyInfoList
{
	private final ArrayList<String> names = new ArrayList<String>();

	XtStudyInfoList( ArrayList<String> studyNames ){ names.addAll( studyNames ); }

	int size(){ return names.size(); }
	String get( int i ){ return names.get( i ); }
}

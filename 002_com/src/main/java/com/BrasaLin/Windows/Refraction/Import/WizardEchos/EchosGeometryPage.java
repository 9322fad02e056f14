package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Windows.Echos.GeometryPage;

//------------------------------------------------------------------------------
// The line of the Echos survey the import is for: the geometry page of the
// Echos wizards over the import's survey (the folder the file page chose);
// the line's number goes into the settings' surveyIndex.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class EchosGeometryPage extends GeometryPage
{
	public EchosGeometryPage( EchosWizardState state )
	{
		super( state );
	}
}

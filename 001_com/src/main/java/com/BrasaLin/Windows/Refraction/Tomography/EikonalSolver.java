package com.BrasaLin.Windows.Refraction.Tomography;

//------------------------------------------------------------------------------
// The tomography dialog under the name the interactive tomography panel
// gives it (EikonalSolver.TomographyType.Eikonal3D with the picks).
//------------------------------------------------------------------------------
public class EikonalSolver extends TomographyDialog
{
	public EikonalSolver( TomographyType type, InversionKind kind )
	{
		super( type, kind );
	}
}

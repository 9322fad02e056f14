package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

//------------------------------------------------------------------------------
// What a node of a delay-time model holds for its layer: the mean elevation
// of the layer's top, its velocity (both may be edited), the mean delay time
// of its refractor and the mean thickness of the layer (both follow).
//------------------------------------------------------------------------------
public enum ParameterType
{
	Elevation( "Elevation" ),
	Velocity( "Velocity" ),
	Delay( "Delay time" ),
	Thickness( "Thickness" );

	public final String Description;

	ParameterType( String description )
	{
		Description = description;
	}

	public boolean isEditable(){ return this == Elevation || this == Velocity; }
}

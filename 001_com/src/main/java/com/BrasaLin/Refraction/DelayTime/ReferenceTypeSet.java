package com.BrasaLin.Refraction.DelayTime;

//------------------------------------------------------------------------------
// What the statics reference velocity is: the reference value itself, the
// refractor velocity solved at each station, or the mean refractor velocity
// of the survey. The dialog lists the types in this order.
//------------------------------------------------------------------------------
public class ReferenceTypeSet
{
	public enum ReferenceType
	{
		ReplacementVelocity( "Replacement velocity" ),
		RefractorVelocity( "Refractor velocity" ),
		MeanRefractorVelocity( "Mean refractor velocity" );

		public final String Description;

		ReferenceType( String description )
		{
			Description = description;
		}
	}

	public static int indexOf( ReferenceType type )
	{
		return type == null ? 0 : type.ordinal();
	}

	// the type at a list position; out of range gives the nearest type
	public static ReferenceType fromIndex( int index )
	{
		ReferenceType[] types = ReferenceType.values();
		return types[Math.max( 0, Math.min( types.length - 1, index ) )];
	}
}

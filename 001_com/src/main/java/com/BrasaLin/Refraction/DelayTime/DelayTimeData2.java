package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

//------------------------------------------------------------------------------
// What the delay-time model wizard collects: the model's name, the table its
// stations come from, how the depths are referenced, the refractor and
// surface overrides, and how the model is reduced and referenced.
//------------------------------------------------------------------------------
public class DelayTimeData2
{
	public enum DepthReference
	{
		FixedElevation( "Fixed elevation" ),
		FixedDepth( "Fixed depth" ),
		RefractorSurface( "Refractor surface" ),
		Surface( "Surface" ),
		DatabaseColumn( "Database column" );

		public final String Description;

		DepthReference( String description )
		{
			Description = description;
		}
	}

	public enum ReductionMode
	{
		Normal( "Normal" );

		public final String Description;

		ReductionMode( String description )
		{
			Description = description;
		}
	}

	public enum ReferenceMode
	{
		None( "None" ),
		ZeroMean( "Zero mean" ),
		TieToAnother( "Tie to another model" );

		public final String Description;

		ReferenceMode( String description )
		{
			Description = description;
		}
	}

	/** the stations the model is built from, and how many shots they hold */
	public Table_Abstract sourceData = new Table_Memory();
	public int shotCount = 1;
	public String tableName = "";

	/** the depth reference and its values */
	public DepthReference depthReference = DepthReference.FixedElevation;
	public double fixedDepth = 200.0;
	public double fixedElevation = 0.0;
	public int shotNumber = 1;

	/** a refractor velocity and depth that replace the solved ones */
	public boolean useRefractorOverride = false;
	public double refractorVelocity = 100.0;
	public double refractorDepth = 0.0;

	/** the surface layer's velocity and depth */
	public double surfaceVelocity = 100.0;
	public double surfaceDepth = 0.0;

	/** the model */
	public String modelName = "";
	public ReductionMode reductionMode = ReductionMode.Normal;
	public ReferenceMode referenceMode = ReferenceMode.None;
	public String tiedModelName = "";
}

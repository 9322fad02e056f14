package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.Locale;

import com.BrasaLin.Refraction.DelayTime.DelayTimeResult;

//------------------------------------------------------------------------------
// A parameter of a layer of a delay-time model (a leaf of the model's tree):
// its type and the layer (curve) it belongs to; its value is the mean over
// the model's stations.
//------------------------------------------------------------------------------
public class ModelNode
{
	protected final ModelCurve curve;
	protected final ParameterType type;

	public ModelNode( ModelCurve curve, ParameterType type )
	{
		this.curve = curve;
		this.type = type;
	}

	public ParameterType getParameterType(){ return type; }
	public ModelCurve getCurve(){ return curve; }
	public int getLayer(){ return curve.getLayer(); }

	/** the mean of the parameter over the stations; NO_VALUE when none has it */
	public double getValue()
	{
		return valueIn( curve.getModel().getResult() );
	}

	public double valueIn( DelayTimeResult result )
	{
		int n = curve.getLayer();
		switch( type )
		{
			case Elevation: return result.meanElevation( n );
			case Velocity: return result.meanVelocity( n );
			case Delay: return result.meanDelay( n );
			default: return result.meanThickness( n );
		}
	}

	public static String format( double value )
	{
		return value == DelayTimeResult.NO_VALUE ? "-" : String.format( Locale.ROOT, "%.2f", value );
	}

	@Override
	public String toString()
	{
		return type.Description + ": " + format( getValue() );
	}
}

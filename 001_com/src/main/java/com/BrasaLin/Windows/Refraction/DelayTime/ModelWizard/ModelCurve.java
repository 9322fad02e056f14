package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Color;
import java.util.ArrayList;

//------------------------------------------------------------------------------
// A layer of a delay-time model: the surface layer (0) or refractor n, with
// its parameter nodes (velocity and elevation of its top; the refractors'
// delay; the thickness of every layer above the deepest refractor). Profiles
// draw the top of the layer as a curve in its colour.
//------------------------------------------------------------------------------
public class ModelCurve
{
	protected static final Color[] COLORS = { new Color( 120, 80, 40 ), Color.BLUE, new Color( 0, 140, 0 ), Color.MAGENTA, Color.ORANGE, Color.CYAN };

	protected final DelayModel model;
	protected final int layer;
	protected final ArrayList<ModelNode> nodes = new ArrayList<ModelNode>();

	public ModelCurve( DelayModel model, int layer, int layerCount )
	{
		this.model = model;
		this.layer = layer;
		nodes.add( new ModelNode( this, ParameterType.Velocity ) );
		nodes.add( new ModelNode( this, ParameterType.Elevation ) );
		if( layer > 0 ) nodes.add( new ModelNode( this, ParameterType.Delay ) );
		if( layer + 1 < layerCount ) nodes.add( new ModelNode( this, ParameterType.Thickness ) );
	}

	public DelayModel getModel(){ return model; }
	public int getLayer(){ return layer; }
	public ArrayList<ModelNode> getNodes(){ return nodes; }

	public ModelNode getNode( ParameterType type )
	{
		for( ModelNode n : nodes ) if( n.getParameterType() == type ) return n;
		return null;
	}

	public Color getColor(){ return COLORS[layer % COLORS.length]; }

	@Override
	public String toString()
	{
		return layer == 0 ? "Surface layer" : "Refractor " + layer;
	}
}

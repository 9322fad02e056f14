package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

//------------------------------------------------------------------------------
// A parameter node shown a second time in the model's tree, under the group
// of its type (all velocities, all elevations), named with its layer.
//------------------------------------------------------------------------------
public class ModelWrapperNode
{
	protected final ModelNode node;

	public ModelWrapperNode( ModelNode node )
	{
		this.node = node;
	}

	public ModelNode getNode(){ return node; }

	@Override
	public String toString()
	{
		return node.getCurve().toString() + ": " + ModelNode.format( node.getValue() );
	}
}

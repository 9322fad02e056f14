package com.SoldeBex.Windows.Parameter;

/**
 * Kind of a node of the parameter tree model (see ParameterTreeModelNode).
 */
public enum ParameterTreeModelNodeType
{
	/** an inner node that groups other nodes */
	Group,
	/** a leaf that edits one value of the parameter tree */
	Value,
	/** a leaf that picks one value out of a list of options */
	Choice
}

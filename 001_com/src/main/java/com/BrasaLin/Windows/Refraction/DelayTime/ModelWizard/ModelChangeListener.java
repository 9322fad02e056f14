package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

//------------------------------------------------------------------------------
// Hears that a delay-time model changed: its tree is shown again, all rows
// open. The model is the tree's root; the label names what changed.
//------------------------------------------------------------------------------
public interface ModelChangeListener
{
	public void expandAllRows( Object treeObj, String label );
}

package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.GenericObjectListener;

//------------------------------------------------------------------------------
// PickingWidget2 (which traces to pick) under the name the picking workers
// give it, without a title.
//------------------------------------------------------------------------------
public class PickingWidget extends PickingWidget2
{
	public PickingWidget(){ super( null ); }

	public GenericObjectListener events(){ return getListener(); }
	public GenericObjectListener listeners(){ return getListener(); }
}

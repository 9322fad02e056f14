package com.BrasaLin.Windows.Refraction.Picking;

//------------------------------------------------------------------------------
// ExpandTableDialog (adds a pick column to the trace table) under the names
// the picking dialog uses: open() shows it, confirmed tells whether a column
// was added.
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class PickColumnDialog extends ExpandTableDialog
{
	public boolean confirmed = false;

	public void open()
	{
		showDialog();
		confirmed = accepted;
	}
}

package com.BrasaLin.Action.Export;

import com.BrasaLin.Windows.Java2D.Paintables.PaintableGate;

//------------------------------------------------------------------------------
// The live traces of the shots as NumPy files in outputDirectory
// (ShotExporter); with selectedOnly only the shots inside the selection
// (x and y are the shot table's second and third columns, as TableParser
// lays the station tables out).
//------------------------------------------------------------------------------
public class SelectionDirectoryExporter extends ShotExporter
{
	public boolean selectedOnly = false;
	public PaintableGate selection = null;

	@Override
	protected void exportShot( int iShot )
	{
		if( selectedOnly && selection != null && shotTable.column_count() > 2
				&& !selection.contains( shotTable.getDouble( iShot, 1 ), shotTable.getDouble( iShot, 2 ) ) ) return;
		super.exportShot( iShot );
	}
}

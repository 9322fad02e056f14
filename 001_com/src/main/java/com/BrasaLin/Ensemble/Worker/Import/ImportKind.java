package com.BrasaLin.Ensemble.Worker.Import;

//------------------------------------------------------------------------------
// What the input worker of a processing sequence gathers its ensembles by.
//------------------------------------------------------------------------------
public class ImportKind
{
	public enum Mode
	{
		Shot,
		Receiver,
		Bin
	}
}

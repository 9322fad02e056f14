package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

//------------------------------------------------------------------------------
// A file of trace samples that fills the data of an ensemble's traces whose
// headers came from elsewhere (a project's trace table). The traces of the
// file are those whose value of the ensemble's first sort entry is the file
// id; the second sort entry holds each trace's 0-based number in the file.
//------------------------------------------------------------------------------
public interface ISeismicFile
{
	public int samplesPerTrace();

	public void populateEnsembleWithData( Ensemble ensemble, int fileId );
}

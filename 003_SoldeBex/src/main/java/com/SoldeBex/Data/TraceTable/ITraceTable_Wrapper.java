package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;

//------------------------------------------------------------------------------
// The trace table of a project together with its indexes: gathers are read
// from it by the value of a key column.
//------------------------------------------------------------------------------
public interface ITraceTable_Wrapper
{
	/** the trace table itself */
	public ITraceTable traceTable();

	/**
	 * Adds to the ensemble one trace per row whose value in the key column lies
	 * in [from, to], ordered by that value and then by row; the headers get
	 * every column of the row.
	 */
	public void populateEnsemble( Ensemble ensemble, String keyColumn, int from, int to );

	/** Builds the indexes again, e.g. after rows were appended. */
	public void recreateIndexers();
}

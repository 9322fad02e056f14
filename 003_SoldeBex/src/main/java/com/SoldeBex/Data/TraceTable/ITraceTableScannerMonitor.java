package com.SoldeBex.Data.TraceTable;

//------------------------------------------------------------------------------
// Told how far a scan of a trace table has come (dialogs and widgets that
// run a scanner show it).
//------------------------------------------------------------------------------
public interface ITraceTableScannerMonitor
{
	/** the part of the table scanned so far, 0 to 100 */
	public void setPercentDone( double percentDone );

	/** a line about the current step of the scan */
	public void setMessage( String message );
}

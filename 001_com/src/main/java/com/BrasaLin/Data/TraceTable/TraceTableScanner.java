package com.BrasaLin.Data.TraceTable;

//------------------------------------------------------------------------------
// TraceScanner under the names the offset-bin picker (TracePickerWidget)
// gives it: processTrace() is called for each trace with its absolute
// offset, the rows of its shot and receiver in the station tables and its
// row in the trace table; finishScan() at the end of the scan.
//------------------------------------------------------------------------------
public abstract class TraceTableScanner extends TraceScanner
{
	protected double absOffset;
	protected int shotIndex;
	protected int receiverIndex;
	protected long traceIndex;

	public abstract void processTrace() throws Exception;

	public abstract void finishScan() throws Exception;

	@Override
	public void scanRow() throws Exception
	{
		absOffset = Math.abs( offset );
		shotIndex = shotRow;
		receiverIndex = receiverRow;
		traceIndex = rowIndex;
		processTrace();
	}

	@Override
	public void finish() throws Exception
	{
		finishScan();
	}
}

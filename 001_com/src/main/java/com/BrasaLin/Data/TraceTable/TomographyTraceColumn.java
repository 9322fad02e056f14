/*
 * Fills one float column of a trace table with travel times from the session's tomography grid,
 * one row per scanRow call. The constructor takes the grid from the RefractionSession singleton
 * and makes one result object that is reused for every row. scanRow uses either a direct grid
 * computation or a ray trace through that result, then writes the value at the current row; finish
 * does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyResult;

public class TomographyTraceColumn
	extends TraceScanner
{
	protected TomographyGrid model;
	
	TomographyResult modelResult;
	
	public TomographyTraceColumn()
	{
		try
		{
			// If this throws, the error is only recorded and model and modelResult stay null.
			this.model =
					com.BrasaLin.Refraction.RefractionSession.getInstance()
							.getTomographyGrid();
			this.modelResult = this.model.createResult();
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void finish()
		throws Exception
	{
	}
	
	@Override
	public void scanRow()
		throws Exception
	{
		java.lang.String[] cachedStrings = com.BrasaLin.Data.TraceTable.TraceScanner
				.getCachedStrings();
		try
		{
			if (this.columnIndex < 0)
			{
				this.columnIndex = this.traceTable
						.column_indexOfColumn(com.BrasaLin.Data.TraceTable.TomographyTraceColumn.columnName);
			}
			double traveltime = 0;
			// Offsets under three grid cells use the grid's direct computation; with cell size 10,
			// offset 25 takes this path and offset 30 goes to the trace below. When TraceScanner's
			// cached string table is not null, the direct value is overwritten by the traced one.
			if (this.offset < (3.0 * this.model.getCellSize()))
			{
				this.model.computeTravelTime(this.shotXValue, this.shotYValue,
						this.shotZValue, this.receiverXValue,
						this.receiverYValue, this.receiverZValue);
				traveltime = this.model.travelTime;
				if (cachedStrings == null)
				{
					this.traceTable.putFloat(this.rowIndex, this.columnIndex,
							(float) traveltime);
					return;
				}
			}
			this.model.initResult(this.modelResult, this.shotXValue, this.shotYValue,
					this.receiverXValue, this.receiverYValue);
			this.modelResult.setSourceElevation((float) this.shotZValue);
			this.modelResult.traceTo((double) (float) this.receiverZValue, 0.0f);
			traveltime = this.modelResult.travelTime;
			this.traceTable.putFloat(this.rowIndex, this.columnIndex,
					(float) traveltime);
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected int columnIndex = -999;
	private static final String columnName;

	// Decodes the column name.
	static
	{
		char[] chars = "".toCharArray();
		int key = 8;
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 79;
				break;
			case 2:
				mask = 6;
				break;
			case 3:
				mask = 82;
				break;
			case 4:
				mask = 55;
				break;
			case 5:
				mask = 91;
				break;
			default:
				mask = 27;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		columnName = new java.lang.String(chars).intern();
	}
}

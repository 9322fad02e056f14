/*
 * Fills one float column of a trace table with a travel time computed in closed form from each
 * row's offset, with scaleFactor and decayRate as parameters. scanRow runs per row, finds the
 * column index on first use and writes at the current row; finish does nothing.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class LogTraceColumn
	extends TraceScanner
{
	public double scaleFactor = 3000;
	
	public double decayRate = 2.0;
	
	/**
	 * -9999 marks the column as unresolved; scanRow looks it up while the index stays negative, so
	 * a failed lookup is retried on every row.
	 */
	protected int columnIndex = -9999;
	
	public boolean enabled = false;
	
	private static final String columnName;
	
	// Decodes the column name.
	static
	{
		char[] chars = "".toCharArray();
		int key = 58;
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
			case 0:
				mask = 124;
				break;
			case 1:
				mask = 93;
				break;
			case 2:
				mask = 34;
				break;
			case 3:
				mask = 16;
				break;
			case 4:
				mask = 92;
				break;
			case 5:
				mask = 53;
				break;
			default:
				mask = 49;
				break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		}
		columnName = new java.lang.String(chars).intern();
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
		try
		{
			if (this.columnIndex < 0)
			{
				this.columnIndex = this.traceTable
						.column_indexOfColumn(com.BrasaLin.Data.TraceTable.LogTraceColumn.columnName);
			}
			float traveltime = 0;
			final double farOffset = this.offset;
			final double nearOffset = 0;
			final double midpoint = (farOffset + nearOffset) / 2.0;
			final double gradientDepth = (-this.scaleFactor)
					/ this.decayRate;
			final double radius = Math.sqrt((0.25 * this.offset * this.offset)
					+ (gradientDepth * gradientDepth));
			final double nearDistance = (radius + midpoint) - nearOffset;
			final double farDistance = (radius + midpoint) - farOffset;
			// With offset 1000, scaleFactor 3000, decayRate 2: gradientDepth -1500, radius
			// 1581.14, near 2081.14, far 1081.14, ln(1.925)/2 = 0.3275, so 327.5 is stored; offset
			// 0 gives a ratio of 1 and stores 0.
			traveltime = 1000.0f
					* (float) (Math.log(nearDistance / farDistance) / this.decayRate);
			this.traceTable.putFloat(this.rowIndex, this.columnIndex,
					traveltime);
		}
		catch (final Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}

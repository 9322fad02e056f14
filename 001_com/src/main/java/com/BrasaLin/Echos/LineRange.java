package com.BrasaLin.Echos;

/**
 * The stations (first to last number, both included) a geometry update applies to.
 */
public class LineRange
{
	private final int start;
	private final int end;

	public LineRange(int start, int end)
	{
		this.start = Math.min(start, end);
		this.end = Math.max(start, end);
	}

	/** the default range holds every station */
	public static int getDefaultStart() { return Integer.MIN_VALUE; }
	public static int getDefaultEnd() { return Integer.MAX_VALUE; }

	public boolean contains(int station) { return station >= start && station <= end; }
}

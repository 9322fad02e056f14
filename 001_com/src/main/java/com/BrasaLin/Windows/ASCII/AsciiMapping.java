package com.BrasaLin.Windows.ASCII;

/**
 * The fields of a text file of a geometry, as the consistency checks see them
 * (ColumnMapping is the one implementation).
 */
public interface AsciiMapping
{
	/**
	 * @param name name of a field
	 * @return whether the mapping reads a field of that name (case ignored)
	 */
	boolean check(String name);
}

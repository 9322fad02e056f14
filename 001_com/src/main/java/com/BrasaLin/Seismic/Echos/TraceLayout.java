package com.BrasaLin.Seismic.Echos;

import java.util.ArrayList;

import com.BrasaLin.Echos.XtType;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

/**
 * The trace headers an Echos gather gives to an ensemble in the 002 part (see
 * {@link com.BrasaLin.Echos.EchosXml#fillEnsemble}): the headers of {@link EchoSupport} as
 * columns, each read from the gather's header of the same name (its source key), or its default
 * where the gather has none.
 */
public class TraceLayout
{
	/** a header: its key and position in the gather, and its column (header key) in the ensemble */
	public static class ColumnSpec
	{
		public String sourceKey;
		public int position = -1;
		public XtType dataType = null;
		public boolean present = false;
		public int headerKey = -1;
		public double defaultValue = 0.0;
	}

	private final ArrayList<ColumnSpec> columns = new ArrayList<ColumnSpec>();

	public TraceLayout()
	{
		for (String name : EchoSupport.GEOMETRY_HEADERS) {
			ColumnSpec column = new ColumnSpec();
			column.sourceKey = name;
			columns.add(column);
		}
	}

	public int columnCount() { return columns.size(); }
	public ColumnSpec column(int i) { return columns.get(i); }

	/** sets each column's header key to its entry in the dictionary, adding the entries missing */
	public void bindDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (ColumnSpec column : columns)
			column.headerKey = dictionary.addEntry(EnsembleHeaderDictionary.GEOMETRY, column.sourceKey, DataType.Double);
	}
}

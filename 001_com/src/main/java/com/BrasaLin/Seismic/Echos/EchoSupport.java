package com.BrasaLin.Seismic.Echos;

import java.util.ArrayList;

import com.BrasaLin.Echos.XtType;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

/**
 * The trace headers an Echos gather gives to an ensemble (see
 * {@link com.BrasaLin.Echos.EchosTraceXml#fillEnsemble}): a slot per header, the geometry
 * headers of {@link EnsembleHeaderDictionary} (source and receiver x and y), each read from the
 * gather's header of the same name, or its default where the gather has none.
 */
public class EchoSupport
{
	/** the geometry headers carried, by their names in the ensemble dictionary and in the gather */
	static final String[] GEOMETRY_HEADERS = { EnsembleHeaderDictionary.SOURCE_X, EnsembleHeaderDictionary.SOURCE_Y,
			EnsembleHeaderDictionary.RECEIVER_X, EnsembleHeaderDictionary.RECEIVER_Y };

	/** a header: its name and position in the gather, and its column in the ensemble */
	public static class HeaderSlot
	{
		public String headerName;
		public int headerIndex = -1;
		public XtType headerType = null;
		public boolean bound = false;
		public int column = -1;
		public double defaultValue = 0.0;
		String category;
		DataType dataType;
	}

	private final ArrayList<HeaderSlot> slots = new ArrayList<HeaderSlot>();

	public EchoSupport()
	{
		for (String name : GEOMETRY_HEADERS) {
			HeaderSlot slot = new HeaderSlot();
			slot.headerName = name;
			slot.category = EnsembleHeaderDictionary.GEOMETRY;
			slot.dataType = DataType.Double;
			slots.add(slot);
		}
	}

	public int getSlotCount() { return slots.size(); }
	public HeaderSlot getSlot(int i) { return slots.get(i); }

	/** sets each slot's column to its entry in the dictionary, adding the entries missing */
	public void applyDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (HeaderSlot slot : slots)
			slot.column = dictionary.addEntry(slot.category, slot.headerName, slot.dataType);
	}
}

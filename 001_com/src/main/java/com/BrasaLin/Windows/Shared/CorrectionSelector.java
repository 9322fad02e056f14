package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

/** DirectionSelectWidget under the names of the second window kit. */
@SuppressWarnings("serial")
public class CorrectionSelector extends DirectionSelectWidget {

	public CorrectionSelector(Direction direction, String title, String... choices) {
		super(direction, title, choices);
	}

	public GenericObjectListener listeners() { return events(); }
}

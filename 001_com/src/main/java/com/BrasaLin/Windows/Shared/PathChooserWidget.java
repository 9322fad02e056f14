package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.GenericObjectListener;

/** FileChooserWidget under the name of the second window kit. */
@SuppressWarnings("serial")
public class PathChooserWidget extends FileChooserWidget {

	public PathChooserWidget(boolean directory, boolean save, int gap, String label, GenericObjectListener.Listener listener) {
		super(directory, save, gap, label, listener);
	}
}

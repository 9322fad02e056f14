package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;

/**
 * The gather display options (EnsembleOptionsWidget) as the second window kit
 * uses them: parts can be hidden (configure), the widget made compact, and
 * the wiggles switched on or off.
 */
@SuppressWarnings("serial")
public class EnsembleViewer extends EnsembleOptionsWidget {

	protected boolean compact = false;

	public EnsembleViewer(String title) {
		super(title);
	}

	/** shows or hides the colour row and the scaling choices */
	public void configure(boolean colors, boolean scaling) {
		try {
			if (firstColorCheckBox.getParent() != null) firstColorCheckBox.getParent().setVisible(colors);
			if (firstRadioButton.getParent() != null) firstRadioButton.getParent().setVisible(scaling);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a smaller font */
	public void setCompact(boolean value) {
		if (value == compact) return;
		compact = value;
		Tools_FontChanger.changeSizeOfFont(this, value ? -1 : 1, null, true);
	}

	/** lays the widget out again after configure or setCompact */
	public void build() {
		revalidate();
		repaint();
	}

	public void setShowWiggles(boolean value) {
		setFlagSelected(value);
		broadcaster.broadcast(this, null);
	}
}

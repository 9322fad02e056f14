/*
 * Shows a wizard's steps in a CardLayout, one card per step, under a header with a bold title and
 * a subtitle. Steps that are null, or whose page is null, are dropped at construction. Indices
 * therefore count positions in the kept list, not in the list passed in. WizardDialog moves
 * between steps through showStep and reads the position back through getCurrentIndex.
 */
package com.BrasaLin.Windows.Wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The steps of a wizard, one at a time, under a header with the step's title and subtitle. */
@SuppressWarnings("serial")
public class WizardPanel extends JPanel {

	/** WizardDialog.WizardStep under the name the launcher uses */
	public static class WizardStep extends WizardDialog.WizardStep {
		public WizardStep(Component page, String title, String subtitle) {
			super(page, title, subtitle);
		}
	}

	/**
	 * Holds the kept steps. The card name of step i is Integer.toString(i).
	 */
	protected final ArrayList<WizardDialog.WizardStep> steps = new ArrayList<>();
	protected final CardLayout cards = new CardLayout();
	protected final JPanel content = new JPanel(cards);
	protected final JLabel titleLabel = new JLabel(" ");
	protected final JLabel subtitleLabel = new JLabel(" ");
	protected int current = 0;

	public WizardPanel(List<? extends WizardDialog.WizardStep> steps) {
		super(new BorderLayout());
		JPanel header = new JPanel(new BorderLayout());
		header.setBackground(Color.WHITE);
		header.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize2D() + 2.0f));
		header.add(titleLabel, BorderLayout.NORTH);
		header.add(subtitleLabel, BorderLayout.SOUTH);
		add(header, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
		if (steps != null) {
			for (WizardDialog.WizardStep step : steps) {
				if (step == null || step.getPage() == null) continue;
				this.steps.add(step);
				// After the add, size minus one is the new step's index, so the card name matches
				// the index getStep and showStep use. For example, if the second of three given
				// steps has no page, the third becomes card "1".
				content.add(step.getPage(), Integer.toString(this.steps.size() - 1));
			}
		}
		// With no steps, showStep returns at once and the header keeps its blank labels.
		showStep(0);
	}

	public int getStepCount() { return steps.size(); }
	public int getCurrentIndex() { return current; }

	public WizardDialog.WizardStep getStep(int i) {
		// An out-of-range index gives null instead of throwing; WizardDialog.currentPage checks
		// for that null.
		return i >= 0 && i < steps.size() ? steps.get(i) : null;
	}

	public void showStep(int i) {
		// An out-of-range index is ignored and current stays unchanged.
		if (i < 0 || i >= steps.size()) return;
		current = i;
		WizardDialog.WizardStep step = steps.get(i);
		// A single space stands in for a missing or empty text, so the label keeps a line's height
		// and the header does not shrink.
		titleLabel.setText(step.getTitle() == null || step.getTitle().isEmpty() ? " " : step.getTitle());
		subtitleLabel.setText(step.getSubtitle() == null || step.getSubtitle().isEmpty() ? " " : step.getSubtitle());
		cards.show(content, Integer.toString(i));
	}
}

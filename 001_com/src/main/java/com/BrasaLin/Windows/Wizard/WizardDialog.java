package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * A modal wizard: its steps one at a time, with Back, Next, Finish and Cancel.
 * A step's page (a component that implements WizardPage) is entered when it
 * is shown, must validate before the wizard goes on or finishes, and keeps
 * its settings when it is left forwards. Finish sets accepted (and its other
 * names completed, confirmed, finished).
 */
@SuppressWarnings("serial")
public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	/** a step: the page and its title and subtitle */
	public static class WizardStep {
		protected final Component page;
		protected final String title;
		protected final String subtitle;

		public WizardStep(Component page, String title, String subtitle) {
			this.page = page;
			this.title = title;
			this.subtitle = subtitle;
		}

		public Component getPage() { return page; }
		public String getTitle() { return title; }
		public String getSubtitle() { return subtitle; }

		/** the page as a wizard page (null when the component is not one) */
		public com.BrasaLin.Windows.Wizard.WizardPage wizardPage() {
			return page instanceof com.BrasaLin.Windows.Wizard.WizardPage ? (com.BrasaLin.Windows.Wizard.WizardPage) page : null;
		}
	}

	/** WizardStep under other names */
	public static class WizardPage extends WizardStep {
		public WizardPage(Component page, String title, String subtitle) {
			super(page, title, subtitle);
		}
	}

	public static class Page extends WizardStep {
		public Page(Component page, String title, String subtitle) {
			super(page, title, subtitle);
		}
	}

	public boolean accepted = false;
	public boolean completed = false;
	public boolean confirmed = false;
	public boolean finished = false;

	protected final WizardPanel panel;
	protected final JButton backButton = new JButton("< Back");
	protected final JButton nextButton = new JButton("Next >");
	protected final JButton finishButton = new JButton("Finish");
	protected final JButton cancelButton = new JButton("Cancel");

	public WizardDialog(List<? extends WizardStep> steps, String title, int width, int height) {
		super((Dialog) null, title, Dialog.ModalityType.APPLICATION_MODAL);
		panel = new WizardPanel(steps);
		try {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			for (JButton b : new JButton[] { backButton, nextButton, finishButton, cancelButton }) {
				b.addActionListener(this);
				buttons.add(b);
			}
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			for (int i = 0; i < panel.getStepCount(); i++) {
				com.BrasaLin.Windows.Wizard.WizardPage page = panel.getStep(i).wizardPage();
				GenericObjectListener listener = page == null ? null : page.getListener();
				if (listener != null) listener.addListener(this);
			}
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setSize(width, height);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows the wizard from its first step; returns when it is closed */
	public void showDialog() {
		try {
			setResult(false);
			enter(0);
			setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void run() { showDialog(); }

	protected void setResult(boolean value) {
		accepted = value;
		completed = value;
		confirmed = value;
		finished = value;
	}

	public int getCurrentIndex() { return panel.getCurrentIndex(); }

	protected com.BrasaLin.Windows.Wizard.WizardPage currentPage() {
		WizardStep step = panel.getStep(panel.getCurrentIndex());
		return step == null ? null : step.wizardPage();
	}

	protected void enter(int i) {
		panel.showStep(i);
		com.BrasaLin.Windows.Wizard.WizardPage page = currentPage();
		if (page != null) {
			page.onEnter();
			page.validateSafely();
		}
		updateButtons();
	}

	/** the current page may be left forwards: it validates and keeps its settings */
	protected boolean leave() {
		com.BrasaLin.Windows.Wizard.WizardPage page = currentPage();
		if (page == null) return true;
		if (!page.validatePage()) return false;
		page.onExit();
		return true;
	}

	/** goes to the next step when the current page allows it */
	public void next() {
		if (panel.getCurrentIndex() + 1 >= panel.getStepCount()) return;
		if (leave()) enter(panel.getCurrentIndex() + 1);
	}

	public void back() {
		if (panel.getCurrentIndex() > 0) enter(panel.getCurrentIndex() - 1);
	}

	/** finishes when the current page allows it */
	public void finish() {
		if (!leave()) return;
		setResult(true);
		setVisible(false);
	}

	protected void updateButtons() {
		int i = panel.getCurrentIndex();
		int n = panel.getStepCount();
		backButton.setEnabled(i > 0);
		nextButton.setEnabled(i + 1 < n);
		finishButton.setEnabled(i + 1 >= n);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument) {
		try {
			com.BrasaLin.Windows.Wizard.WizardPage page = currentPage();
			if (page != null) page.validateSafely();
			updateButtons();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == backButton) back();
			else if (e.getSource() == nextButton) next();
			else if (e.getSource() == finishButton) finish();
			else if (e.getSource() == cancelButton) {
				setResult(false);
				setVisible(false);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}

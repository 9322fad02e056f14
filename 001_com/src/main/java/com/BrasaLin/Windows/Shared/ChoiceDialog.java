package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

@SuppressWarnings("serial")
public class ChoiceDialog extends JDialog implements ActionListener {
	/*
	 * This class declares the choice dialog. The buttons in the dialog are
	 * read in order, from index 0 upward.
	 */

		// button panel
		protected LinearLayoutWidget buttonPanel;

		// buttons array
		protected ArrayList<JButton> buttons = new ArrayList<JButton>();

		// selected index
		public int selectedIndex = 0;

		// create choice dialog
		public ChoiceDialog(LinearLayoutWidget.Direction direction, Frame parentFrame, String title, String... buttonLabels) {
			super(parentFrame, title, true);
			try {
				getContentPane().setLayout(new BorderLayout());

				// add button panel
				buttonPanel = new LinearLayoutWidget(direction, 3, null);

				// loop button labels
				for (String buttonLabel : buttonLabels) {
					// create button
					JButton button = new JButton(buttonLabel);

					// add
					button.addActionListener(this);
					buttons.add(button);
					buttonPanel.addComponent(button, 0);
				}

				getContentPane().add(buttonPanel, 	ChoiceDialog.panelConstraint);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				pack();
				setLocationRelativeTo(null);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		// show
		public void showDialog() {
			try {
				selectedIndex = 0;
				setVisible(true);
				requestFocus();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		// action performed
		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				// detect button index
				for (int i = 0; i < buttons.size(); i++) {
					// detect if this button clicked
					if (event.getSource() == buttons.get(i)) {
						// set selected index
						selectedIndex = i;

						// dispose
						this.dispose();
						break;
					}
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		// layout constraint of the button panel
		private final static String panelConstraint; static {char[] charArray = "".toCharArray(); int charArrayLength = charArray.length; for (int i = 0; i < charArrayLength; i++) {charArray[i] ^= 101 ^ ((i % 7 == 0) ? 102 : (i % 7 == 1) ? 71 : (i % 7 == 2) ? 41 : (i % 7 == 3) ? 23 : (i % 7 == 4) ? 16 : (i % 7 == 5) ? 124 : 88);} panelConstraint = new String(charArray).intern();}
}

package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class FormDialog extends JDialog implements ActionListener {
	/*
	 * This class declares a class that creates a form with any number of
	 * labels/textbox pairs.
	 */

	// buttons panel
	protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	// label/text fields
	protected GridLayoutWidget fieldGrid = new GridLayoutWidget(3, null);
	protected int fieldCount = 0;

	// buttons
	protected JButton okButton;
	protected JButton cancelButton;

	// form fields
	protected ArrayList<JLabel> fieldLabels;
	protected ArrayList<JTextField> fieldTexts;

	// ok flag
	public boolean confirmed = false;

	// construct object
	public FormDialog(Frame parentFrame, String title, String... labels) {
		// call superclass constructor
		super(parentFrame, title, true);

		// create buttons
		okButton = new JButton(FormDialog.captions[0]);
		cancelButton = new JButton(FormDialog.captions[1]);

		// create arrays
		fieldLabels = new ArrayList<JLabel>();
		fieldTexts = new ArrayList<JTextField>();
		try {
			// set layout manager
			getContentPane().setLayout(new BorderLayout());

			// loop label strings
			fieldCount = 0;
			for (String string : labels) {
				// create new label
				JLabel label = new JLabel(string);
				fieldLabels.add(label);

				// create new text field
				JTextField text = new JTextField("");
				fieldTexts.add(text);
				fieldGrid.addSimple(fieldCount++, label, text);
			}
			getContentPane().add(fieldGrid, FormDialog.captions[3]);

			// listen for button events
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// add buttons
			buttonBar.addComponent(okButton, 0);
			buttonBar.addComponent(cancelButton, 0);
			buttonBar.addStretch(10);
			getContentPane().add(buttonBar, FormDialog.captions[2]);

			// initialize form
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setSize(getSize().width + 250, getSize().height);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// field count
	public int getFieldCount() {
		return fieldCount;
	}

	// field panel
	public GridLayoutWidget getFieldGrid() {
		return fieldGrid;
	}

	// show with OK button text
	public void setMessage(String message) {
		try {
			// set OK button text
			okButton.setText(message);
			confirmed = false;
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// show
	public void showDialog() {
		try {
			confirmed = false;
			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// set field text
	public void setFieldText(int index, String string) throws Exception {
		try {
			// set value
			fieldTexts.get(index).setText(string);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// get field text
	public String getFieldText(int index) throws Exception {
		try {
			return fieldTexts.get(index).getText();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// get field double
	public double getFieldDouble(int index, double defaultValue, double minValue, double maxValue)
			throws Exception {
		try {
			return Tools_Widget.extractDouble(fieldTexts.get(index), defaultValue, minValue, maxValue);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// get field integer
	public int getFieldInteger(int index, int defaultValue, int minValue, int maxValue) throws Exception {
		try {
			return Tools_Widget.extractInteger(fieldTexts.get(index), defaultValue, minValue, maxValue);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// action performed
	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// detect if OK clicked
			if (event.getSource() == okButton) {
				confirmed = true;
				dispose();
			} else {
				// detect if cancel clicked
				if (event.getSource() == cancelButton) {
					// cancel
					dispose();
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	// strings
	private final static String[] captions;

	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		int key = 26;
		boolean lastPart = false;
		while (true) {
			position++;
			if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 35;
						break;
					case 1:
						mask = 43;
						break;
					case 2:
						mask = 77;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 55;
						break;
					case 5:
						mask = 127;
						break;
					default:
						mask = 124;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// switch to the second encoded block
			data = "";
			dataLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 111;
			lastPart = true;
		}
		captions = decoded;
	}
}

/*
 * Builds and shows a modal dialog for the refraction session's settings: an enable switch, a lock
 * flag with a value range, an angle switch with an angle range, and a view of the session's
 * sequence worker. The constructor copies the session's current state into the widgets, starts a
 * one-second timer and calls setVisible, so on this modal dialog it returns only after the dialog
 * closes. Pressing OK writes the widgets back into the session, converts angles from degrees to
 * radians, and disposes the dialog. Timer ticks and the OK click both reach actionPerformed, which
 * tells them apart by event source.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

@SuppressWarnings("serial")
public class SettingsDialog extends JDialog implements ActionListener {
	/* This class represents the settings dialog of the refraction session */
		
		/* Protected member variables */
		
		// sequence view
		protected SequenceView sequenceView;
		
		// value settings
		protected JCheckBox lockCheck = new JCheckBox(SettingsDialog.labels[14]);
		protected JTextField minValueField = new JTextField("");
		protected JTextField maxValueField = new JTextField(SettingsDialog.labels[15]);
		
		// angle settings
		protected JCheckBox angleCheck = new JCheckBox(SettingsDialog.labels[0]);
		protected JTextField minAngleField = new JTextField(SettingsDialog.labels[8]);
		protected JTextField maxAngleField = new JTextField(SettingsDialog.labels[2]);
		
		// enabled
		protected JCheckBox enableCheck = new JCheckBox(SettingsDialog.labels[6]);
		
		// OK button
		protected JButton okButton;
		
		// refresh timer
		protected Timer refreshTimer = new Timer(1000, this);
		
		/* Constructor */
		public SettingsDialog() {
			try {
				// get refraction session
				RefractionSession session = RefractionSession.getInstance();

				// create linear layout widget
				LinearLayoutWidget linear = LinearLayoutWidget.vert(5, null);
				getContentPane().setLayout(new BorderLayout());
									
				// get worker
				EnsembleWorker_Sequence worker =RefractionSession.getInstance().getSequenceWorker();
				// Listeners are cleared before the SequenceView is built, so any listener the view
				// registers on the worker is kept.
				worker.removeAllListeners();

				// create sequence view
				sequenceView = new SequenceView(worker);
				worker.setSelectedIndex(0);
				
				// enabled
				enableCheck.setSelected(session.isEnabled());
				linear.addComponent(enableCheck, 0);

				// value widget
				GridLayoutWidget grid = linear.createGridLayoutWidget(0, SettingsDialog.labels[12], 0);
				grid.addSimple(0, new JLabel(""), lockCheck);
				grid.addSimple(1, new JLabel(SettingsDialog.labels[13]), minValueField);
				grid.addSimple(2, new JLabel(SettingsDialog.labels[4]), maxValueField);
				lockCheck.setSelected(session.isLocked());
				minValueField.setText(Double.toString(session.getMinValue()));
				maxValueField.setText(Double.toString(session.getMaxValue()));

				// angle widget
				grid = linear.createGridLayoutWidget(0, SettingsDialog.labels[7], 0);
				grid.addSimple(0, new JLabel(""), angleCheck);
				grid.addSimple(1, new JLabel(SettingsDialog.labels[9]), minAngleField);
				grid.addSimple(2, new JLabel(SettingsDialog.labels[1]), maxAngleField);

				angleCheck.setSelected(session.isAngleEnabled());
				// The session holds angles in radians and the fields show degrees; a stored 0.5236
				// is shown as about 30.0.
				minAngleField.setText(Double.toString((180.00 * session.getMinAngle()) / Math.PI));
				maxAngleField.setText(Double.toString((180.00 * session.getMaxAngle()) / Math.PI));

				// add sequence view
				linear.addComponent(sequenceView, 10);
				sequenceView.setBorder(BorderFactory.createLineBorder(Color.black));
				getContentPane().add(linear, SettingsDialog.labels[5]);

				// create linear layout widget
				LinearLayoutWidget linear1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				linear1.addStretch(10);
				okButton = linear1.createButton(SettingsDialog.labels[3], this, 0);
				linear1.addStretch(10);
				getContentPane().add(linear1, SettingsDialog.labels[11]);
				
				// make modal
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				pack();
				// Grows the packed size by 190 by 500 pixels, mostly to give the sequence view
				// room.
				setSize(getSize().width + 190, getSize().height + 500);
				setTitle(SettingsDialog.labels[10]);
				setLocationRelativeTo(null);
				
				// start refresh timer
				refreshTimer.start();
				// The dialog is modal, so this call blocks until dispose. The timer is started
				// first so it keeps firing while the dialog is open.
				setVisible(true);
				requestFocus();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/* action performed */
		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				// get refraction session
				RefractionSession session = RefractionSession.getInstance();
				
				// detect if OK button clicked
				if (event.getSource() == okButton) {
					
					// set enabled state
					session.setEnabled(enableCheck.isSelected());
					// update runs after only the enabled flag has changed. The lock, value and
					// angle settings below are applied after it.
					session.update();
					
					// get lock parameter
					session.setLocked(lockCheck.isSelected());

					// get value parameters
					double value0 = Tools_Widget.extractDouble(minValueField, 0.00, 0.00, 30000.00);
					// The maximum's default and lower bound both follow the minimum just read. For
					// example, a minimum of 250 gives 350 for both.
					double value1 = Tools_Widget.extractDouble(maxValueField, value0 + 100.00, value0 + 100.00, 30000.00);
					
					session.setMinValue(value0);
					session.setMaxValue(value1);

					// get angle parameters (degrees to radians)
					double angle0 = (Math.PI * Tools_Widget.extractDouble(minAngleField, 0.00, -360.00, 360.00)) / 180.00;
					// The maximum angle is read in degrees with bounds of 2 to 90 and a default of
					// 45, then converted to radians like the minimum.
					double angle1 = (Math.PI * Tools_Widget.extractDouble(maxAngleField, 45.00, 2.00, 90.00)) / 180.00;
					
					// get parameters
					session.setAngleEnabled(angleCheck.isSelected());
					session.setMinAngle(angle0);
					session.setMaxAngle(angle1);

					// dispose dialog
					dispose();
				}
				
				// refresh timer fired: no action
				if (event.getSource() == refreshTimer) {
				}

			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/* String array */
		private static final String[] labels;

		static {
			// Fills the 16 entries of labels before any instance is built, since the instance
			// field initializers read them. Text is decoded in chunks from two blocks in turn.
			String[] decoded = new String[16];
			int count = 0;
			String data = "";
			int dataLength = ""
					.length();
			char chunkLength = '\u0014';
			int position = -1;
			int key = 117;
			boolean lastPart = false;
			while (true) {
				position++;
				// When too few characters remain for the next chunk, every slot not yet filled is
				// set to the empty string and decoding stops.
				if (position + chunkLength > data.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
				char[] chars = data.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 106;
							break;
						case 1:
							mask = 15;
							break;
						case 2:
							mask = 113;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 52;
							break;
						default:
							mask = 21;
							break;
					}
					// Each character is XORed with the block key and a mask picked by its position
					// modulo 7, so the same pattern repeats every seven characters.
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				// After a chunk, the character that follows it gives the length of the next chunk.
				// When the block runs out, decoding moves to the second block.
				if ((position += chunkLength) < dataLength) {
					chunkLength = data.charAt(position);
					continue;
				}
				if (lastPart) {
					break;
				}
				// switch to the second encoded block
				data = "";
				dataLength = ""
						.length();
				// Resets the position and sets the first chunk length and the key for the second
				// block. lastPart ends the loop after that block.
				chunkLength = '\u0013';
				position = -1;
				key = 29;
				lastPart = true;
			}
			labels = decoded;
		}
}

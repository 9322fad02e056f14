package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayModeSet;
import com.BrasaLin.Refraction.DelayTime.DelayModeSet.DelayMode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected com.BrasaLin.Refraction.RefractionSession session;
    protected com.BrasaLin.Windows.Shared.DirectionSelectWidget modeGroup;
    protected JButton okButton;
    protected JButton cancelButton;

    // ---- FIELDS ----
    public boolean accepted;

    public DelayModeDialog() {

        okButton = new JButton(labels[1]);
        cancelButton = new JButton(labels[5]);

        accepted = false;

        try {
            session = com.BrasaLin.Refraction.RefractionSession.getInstance();

            // Lay out the content pane with a border layout
            getContentPane().setLayout(new BorderLayout());

            // Build a new layout widget
            LinearLayoutWidget lWgt = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            modeGroup = new com.BrasaLin.Windows.Shared.DirectionSelectWidget(
                    LinearLayoutWidget.Direction.Vertical,
                    labels[2],
                    DelayMode.values()[0].Description,
                    DelayMode.values()[1].Description,
                    DelayMode.values()[2].Description);
            lWgt.addComponent(modeGroup, 0);

            // Add the OK / Cancel Buttons
            LinearLayoutWidget lWgtButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            lWgtButtons.addComponent(okButton, 0);
            lWgtButtons.addComponent(cancelButton, 0);
            lWgtButtons.addStretch(10);

            // Set button callbacks
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Do the layout
            getContentPane().add(lWgt,labels[0]);
            getContentPane().add(lWgtButtons,labels[3]);

            // Set the object properties
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);

            // Set the title
            pack();
            setTitle(labels[4]);

            // Center the dialog box
            setLocationRelativeTo(null);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void load() {
        try {

            // Set accepted flag
            accepted = false;

            // Select the current delay mode
            try {
                DelayMode delayMode = session.getDelayMode();
                int iVal = DelayModeSet.indexOf(delayMode);
                modeGroup.setSelectedIndex(iVal);
            } catch (Exception ex) {
                // Do nothing
            }

            setVisible(true);
            requestFocus();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object src, Object des)
    {
        //do nothing
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == okButton) {

                // Get the radio button choice
                int iVal = modeGroup.getSelectedIndex();
                DelayMode delayMode = DelayModeSet.fromIndex(iVal);

                session.setDelayMode(delayMode);

                // Set the flag
                accepted = true;

                // Close the dialog box
                this.dispose();
            }

            if (e.getSource() == cancelButton)
            {
                // Close the dialog box
                this.dispose();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private final static String[] labels;

    // Unpack the labels: two blocks of length-prefixed entries, each block with its own key
    static {
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char entryLength = '\u0006';
        int position = -1;
        int key = 119;
        boolean secondBlock = false;
        while (true) {
            position++;
            if (position + entryLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            decoded[count++] = decrypt(packed.substring(position, position + entryLength), key);
            if ((position += entryLength) < packedLength) {
                entryLength = packed.charAt(position);
            } else if (!secondBlock) {
                secondBlock = true;
                packed = "";
                packedLength = "".length();
                entryLength = '$';
                position = -1;
                key = 27;
            } else {
                break;
            }
        }
        labels = decoded;
    }

    private static String decrypt(String rawInput, int key) {
        char[] rawInputStream = rawInput.toCharArray();
        for (int i = 0; i < rawInputStream.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 76;
                    break;
                case 4:
                    mask = 101;
                    break;
                case 5:
                    mask = 36;
                    break;
                default:
                    mask = 36;
                    break;
            }
            rawInputStream[i] = (char) (rawInputStream[i] ^ (key ^ mask));
        }
        return new String(rawInputStream).intern();
    }
}

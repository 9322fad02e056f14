package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet;
import com.BrasaLin.Refraction.DelayTime.ReferenceTypeSet.ReferenceType;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected com.BrasaLin.Refraction.RefractionSession session;
    protected com.BrasaLin.Windows.Shared.DirectionSelectWidget modeGroup;
    protected JTextField valueField;
    protected JButton okButton;
    protected JButton cancelButton;

    // ---- FIELDS ----
    public boolean accepted;

    public DelayTimeDialog2() {

        valueField = new JTextField(texts[2]);
        okButton = new JButton(texts[7]);
        cancelButton = new JButton(texts[6]);

        accepted = false;

        try {
            session = com.BrasaLin.Refraction.RefractionSession.getInstance();

            // Lay out the content pane with a border layout
            getContentPane().setLayout(new BorderLayout());

            // Build a new layout widget
            LinearLayoutWidget lWgt = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            modeGroup = new com.BrasaLin.Windows.Shared.DirectionSelectWidget(
                    LinearLayoutWidget.Direction.Vertical,
                    texts[5],
                    ReferenceType.values()[0].Description,
                    ReferenceType.values()[1].Description,
                    ReferenceType.values()[2].Description);
            lWgt.addComponent(modeGroup, 0);

            lWgt.addHorzPair(new JLabel(texts[1]), 0, valueField, 11);

            // Add the OK / Cancel Buttons
            LinearLayoutWidget lWgtButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            lWgtButtons.addComponent(okButton, 0);
            lWgtButtons.addComponent(cancelButton, 0);
            lWgtButtons.addStretch(10);

            // Set button callbacks
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // Do the layout
            getContentPane().add(lWgt,texts[3]);
            getContentPane().add(lWgtButtons,texts[0]);

            // Set the object properties
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);

            // Set the title
            pack();
            setTitle(texts[4]);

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

            // Show the current reference value
            try {
                double val = session.getReferenceValue();
                valueField.setText(Double.toString(val));
            } catch (Exception ex) {
                // Do nothing
            }

            // Select the current reference type
            try {
                ReferenceType referenceType = session.getReferenceType();
                int iVal = ReferenceTypeSet.indexOf(referenceType);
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
                ReferenceType referenceType = ReferenceTypeSet.fromIndex(iVal);
                session.setReferenceType(referenceType);

                // Get the reference value
                double myVal = Tools_Widget.extractDouble(valueField, 5000.0, 100.0, 12000.0);
                session.setReferenceValue(myVal);

                // Set the flag
                accepted = true;

                // Close the dialog box
                this.dispose();
            }

            if (e.getSource() == cancelButton) {
                // Close the dialog box
                this.dispose();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private final static String[] texts;

    // Unpack the texts: two blocks of length-prefixed entries, each block with its own key
    static {
        String[] decoded = new String[8];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char entryLength = '\u0005';
        int position = -1;
        int key = 10;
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
                entryLength = '\u0006';
                position = -1;
                key = 3;
            } else {
                break;
            }
        }
        texts = decoded;
    }

    private static String decrypt(String rawInput, int key) {
        char[] rawInputStream = rawInput.toCharArray();
        for (int i = 0; i < rawInputStream.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 62;
                    break;
                case 1:
                    mask = 69;
                    break;
                case 2:
                    mask = 11;
                    break;
                case 3:
                    mask = 113;
                    break;
                case 4:
                    mask = 37;
                    break;
                case 5:
                    mask = 42;
                    break;
                default:
                    mask = 61;
                    break;
            }
            rawInputStream[i] = (char) (rawInputStream[i] ^ (key ^ mask));
        }
        return new String(rawInputStream).intern();
    }
}

/*
 * Builds a modal dialog with one row per layer of the session model's layer set, each row holding
 * a label, a velocity text field and an apply button. The buttons and fields are kept in two
 * parallel lists, so list index i stands for layer i+1. Pressing a row's apply button reads that
 * field, passes two formatted commands to the session's command processor, updates the session and
 * writes the change to the document history. The constructor itself shows the dialog, so because
 * it is application-modal the constructor does not return until the dialog is closed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityEntryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected JButton closeButton;
    protected ArrayList<JButton> applyButtons;
    protected ArrayList<JTextField> velocityFields;

    public VelocityEntryDialog() {

        closeButton = new JButton(labels[7]);
        applyButtons = new ArrayList<>();
        velocityFields = new ArrayList<>();

        try {

            getContentPane().setLayout(new BorderLayout());

            com.BrasaLin.Refraction.RefractionSession.getInstance();

            int refLayerCnt = com.BrasaLin.Refraction.RefractionSession.getModel().getLayerSet().getLayerCount();

            GridLayoutWidget gWgt = new GridLayoutWidget(3);

            int currRow = 0;
            // Layers are numbered from 1 for the row label, while rows and list entries start at
            // 0.
            for (int i = 1; i <= refLayerCnt; i++) {
                int layerI = i;
                String labelText = String.format(labels[9], layerI);
                JTextField field = new JTextField(labels[6]);
                JButton button = new JButton(labels[4]);
                button.addActionListener(this);
                applyButtons.add(button);
                velocityFields.add(field);

                gWgt.addComponent(new JLabel(labelText), currRow, 0, 1.0, 0.0);
                gWgt.addComponent(field, currRow, 1, 1.0, 2.0);
                gWgt.addComponent(button, currRow, 2, 1.0, 0.0);
                currRow++;
            }

            LinearLayoutWidget lWgt = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            lWgt.addStretch(10);
            lWgt.addComponent(closeButton, 0);
            lWgt.addStretch(10);

            closeButton.addActionListener(this);

            // Do the layout
            getContentPane().add(gWgt,labels[1]);
            getContentPane().add(lWgt,labels[3]);


            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window disposes the dialog, the same as the close button does.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            // Set the title
            pack();
            // Widens the packed size by 100 pixels so the velocity fields have more room.
            setSize(getSize().width+100, getSize().height);
            setTitle(labels[0]);

            // Center the dialog box
            setLocationRelativeTo(null);

            // Because the dialog is modal, this call blocks, and requestFocus runs only after the
            // dialog is closed.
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
            com.BrasaLin.Refraction.RefractionSession session = com.BrasaLin.Refraction.RefractionSession.getInstance();

            // Finds which apply button fired by comparing the source with each stored button; the
            // same index picks the matching field.
            for (int i = 0; i < applyButtons.size(); i++) {
                if (e.getSource() == applyButtons.get(i)) {
                    // Passes the numbers 2000, 10 and 50000 to extractDouble along with the row's
                    // field.
                    double inputVelocity = Tools_Widget.extractDouble(velocityFields.get(i), 2000, 10, 50000);
                    // Converts the 0-based row back to the 1-based layer number, so row 0 gives
                    // the column name for layer 1.
                    String velocityLabel = Pecos.getColNameVel(i+1);
                    String myIntervalUpdate = String.format(labels[5], velocityLabel, inputVelocity);
                    session.getCommandProcessor().process(myIntervalUpdate);
                    String myInterval = String.format(labels[10], velocityLabel, inputVelocity);
                    session.getCommandProcessor().process(myInterval);
                    // Runs only after both commands have been processed, so the update sees both
                    // changes.
                    session.update();
                    History hist = session.getDocument().getHistory();
                    hist.addWithTime(labels[8]);
                    hist.add(velocityLabel + labels[2] + Double.toString(inputVelocity));
                }
            }

            if (e.getSource() == closeButton)
            {
                this.dispose();
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private final static String[] labels;

    // Unpack the labels: two blocks of length-prefixed entries, each block with its own key
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char entryLength = '\u001d';
        int position = -1;
        int key = 66;
        boolean secondBlock = false;
        while (true) {
            position++;
            // If the next entry would run past the end of the packed text, every slot not yet
            // filled is set to the empty string.
            if (position + entryLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            decoded[count++] = decrypt(packed.substring(position, position + entryLength), key);
            // The character right after each entry gives the length of the next entry; when the
            // first block runs out, reading restarts on the second block with key 87 and a first
            // length of 12.
            if ((position += entryLength) < packedLength) {
                entryLength = packed.charAt(position);
            } else if (!secondBlock) {
                secondBlock = true;
                packed = "";
                packedLength = "".length();
                entryLength = '\f';
                position = -1;
                key = 87;
            } else {
                break;
            }
        }
        labels = decoded;
    }

    /**
     * Each character is XORed with key ^ mask, where the mask is picked by the character's
     * position modulo 7. For example, with key 66 the character at index 8 uses mask 127, so it is
     * XORed with 61.
     */
    private static String decrypt(String rawInput, int key) {
        char[] rawInputStream = rawInput.toCharArray();
        for (int i = 0; i < rawInputStream.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 98;
                    break;
                case 3:
                    mask = 90;
                    break;
                case 4:
                    mask = 119;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 125;
                    break;
            }
            rawInputStream[i] = (char) (rawInputStream[i] ^ (key ^ mask));
        }
        return new String(rawInputStream).intern();
    }

}

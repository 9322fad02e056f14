/*
 * Builds a modal dialog for QC picking settings. It has a primary value field, a secondary value
 * field that its checkbox turns on or off, and a filter checkbox with its own value field. The
 * confirm and cancel buttons close the dialog, and only the confirm button sets accepted.
 * commitSettings is separate from the buttons: it reads the current widget values into a QcAction
 * and runs it through the RefractionSession singleton. All captions and parameter keys come from
 * the static labels array, which is filled at class load before any instance field initializer
 * reads it.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *  Dialog for the QC picking options
 */
public class QcPickingDialog extends JDialog
    implements ActionListener
{
    // inputs
    protected JButton confirmButton = new JButton(labels[2]);
    /**
     * The constructor replaces this button and confirmButton with buttons made by
     * hBox.createButton. actionPerformed compares the event source against these fields, so it
     * matches only the replacement instances.
     */
    protected JButton cancelButton = new JButton(labels[9]);
    protected JTextField primaryValueField = new JTextField(labels[5]);
    protected JTextField secondaryValueField = new JTextField("");
    protected JCheckBox secondaryEnableBox = new JCheckBox(labels[11]);
    protected JCheckBox filterEnableBox = new JCheckBox(labels[7]);
    protected JTextField filterValueField = new JTextField(labels[15]);
    
    /**
     *  Result indicator - whether the user accepted or canceled the dialog
     */
    public boolean accepted = false;
    
    /**
     *  Constructor
     */
    public QcPickingDialog()
    {
        try 
        {
            // intialize the widgets
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget haVertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            haVertical.createLabel(labels[20], 0, 0);

            GridLayoutWidget refractGrid = haVertical.createGridLayoutWidget(3, labels[10], 0);
            refractGrid.addSimple(0, new JLabel(labels[0]), primaryValueField);
            refractGrid.addSimple(1, new JLabel(""), secondaryEnableBox);
            refractGrid.addSimple(2, new JLabel(labels[8]), secondaryValueField);

            // setSelected does not fire an ActionEvent, so the enabled state of the secondary
            // field is synced by hand on the next lines rather than through actionPerformed.
            secondaryEnableBox.setSelected(false);
            secondaryEnableBox.addActionListener(this);
            
            secondaryValueField.setEnabled(secondaryEnableBox.isSelected());

            GridLayoutWidget qcGrid = haVertical.createGridLayoutWidget(3, labels[16], 0);
            qcGrid.addSimple(0, new JLabel(""), filterEnableBox);
            qcGrid.addSimple(1, new JLabel(labels[3]), filterValueField);
            
            filterEnableBox.addActionListener(this);
            
            // The filter checkbox is never preselected, so its value field starts disabled in the
            // same way.
            filterValueField.setEnabled(filterEnableBox.isSelected());
            
            haVertical.addStretch(10);
            
            LinearLayoutWidget hBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            cancelButton = hBox.createButton(labels[17], this, 0);
            confirmButton = hBox.createButton(labels[6], this, 0);

            hBox.addStretch(10);

            // assemble the layout
            getContentPane().add(haVertical, labels[21]);
            getContentPane().add(hBox, labels[1]);
            
            // configure the dialog properties
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing through the window frame only hides the dialog, and accepted stays false, so
            // that close counts as a cancel.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            
            // Widens the packed size by 100 pixels and keeps its height; this must come after
            // pack, which would otherwise reset the size.
            setSize(getSize().width + 100, getSize().height);
            setTitle(labels[14]);
            setLocationRelativeTo(null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     *  Present the dialog to the user
     */
    public void showDialog()
    {
        try
        {
            // accepted is reset on every showing. Because the dialog is application-modal,
            // setVisible blocks until a button disposes it or the window is closed, so
            // requestFocus runs only after the dialog is gone.
            accepted = false;
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     *  Whether the dialog may be closed; always allowed
     */
    protected boolean canClose()
    {
        return true;
    }
    
    /**
     *  Build a QC action from the user input and hand it to the refraction session
     */
    public void commitSettings()
    {
        try
        {
            // Every field is read whether or not it is enabled, so a secondary value is always
            // stored. The flag put under labels[18] records whether the secondary option was
            // checked. Each field is passed with three numeric arguments that
            // Tools_Widget.extractDouble handles.
            double primaryBend = Tools_Widget.extractDouble(primaryValueField, 100.0, 20.0, 1000.0);
            double secondaryBend = Tools_Widget.extractDouble(secondaryValueField, 5.0, 1.0, 50.0);
            com.BrasaLin.Action.QC.QcAction qcAction = new com.BrasaLin.Action.QC.QcAction();
            // The filter settings go into QcAction fields directly, while the two bend values and
            // the secondary flag go into its parameter map under keys taken from labels.
            qcAction.filterEnabled = filterEnableBox.isSelected();
            qcAction.filterValue = Tools_Widget.extractDouble(filterValueField, 150.0, 50.0, 2000.0);

            qcAction.parameters.double_put(labels[12], primaryBend);
            qcAction.parameters.double_put(labels[19], secondaryBend);
            qcAction.parameters.bool_put(labels[18], secondaryEnableBox.isSelected());
            RefractionSession.getInstance().execute(qcAction);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     *  @see ActionListener#actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Checkbox clicks and button clicks arrive here alike. Both value fields are re-synced on
        // every event, whatever its source.
        try
        {
            // set secondary edit to editable or read-only based on its checkbox
            secondaryValueField.setEnabled(secondaryEnableBox.isSelected());

            // set qc edit to editable or read-only based on its checkbox
            filterValueField.setEnabled(filterEnableBox.isSelected());

            // update the ok button text based on the secondary checkbox
            if (event.getSource() == secondaryEnableBox)
            {
                if (secondaryEnableBox.isSelected())
                {
                    // The confirm caption switches between two labels to match the secondary
                    // checkbox, and changes only when that box is the source.
                    confirmButton.setText(labels[4]);
                }
                else
                {
                    confirmButton.setText(labels[13]);
                }
            }

            // handle OK and Cancel clicks
            if (event.getSource() == confirmButton)
            {
                // accepted is set before dispose, so the caller sees true once the modal
                // setVisible call returns.
                accepted = true;
                dispose();
            }
            
            // Any source other than the two buttons stops here. The cancel button disposes without
            // setting accepted, so it stays false.
            if (event.getSource() != cancelButton)
            {
                return;
            }
            
            dispose();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     *  Static strings to decrypt
     */
    private static final String[] labels;

    /**
     *  Decode the packed label strings at class load
     */
    static
    {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u0015';
        int position = -1;
        int key = 65;
        boolean secondPart = false;

        while (true)
        {
            position++;
            // When the next segment would run past the end of the packed text, every remaining
            // slot from count onward is filled with empty strings and decoding stops.
            if (position + segmentLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();

            // decrypt the segment
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 48;
                        break;
                    case 3:
                        mask = 23;
                        break;
                    case 4:
                        mask = 31;
                        break;
                    case 5:
                        mask = 120;
                        break;
                    default:
                        mask = 87;
                        break;
                }
                // Each char is XORed with key ^ mask, where mask cycles through seven values by
                // position within the segment. For example, at index 3 in the first part the mask
                // is 23, and 65 ^ 23 = 86.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // each segment is followed by the length of the next one
            position += segmentLength;
            // Segments are stored as a segment followed by one char giving the length of the next
            // segment. The position++ at the top of the loop steps over that length char. The
            // first segment has no length char before it, which is why position starts at -1.
            if (position < packedLength)
            {
                segmentLength = packed.charAt(position);
            }
            else if (!secondPart)
            {
                // continue with the second packed string
                packed = "";
                packedLength = packed.length();
                // The second packed string restarts with its own first length, key and position.
                // The secondPart flag makes sure this switch happens only once before the loop
                // ends.
                segmentLength = 'D';
                position = -1;
                key = 16;
                secondPart = true;
            }
            else
            {
                break;
            }
        }

        // assign the decrypted strings
        labels = decoded;
    }
}

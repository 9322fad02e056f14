package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 *  Dialog for displaying picking options
 */
public class PickingOptionsDialog extends JDialog
    implements ActionListener
{
    // inputs
    protected JButton confirmButton = new JButton(labels[7]);
    public JCheckBox optionOneBox = new JCheckBox(labels[4]);
    public JCheckBox optionTwoBox = new JCheckBox(labels[11]);
    public JCheckBox optionThreeBox = new JCheckBox(labels[1]);
    public JRadioButton modeRadio = new JRadioButton(labels[13]);
    public JRadioButton altModeRadio = new JRadioButton(labels[5]);
    protected ButtonGroup modeGroup = new ButtonGroup();

    /**
     *  Result indicator - whether the user accepted the dialog
     */
    public boolean accepted = false;

    /**
     *  Constructor
     *
     *  @param hasModes whether to show the mode radio buttons, which also switches the checkbox labels
     */
    public PickingOptionsDialog(boolean hasModes)
    {
        try
        {
            // intialize the widgets
            getContentPane().setLayout(new BorderLayout());

            // add the picking mode options row
            if (hasModes)
            {
                LinearLayoutWidget haOptionsVertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                haOptionsVertical.addComponent(modeRadio, 0);
                haOptionsVertical.addComponent(altModeRadio, 0);

                haOptionsVertical.addComponent(new JLabel(" "), 0);
                modeGroup.add(modeRadio);
                modeGroup.add(altModeRadio);

                modeRadio.setSelected(true);
                
                optionOneBox = new JCheckBox(labels[12]);
                optionTwoBox = new JCheckBox(labels[3]);
                optionThreeBox = new JCheckBox(labels[6]);
                getContentPane().add(haOptionsVertical, labels[9]);
            }

            // add the checkbox rows
            LinearLayoutWidget haRefractionVertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            haRefractionVertical.addComponent(optionOneBox, 0);
            haRefractionVertical.addComponent(optionTwoBox, 0);
            haRefractionVertical.addComponent(optionThreeBox, 0);

            // add the buttons
            LinearLayoutWidget hBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            confirmButton = hBox.createButton(labels[2], this, 0);
            hBox.addStretch(10);

            // assemble the layout
            getContentPane().add(haRefractionVertical, labels[10]);
            getContentPane().add(hBox, labels[0]);

            // configure the dialog properties
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setTitle(labels[8]);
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
     *  @see ActionListener#actionPerformed
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == confirmButton)
            {
                accepted = true;
                dispose();
            }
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
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u0005';
        int position = -1;
        int key = 60;
        boolean secondPart = false;

        while (true)
        {
            position++;
            if (position + segmentLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();

            // decrypt the segment
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 95;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 28;
                        break;
                    default:
                        mask = 112;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            // each segment is followed by the length of the next one
            position += segmentLength;
            if (position < packedLength)
            {
                segmentLength = packed.charAt(position);
            }
            else if (!secondPart)
            {
                // continue with the second packed string
                packed = "";
                packedLength = packed.length();
                segmentLength = '\u0018';
                position = -1;
                key = 114;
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

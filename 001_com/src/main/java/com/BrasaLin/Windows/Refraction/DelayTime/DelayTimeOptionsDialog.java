/*
 * Builds a modal delay-time options dialog with two tabs and an OK/Cancel row, and lets the caller
 * read every control back through typed getters that turn text fields into bounded numbers. The
 * constructor lays out the widgets and seeds the three data checkboxes from its arguments.
 * showDialog copies the session's delay mode and pick number into the controls before showing the
 * window. actionPerformed keeps the threshold field in step with the radio buttons, and on OK
 * writes the mode and pick number back to the shared RefractionSession and sets accepted. Because
 * the dialog is modal, a caller calls showDialog, which returns once the window closes, then
 * checks accepted and reads the getters.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayModeSet;
import com.BrasaLin.Refraction.DelayTime.DelayModeSet.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Shared.DirectionSelectWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Implements GenericObjectListener.Listener with an empty handler, so events from that source are
 * accepted but ignored.
 */
public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

    protected RefractionSession session;
    protected DelayTimeModel model;
    protected DelayTimeData data;
    protected JTextField offsetField = new JTextField(texts[6]);
    protected JTextField spacingField = new JTextField(texts[22]);
    /**
     * Row count for the velocity table; the constructor loop builds this many rows, and the index
     * clamps in the getters are bound by it.
     */
    protected int velocityCount = 6;
    /**
     * checkBoxes, firstFields and secondFields are parallel lists in which list index i holds the
     * widgets of row number i+1.
     */
    protected ArrayList<JCheckBox> checkBoxes = new ArrayList<JCheckBox>();
    protected ArrayList<JTextField> firstFields = new ArrayList<JTextField>();
    protected ArrayList<JTextField> secondFields = new ArrayList<JTextField>();
    protected JCheckBox upholeCheck = new JCheckBox(texts[4]);
    protected JTextField elevationField = new JTextField(texts[18]);
    protected JTextField velocityField = new JTextField(texts[31]);
    protected JTextField ratioField = new JTextField(texts[27]);
    protected JCheckBox inverseCheck = new JCheckBox(texts[24]);
    protected JCheckBox correctionCheck = new JCheckBox(texts[0]);
    protected JTextField pickField = new JTextField("");
    protected JCheckBox traceCheck = new JCheckBox(texts[37]);
    protected JTextField traceField = new JTextField(texts[44]);
    protected DirectionSelectWidget modeSelector;
    protected DirectionSelectWidget typeSelector;
    protected JRadioButton relativeRadio = new JRadioButton(texts[35]);
    protected JRadioButton absoluteRadio = new JRadioButton(texts[45]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JTextField thresholdField = new JTextField(texts[23]);
    protected JCheckBox firstCheck = new JCheckBox(texts[39]);
    protected JCheckBox secondCheck = new JCheckBox(texts[3]);
    protected JCheckBox thirdCheck = new JCheckBox(texts[28]);
    protected JButton okButton = new JButton(texts[42]);
    protected JButton cancelButton = new JButton(texts[21]);
    /**
     * Reset to false by showDialog and set to true only by the OK branch of actionPerformed, so
     * closing or cancelling leaves it false.
     */
    public boolean accepted = false;

    public boolean isInverseChecked() {
        return (inverseCheck.isSelected());
    }

    public double getRatio() {
        return (Tools_Widget.extractDouble(ratioField, 2.0, 1.0, 100.0));
    } //end getRatio()

    /**
     * Takes a 1-based row number and clamps it into the table, so 0 or a negative number reads row
     * 1 and 9 reads row 6 when velocityCount is 6; the list lookup can still fail if the
     * constructor stopped before filling the lists.
     */
    public boolean isChecked(int number) {
        int n = number - 1;
        n = Math.max(0, n);
        n = Math.min(velocityCount - 1, n);
        JCheckBox checkBox = checkBoxes.get(n);
        return (checkBox.isSelected());
    }

    /**
     * Uses the same clamping as isChecked, then parses the first-column field of that row with
     * Tools_Widget.extractDouble.
     */
    public double getFirstValue(int number) {
        int n = number - 1;
        n = Math.max(0, n);
        n = Math.min(velocityCount - 1, n);
        JTextField field = firstFields.get(n);
        return (Tools_Widget.extractDouble(field, 1000.0, 10.0, 30000.0));
    }

    public double getSecondValue(int number) {
        int n = number - 1;
        n = Math.max(0, n);
        n = Math.min(velocityCount - 1, n);
        JTextField field = secondFields.get(n);
        return (Tools_Widget.extractDouble(field, 1000.0, 10.0, 30000.0));
    }

    /**
     * Keys run from 1 to velocityCount, matching the 1-based numbering used by isChecked.
     */
    public Hashtable<Integer, Boolean> getCheckStates() {
        Hashtable<Integer, Boolean> rval = new Hashtable<Integer, Boolean>();
        for (int i = 0; i < velocityCount; i++) {
            rval.put(i+1, checkBoxes.get(i).isSelected());
        }
        return (rval);
    } //end getCheckStates()

    /**
     * Fills each entry through getFirstValue, so every value gets the same parsing as a single
     * lookup.
     */
    public Hashtable<Integer, Double> getFirstValues() {
        Hashtable<Integer, Double> rval = new Hashtable<Integer, Double>();
        for (int i = 0; i < velocityCount; i++) {
            rval.put(i+1, getFirstValue(i+1));
        }
        return (rval);
    } //end getFirstValues()

    public Hashtable<Integer, Double> getSecondValues() {
        Hashtable<Integer, Double> rval = new Hashtable<Integer, Double>();
        for (int i = 0; i < velocityCount; i++) {
            rval.put(i+1, getSecondValue(i+1));
        }
        return (rval);
    } //end getSecondValues

    public boolean isFirstChecked() {
        return (firstCheck.isSelected());
    }

    public boolean isThirdChecked() {
        return (thirdCheck.isSelected());
    }

    public boolean isSecondChecked() {
        return (secondCheck.isSelected());
    }

    public boolean isRelative() { return(relativeRadio.isSelected()); }

    public double getThreshold() {
        return ( Tools_Widget.extractDouble(thresholdField, 20.0, 1.0, 1000.0) );
    }

    public boolean isTraceChecked() {
        return (traceCheck.isSelected());
    }

    public double getTraceValue() {
        return (Tools_Widget.extractDouble(traceField, 30.0, 5.0, 1000.0));
    }

    public boolean isCorrectionChecked() { return (correctionCheck.isSelected()); }

    public double getOffset() { return (Tools_Widget.extractDouble(offsetField, 1000.0, 1.0, 20000.0)); }

    public double getSpacing() { return (Tools_Widget.extractDouble(spacingField, 30.0, 1.0, 100.0)); }

    public double getVelocity() { return (Tools_Widget.extractDouble(velocityField, 1000.0, 100.0, 8000.0)); }

    public double getElevation() { return (Tools_Widget.extractDouble(elevationField, 0.0, 0.0, 500.0)); }

    public boolean isUpholeChecked() {
        return (upholeCheck.isSelected());
    }

    /**
     * Index 1 and index 2 map to fixed modes; any other index, including 0, falls through to
     * SoftwareDeterminesBest.
     */
    public DelayMode getModeSetting() {
        if (modeSelector.getSelectedIndex() == 1) return DelayMode.JustUseUpholeTime;
        if (modeSelector.getSelectedIndex() == 2) return DelayMode.None;
        return (DelayMode.SoftwareDeterminesBest);
    } //end getModeSetting()

    /**
     * Index 1 means the second option; an exception, such as typeSelector being null after a
     * failed construction, is logged and read as false.
     */
    public boolean isUseSecond() {
        try {
            return(typeSelector.getSelectedIndex() == 1);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return(false);
    } //end isUseSecond()

    /**
     * The three flags only set the initial state of the data-selection checkboxes on the second
     * tab. Any exception while building is logged and leaves the dialog only partly laid out.
     */
    public DelayTimeOptionsDialog(boolean useFirstData, boolean useSecondData, boolean useThirdData) {
        try {
            JTabbedPane tabbedPane = new JTabbedPane();

            session = RefractionSession.getInstance();
            model = session.getDelayTimeModel();
            data = model.getData();

            getContentPane().setLayout(new BorderLayout());

            //****************************************
            LinearLayoutWidget controlLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            //****************************************
            {
                GridLayoutWidget group = controlLayout.createGridLayoutWidget(0, texts[46], 0);

                int jrow = 0;
                group.addSimple(jrow++, new JLabel(texts[9]), offsetField);

                group.addSimple(jrow++, new JLabel(texts[47]), spacingField);

                group.addSimple(jrow++, new JLabel(""), inverseCheck);

                group.addSimple(jrow++, new JLabel(texts[25]), ratioField);
            }
            //*************************************
            {
                GridLayoutWidget group = controlLayout.createGridLayoutWidget(0, texts[40], 0);

                // Column headers go into row 0 of columns 1 and 2, which is why the table rows
                // start at 1.
                group.createLabel(texts[10], 0, 1);
                group.createLabel(texts[41], 0, 2);

                //Row 0 holds the column headers
                int jrow = 1;

                // Row i of the loop goes into grid row i+1, list index i, and carries the number
                // i+1 in its checkbox label.
                for (int i = 0; i < velocityCount; i++) {
                    String string = texts[33] + String.valueOf(i+1);
                    JCheckBox checkBox = new JCheckBox(string);
                    JTextField firstField = new JTextField(texts[31]);
                    JTextField secondField = new JTextField(texts[43]);
                    checkBoxes.add(checkBox);
                    firstFields.add(firstField);
                    secondFields.add(secondField);
                    group.addComponent(checkBox, jrow, 0);
                    group.addComponent(firstField, jrow, 1);
                    group.addComponent(secondField, jrow, 2);
                    jrow++;
                } //end for i
                controlLayout.addStretch(10);
                // The first tab is the layout that holds both the parameter group and the velocity
                // table built above.
                tabbedPane.addTab(texts[34], controlLayout);
            }

            //***********************************************
            controlLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            //***********************************************
            {
                LinearLayoutWidget group = controlLayout.createVertical(0, texts[19], 0);
                group.addComponent(firstCheck, 0);
                group.addComponent(secondCheck, 0);
                group.addComponent(thirdCheck, 0);
                firstCheck.setSelected(useFirstData);
                secondCheck.setSelected(useSecondData);
                thirdCheck.setSelected(useThirdData);

                GridLayoutWidget group1 = controlLayout.createGridLayoutWidget(0, texts[13], 0);
                {
                    group1.addSimple(0, new JLabel(""), upholeCheck);
                    group1.addSimple(1, new JLabel(texts[16]), elevationField);
                    group1.addSimple(2, new JLabel(texts[20]), velocityField);
                }
                controlLayout.addComponent(correctionCheck, 0);
                correctionCheck.setSelected(true);

                // The choices follow DelayMode.values() order, so selector index and enum position
                // agree for indexes 0 to 2; showDialog and actionPerformed convert between them
                // through DelayModeSet.
                modeSelector = new DirectionSelectWidget(LinearLayoutWidget.Direction.Vertical, texts[30],
                    DelayMode.values()[0].Description,
                    DelayMode.values()[1].Description,
                    DelayMode.values()[2].Description);
                controlLayout.addComponent(modeSelector, 0);

                typeSelector = new DirectionSelectWidget(LinearLayoutWidget.Direction.Vertical, texts[17], texts[11], texts[12]);
                controlLayout.addComponent(typeSelector, 0);

                JLabel pickPrompt = new JLabel(texts[15]);
                LinearLayoutWidget group2 = controlLayout.createVertical(0, texts[36], 0);
                group2.addComponent(pickPrompt, 0);
                group2.addHorzPair(new JLabel(texts[38]), 0, pickField, 8);

                JLabel previousLabel = new JLabel(texts[26]);
                group2 = controlLayout.createVertical(0, texts[7], 0);
                {
                    group2.addComponent(traceCheck, 0);
                    group2.addComponent(previousLabel, 0);
                    group2.addHorzPair(new JLabel(texts[5]), 0, traceField, 8);
                }

                LinearLayoutWidget group3 = controlLayout.createVertical(0, texts[14], 0);
                {
                    group3.addComponent(absoluteRadio, 0);
                    group3.addComponent(relativeRadio, 0);
                    group3.addHorzPair(new JLabel(texts[32]), 0, thresholdField, 5);
                    // Putting both radios in one ButtonGroup makes them exclusive.
                    radioGroup.add(relativeRadio);
                    radioGroup.add(absoluteRadio);
                }
                // Absolute is the default, so the threshold field starts disabled; the two
                // listeners keep that in step afterward.
                absoluteRadio.setSelected(true);
                absoluteRadio.addActionListener(this);
                relativeRadio.addActionListener(this);
                // Sets the field's initial state here because actionPerformed only updates it
                // after a click.
                thresholdField.setEnabled(relativeRadio.isSelected());
                controlLayout.addStretch(10);
                tabbedPane.addTab(texts[29], controlLayout);
            }
            //************************************
            controlLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            //************************************
            {
                controlLayout.addComponent(okButton, 0);
                controlLayout.addComponent(cancelButton, 0);
                controlLayout.addStretch(10);
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
            }

            //*******************************************
            getContentPane().add(tabbedPane, texts[2]);
            // Both parts go into the BorderLayout set above, with their constraint strings taken
            // from the text table.
            getContentPane().add(controlLayout, texts[8]);
            // Application-modal, so setVisible(true) in showDialog blocks until the dialog is
            // disposed or hidden.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it, without touching accepted or the session, so it
            // acts like Cancel.
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            pack();
            setTitle(texts[1]);
            setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } //end of constructor

    /**
     * Clears accepted before each showing so a result from an earlier use does not carry over.
     */
    public void showDialog() {
        try {
            accepted = false;
            DelayMode mode = session.getDelayMode();
            // Converts the session's mode to the selector position that matches the
            // DelayMode.values() order used when the selector was built.
            int n = DelayModeSet.indexOf(mode);
            modeSelector.setSelectedIndex(n);
            pickField.setText(Integer.toString(session.getPickNumber()));

            // Blocks here while the modal dialog is open; the focus request runs only after it
            // closes.
            setVisible(true);
            this.requestFocus();
        } catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void handleGenericObjectListener( Object self, Object source ) { }

    /***********************************************************************
    * Action Listener Handler
    ***********************************************************************/
    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            // Runs on every action, including radio clicks, so choosing the relative option
            // enables the threshold field and choosing absolute disables it again.
            thresholdField.setEnabled(relativeRadio.isSelected());

            if (evt.getSource() == okButton) {
                int n = modeSelector.getSelectedIndex();
                // Reverses the mapping done in showDialog, turning the selector position back into
                // a DelayMode before storing it in the session.
                DelayMode mode = DelayModeSet.fromIndex(n);
                session.setDelayMode(mode);
                // The pick number is read as an integer through Tools_Widget.extractInteger with
                // 4, 1 and 11, and then stored in the session.
                int val = Tools_Widget.extractInteger(pickField, 4, 1, 11);
                session.setPickNumber(val);
                accepted = true;
                // Disposing ends the modal wait, so showDialog returns to its caller with accepted
                // already true.
                dispose();
            }

            if (evt.getSource() == cancelButton) {
                // Cancel disposes without writing to the session, leaving accepted false.
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } //end actionPerformed()

    //***************************************************************
    private static final String[] texts;

    //Decodes the text table: two length-prefixed blocks, XOR keyed 35 and 37
    static {
        // Runs once when the class is initialized, before any instance exists, so the field
        // initializers above can already read texts.
        String[] temp = new String[48];
        int index = 0;
        String text = "";
        int limit = text.length();
        int key = 35;
        // The first chunk's length comes from this char, whose value is 55; later lengths are read
        // from the text itself.
        char ch = '7';
        int p = -1;
        // Each pass takes a chunk of ch chars starting just after the current length char, decodes
        // it into the next slot, then reads the following char as the next length.
        while (true) {
            p++;
            // When the next chunk would run past the end of the text, every slot not yet filled is
            // set to an empty string and decoding stops.
            if (p + ch > text.length()) { java.util.Arrays.fill(temp, index, temp.length, ""); break; }
            String temp1 = text.substring(p, p+ch);
            char[] c = temp1.toCharArray();
            for (int k = 0, length = c.length; k < length; k++) {
                // Each char is XORed with the block key combined with one of seven constants
                // chosen by its position k modulo 7, so the pattern repeats every seven chars.
                c[k] = (char)(c[k] ^ (key ^ (k % 7 == 0 ? 86 : k % 7 == 1 ? 90 : k % 7 == 2 ? 36 : k % 7 == 3 ? 7 : k % 7 == 4 ? 33 : k % 7 == 5 ? 63 : 65)));
            }
            temp1 = new String(c);
            temp1 = temp1.intern();
            temp[index++] = temp1;
            p += ch;
            // After the first block runs out, decoding switches to the second block with key 37;
            // after the second block runs out, the loop ends.
            if (p < limit) {
                ch = text.charAt(p);
            } else if (key == 35) {
                text = "";
                limit = text.length();
                key = 37;
                // The second block's first chunk length is fixed at 20 instead of being read from
                // the text, and p starts at -1 so the increment at the top of the loop brings it
                // to 0.
                ch = 20;
                p = -1;
            } else break;
        } //end while(true)
        texts = temp;
    }

} // end of class

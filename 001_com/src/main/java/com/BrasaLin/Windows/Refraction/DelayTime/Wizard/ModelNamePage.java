/*
 * Collects a model name on a wizard page, checks it as the user types, and stores it in the shared
 * DelayTimeData2. The constructor, reload, the overwrite box, canProceed and each document event
 * all run validateName. It clears modelName and sets it again only when the name is long enough,
 * alphanumeric, and either new or allowed to overwrite an existing model. The status label's text
 * and colour report the result, and applyToModel only sets the reduction mode because validation
 * has already stored the name.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData2;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ModelNamePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage, DocumentListener
{
    protected DelayTimeData2 delayTime;

    protected JTextField nameField    = new JTextField(messages[3]);
    protected JLabel statusLabel      = new JLabel("");
    protected JCheckBox overwriteCheck = new JCheckBox(messages[4]);
    /**
     * Olive yellow (red 150, green 150, blue 0) marks a name that is accepted but will overwrite
     * an existing model.
     */
    protected Color cautionColor = new Color(150,150,0);


    public ModelNamePage(DelayTimeData2 data)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            delayTime = data;

            nameField = createSubTextField(messages[1], messages[8], null);
            // A document listener rather than an action listener makes validation run on every
            // insertion or deletion, including pastes, not just on Enter.
            nameField.getDocument().addDocumentListener(this);

            addComponent(statusLabel, 0);

            addComponent(overwriteCheck, 0);
            overwriteCheck.setSelected(false);
            overwriteCheck.addActionListener(this);

            addStretch(10);

            // Runs once at construction so the label and the shared model match the starting text
            // before any edit.
            validateName();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void reload()
    {
        try {
            validateName();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {}

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            // Ticking or clearing the box only changes the outcome for a name that already exists,
            // so the check is rerun to update the label and modelName.
            if (e.getSource() == overwriteCheck) {
                validateName();
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public boolean canProceed()
    {
        // Validation has side effects, so asking whether the wizard may proceed also writes
        // modelName and the label.
        return validateName();
    }

    @Override
    public void applyToModel()
    {
        try {
            // The model name is not copied here because validateName has already written it into
            // delayTime.
            delayTime.reductionMode = DelayTimeData2.ReductionMode.Normal;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void refreshTable() {}


    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }

    public boolean validateName()
    {
        try {
            boolean isValid = false;
            // Cleared before the text is read, so every rejected path, and an exception thrown
            // later, leaves no stale name in the model.
            delayTime.modelName = "";

            String name = nameField.getText();

            statusLabel.setText("");
            // The length is measured before the prefix is added: "ab" is rejected, "abc" goes on
            // to the character check.
            if (name.length() < 3) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[0]);
            }
            else if (Tools_Strings.isAlphaNumeric(name,true,false) == false) {
                statusLabel.setForeground(Color.red);
                statusLabel.setText(messages[2]);
            }
            else {
                // The prefix is added before the existence check, so both the lookup and the
                // stored name use the prefixed form.
                name = messages[7]+name;
                boolean exists = ModelNameChecker.modelExists(name, true, true);
                // The overwrite box is shown only on a clash, and its visibility is left unchanged
                // when the name fails an earlier check.
                overwriteCheck.setVisible(exists);

                if (!exists) {
                    isValid = true;
                    delayTime.modelName = name;
                    statusLabel.setForeground(Color.blue);
                    statusLabel.setText(String.format(messages[9],name));
                }
                else if (overwriteCheck.isSelected()) {
                    isValid = true;
                    delayTime.modelName = name;
                    statusLabel.setForeground(cautionColor);
                    statusLabel.setText(String.format(messages[5], name));
                }
                else {
                    // An existing name without the overwrite box ticked is refused, and modelName
                    // stays empty.
                    isValid = false;
                    statusLabel.setForeground(Color.red);
                    statusLabel.setText(String.format(messages[6], name));
                }
            }

            return isValid;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); return false; }
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        try {
            validateName();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        try {
            validateName();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        try {
            // changedUpdate reports attribute changes rather than text edits, but it still reruns
            // the same check.
            validateName();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }



    private static final String[] messages;

    // Decodes the texts of this page from the packed, XOR-encoded data
    static {
        // Holds ten slots, matching the highest index the page reads, messages[9].
        String[] strings = new String[10];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '$';
        int pos = -1;
        outer:
        while (true) {
            int seed = 64;
            pos++;
            // When the next chunk would run past the end of the data, every slot not yet filled is
            // set to an empty string, so no entry stays null.
            if (pos + chunkLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            String chunk = data.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                for (int idx = 0; idx < chars.length; idx++) {
                    int key;
                    switch (idx % 7) {
                        case 0:
                            key = 54;
                            break;
                        case 1:
                            key = 79;
                            break;
                        case 2:
                            key = 44;
                            break;
                        case 3:
                            key = 123;
                            break;
                        case 4:
                            key = 111;
                            break;
                        case 5:
                            key = 89;
                            break;
                        default:
                            key = 25;
                            break;
                    }
                    // Each character is XORed with the seed combined with one of seven keys,
                    // chosen by the character's position modulo 7.
                    chars[idx] = (char) (chars[idx] ^ (seed ^ key));
                }
                strings[count++] = new String(chars).intern();
                pos += chunkLength;
                if (currentPass == 0) {
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = ""
                            .length();
                    chunkLength = '\b';
                    pos = -1;
                }
                // Chunks after the first on this inner pass use seed 102 instead of 64, and their
                // length comes from the character just before them.
                seed = 102;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
        messages = strings;
    }
}

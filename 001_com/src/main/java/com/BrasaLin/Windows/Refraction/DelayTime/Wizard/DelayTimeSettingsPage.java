package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage
{
    protected DelayTimeData2 delayTime;

    protected JComboBox<String> depthReferenceCombo;
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected GridLayoutWidget databaseColumnPanel;

    protected JComboBox<String> tableCombo = new JComboBox<String>();
    protected JButton refreshButton = new JButton(sa[2]);

    protected GridLayoutWidget surfacePanel;
    protected JTextField       surfaceVelocityField = new JTextField(sa[6]);
    protected JTextField       surfaceDepthField    = new JTextField(sa[3]);

    protected GridLayoutWidget refractorPanel;
    protected JComboBox<String> shotNumberCombo = new JComboBox<String>();
    protected JCheckBox     refractorCheck       = new JCheckBox(sa[4]);
    protected JTextField    refractorVelocityField = new JTextField(sa[9]);
    protected JTextField    refractorDepthField    = new JTextField(sa[9]);
    protected boolean       refractorOverride      = false;

    protected LinearLayoutWidget fixedDepthPanel;
    protected JTextField         fixedDepthField    = new JTextField(sa[0]);

    protected LinearLayoutWidget fixedElevationPanel;
    protected JTextField         fixedElevationField = new JTextField(sa[13]);

    protected JTable sourceTable = new JTable();


    public DelayTimeSettingsPage(DelayTimeData2 data)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            delayTime = data;

            addComponent(new JLabel(sa[5]), 0);

            sourceTable.setShowGrid(true);
            sourceTable.setGridColor(Color.LIGHT_GRAY);
            sourceTable.setModel(new TableModelAdapter(delayTime.sourceData));
            addComponent(new JScrollPane(sourceTable), 11);

            
            // Depth Reference Cards

            cardPanel.setLayout(cardLayout);
            
            {
                surfacePanel = new GridLayoutWidget(0, null);
                int r = 0;
                surfacePanel.addSimple(r++, new JLabel(sa[14]), surfaceVelocityField);
                surfacePanel.addSimple(r++, new JLabel(sa[16]), surfaceDepthField);
                surfacePanel.addComponent(new JLabel(""), r++, 0, 5.0, 5.0);
            }

            {
                refractorPanel = new GridLayoutWidget(0, null);
                fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                fixedDepthField = fixedDepthPanel.createSubTextField(sa[17], sa[7], null);
                fixedDepthPanel.addStretch(10);

                fixedElevationField = fixedElevationPanel.createSubTextField(sa[12], "", null);
                fixedElevationPanel.addStretch(10);

                int r = 0;
                refractorPanel.addSimple(r++, new JLabel(""), shotNumberCombo);
                refractorPanel.addSimple(r++, new JLabel(" "), refractorCheck);
                refractorPanel.addSimple(r++, new JLabel(sa[18]), refractorVelocityField);
                refractorPanel.addSimple(r++, new JLabel(sa[1]), refractorDepthField);
                refractorPanel.addComponent(new JLabel(""), r++, 0, 5.0, 5.0);

                refractorCheck.setSelected(false);
                refractorCheck.addActionListener(this);
                refractorVelocityField.setEnabled(refractorCheck.isSelected());
                refractorDepthField.setEnabled(refractorCheck.isSelected());
            }

            {
                databaseColumnPanel = new GridLayoutWidget(0, null);

                int r = 0;
                databaseColumnPanel.addSimple(r++, new JLabel(sa[8]), tableCombo);
                refreshButton.addActionListener(this);
                databaseColumnPanel.addComponent(refreshButton, r++, 1);
                databaseColumnPanel.addComponent(new JLabel(""), r++, 0, 5.0, 5.0);

                RefractionSession session = RefractionSession.getInstance();
                ArrayList<String> tables = session.getTableNames(session.getActiveDatabase(), true);
                for (String table : tables) {
                    tableCombo.addItem(table);
                }
            }

            {
                createGapLabel(10);

                depthReferenceCombo = createSubComboBox(sa[10], this);
                for (DelayTimeData2.DepthReference reference : DelayTimeData2.DepthReference.values()) {
                    depthReferenceCombo.addItem(reference.Description);
                }
                depthReferenceCombo.setSelectedIndex(0);

                cardPanel.add(fixedElevationPanel, DelayTimeData2.DepthReference.FixedElevation.Description);
                cardPanel.add(fixedDepthPanel, DelayTimeData2.DepthReference.FixedDepth.Description);
                cardPanel.add(refractorPanel, DelayTimeData2.DepthReference.RefractorSurface.Description);
                cardPanel.add(surfacePanel, DelayTimeData2.DepthReference.Surface.Description);
                cardPanel.add(databaseColumnPanel, DelayTimeData2.DepthReference.DatabaseColumn.Description);

                addComponent(cardPanel, 10);
                cardLayout.show(cardPanel, (String)depthReferenceCombo.getSelectedItem());
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void reload()
    {
        try {
            sourceTable.setModel(new TableModelAdapter(delayTime.sourceData));

            shotNumberCombo.removeAllItems();
            for (int i=1; i <= delayTime.shotCount; i++) {
                shotNumberCombo.addItem(String.format(sa[11], i));
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try {
            cardLayout.show(cardPanel, (String)depthReferenceCombo.getSelectedItem());
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            if (e.getSource() == refreshButton)
            {
                tableCombo.removeAllItems();
                RefractionSession session = RefractionSession.getInstance();
                ArrayList<String> tables = session.getTableNames(session.getActiveDatabase(), true);
                for (String table : tables) {
                    tableCombo.addItem(table);
                }
            }
            else if (e.getSource() == refractorCheck)
            {
                if (refractorOverride)
                {
                    delayTime.refractorVelocity = Tools_Widget.extractDouble(refractorVelocityField, 100, 1, 999999);
                    delayTime.refractorDepth = Tools_Widget.extractDouble(refractorDepthField, 0, -9999, 999999);
                }

                if (refractorCheck.isSelected()) {
                    refractorVelocityField.setText(Double.toString(delayTime.refractorVelocity));
                    refractorDepthField.setText(Double.toString(delayTime.refractorDepth));
                    refractorOverride = true;
                }
                else {
                    refractorVelocityField.setText(sa[15]);
                    refractorDepthField.setText(sa[9]);
                    refractorOverride = false;
                }

                refractorVelocityField.setEnabled(refractorCheck.isSelected());
                refractorDepthField.setEnabled(refractorCheck.isSelected());
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public boolean canProceed() {
        return true;
    }

    @Override
    public void applyToModel()
    {
        try {
            int i = depthReferenceCombo.getSelectedIndex();

            delayTime.tableName = java.util.Objects.toString(tableCombo.getSelectedItem(), "");
            delayTime.depthReference = DelayTimeData2.DepthReference.values()[i];
            delayTime.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200, -999999, 999999);
            delayTime.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0, -999999, 999999);

            delayTime.shotNumber = 1 + shotNumberCombo.getSelectedIndex();
            delayTime.useRefractorOverride = refractorCheck.isSelected();
            delayTime.refractorVelocity = Tools_Widget.extractDouble(refractorVelocityField, 100, 1, 999999);
            delayTime.refractorDepth = Tools_Widget.extractDouble(refractorDepthField, 0, 0, 999999);

            delayTime.surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, 100, 1, 999999);
            delayTime.surfaceDepth = Tools_Widget.extractDouble(surfaceDepthField, 0, 0, 999999);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void refreshTable()
    {
        try {
            sourceTable.setModel(new TableModelAdapter(delayTime.sourceData));
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public GenericObjectListener getObjectListener() {
        return null;
    }




    private static final String[] sa;

    // Decodes the texts of this page from the packed, XOR-encoded data
    static {
        String[] strings = new String[19];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer:
        while (true) {
            int seed = 48;
            pos++;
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
                            key = 76;
                            break;
                        case 1:
                            key = 80;
                            break;
                        case 2:
                            key = 84;
                            break;
                        case 3:
                            key = 98;
                            break;
                        case 4:
                            key = 117;
                            break;
                        case 5:
                            key = 27;
                            break;
                        default:
                            key = 115;
                            break;
                    }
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
                    chunkLength = '\u0012';
                    pos = -1;
                }
                seed = 23;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
        sa = strings;
    }
}

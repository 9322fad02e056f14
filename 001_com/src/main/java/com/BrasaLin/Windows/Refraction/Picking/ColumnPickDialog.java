package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.ColumnPickTask;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.PickOptionsPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ColumnPickDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{
    protected class ColumnPickRow
    {
        public JCheckBox enabledCheck;
        public JComboBox<String> aggregateCombo;
        public ComboStringListWrapper columnListCombo;
        public JTextField lowerField;
        public JTextField upperField;
        
        private static final String[] ROW_TEXT;
        
        static
        {
            // Decodes the packed string table: each chunk is preceded by its length and XOR-masked
            String[] strings = new String[8];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0005';
            int position = -1;
            int key = 51;
            boolean secondPart = false;
            
            while (true)
            {
                ++position;
                if (position + chunkLength > packed.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
                char[] chars = packed.substring(position, position + chunkLength).toCharArray();
                
                for (int xC = 0; xC < chars.length; ++xC)
                {
                    int mask;
                    switch (xC % 7)
                    {
                        case 0:
                            mask = 12;
                            break;
                        case 1:
                            mask = 8;
                            break;
                        case 2:
                            mask = 74;
                            break;
                        case 3:
                            mask = 88;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 62;
                            break;
                        default:
                            mask = 102;
                            break;
                    }
                    chars[xC] = (char)(chars[xC] ^ (key ^ mask));
                }
                
                strings[count++] = new String(chars).intern();
                
                if ((position += chunkLength) < packedLength)
                {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                
                if (secondPart)
                    break;
                
                secondPart = true;
                packed = "";
                packedLength = "".length();
                chunkLength = '\u0005';
                position = -1;
                key = 120;
            }
            
            ROW_TEXT = strings;
        }
        
        //-------------------------------------------------------------------------------------------------
        
        public ColumnPickRow()
        {
            enabledCheck = new JCheckBox(ROW_TEXT[0]);
            aggregateCombo = new JComboBox<>();
            columnListCombo = new ComboStringListWrapper();
            lowerField = new JTextField("");
            upperField = new JTextField(ROW_TEXT[2]);
            
            aggregateCombo.addItem(ROW_TEXT[3]);
            aggregateCombo.addItem(ROW_TEXT[4]);
            aggregateCombo.addItem(ROW_TEXT[1]);
            aggregateCombo.setSelectedIndex(0);
        }
        
        public double getLowerValue()
        {
            return Tools_Widget.extractDouble(lowerField, 0, -1e30, 1e30);
        }
        
        public double getUpperValue()
        {
            return Tools_Widget.extractDouble(upperField, 0, -1e30, 1e30);
        }
        
        public String getSelectedColumn()
        {
            try
            {
                return columnListCombo.getSelectedString();
            }
            catch (Exception tE)
            {
                ExceptionMonitor.add(tE);
            }
            
            return null;
        }
        
        public String getAggregateName()
        {
            if (aggregateCombo.getSelectedIndex() == 0)
                return ROW_TEXT[5];
            else if (aggregateCombo.getSelectedIndex() == 1)
                return ROW_TEXT[7];
            
            return ROW_TEXT[6];
        }
    }
        
    //---------------------------------------------------------------------------------------------------

    protected ArrayList<ColumnPickRow> rows;
    
    protected JButton okButton;
    protected JButton cancelButton;
    
    protected JRadioButton secondaryRadio;
    protected JRadioButton primaryRadio;
    protected ButtonGroup radioGroup;
    protected ComboStringListWrapper columnCombo;
    protected PickOptionsPanel aggregateOptions;
    protected JCheckBox includeCheck;
    protected JTextField lowerBoundField;
    protected JTextField upperBoundField;
    protected JProgressBar progressBar;
    
    public boolean finished;
    
    protected boolean advancedMode;
    
    //---------------------------------------------------------------------------------------------------
    
    public ColumnPickDialog(boolean advancedMode)
    {
        super();
        
        rows = new ArrayList<>();
        
        okButton = new JButton(TEXT[10]);
        cancelButton = new JButton(TEXT[26]);
        
        secondaryRadio = new JRadioButton(TEXT[21]);
        primaryRadio = new JRadioButton(TEXT[17]);
        radioGroup = new ButtonGroup();
        columnCombo = new ComboStringListWrapper();
        
        aggregateOptions = new PickOptionsPanel();
        
        includeCheck = new JCheckBox(TEXT[24]);
        lowerBoundField = new JTextField("");
        upperBoundField = new JTextField(TEXT[34]);
        progressBar = new JProgressBar();
        
        finished = false;
        
        try
        {
            this.advancedMode = advancedMode;
            
            getContentPane().setLayout(new BorderLayout());
            
            LinearLayoutWidget widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            
            GridLayoutWidget widget2 = widget.createGridLayoutWidget(3, TEXT[35], 0);
            widget2.addSimple(0, new JLabel(TEXT[6]), columnCombo);
            columnCombo.setPreferredSelected(TEXT[11]);
            
            LinearLayoutWidget widget3;
            
            if (!this.advancedMode)
            {
                widget3 = widget.createVertical(3, TEXT[2], 0);
                radioGroup.add(primaryRadio);
                radioGroup.add(secondaryRadio);
                primaryRadio.addActionListener(this);
                secondaryRadio.addActionListener(this);
                widget3.addComponent(primaryRadio, 0);
                widget3.addComponent(secondaryRadio, 0);
                primaryRadio.setSelected(true);
            }
            
            if (this.advancedMode)
            {
                widget2 = widget.createGridLayoutWidget(3, TEXT[0], 0);
                widget2.addSimple(0, new JLabel(TEXT[8]), lowerBoundField);
                widget2.addSimple(1, new JLabel(TEXT[5]), upperBoundField);
            }
            
            if (!this.advancedMode)
            {
                widget3 = widget.createVertical(3, TEXT[3], 0);
                widget3.addComponent(includeCheck, 0);
                
                widget.addComponent(aggregateOptions, 0);
                
                widget2 = widget.createGridLayoutWidget(2, TEXT[12], 0);
                
                int rowCounter = 0;
                
                JLabel label = new JLabel(TEXT[9]);
                label.setForeground(Color.blue);
                widget2.addComponent(label, rowCounter, 0, 1.0, 1.0, 1, 5);
                ++rowCounter;
                
                widget2.addComponent(new JLabel(TEXT[36]), rowCounter, 0, 1.0, 1.0);
                widget2.addComponent(new JLabel(TEXT[18]), rowCounter, 1, 1.0, 1.0);
                widget2.addComponent(new JLabel(TEXT[33]), rowCounter, 2, 1.0, 21.0);
                widget2.addComponent(new JLabel(TEXT[22]), rowCounter, 3, 1.0, 1.0);
                widget2.addComponent(new JLabel(TEXT[28]), rowCounter, 4, 1.0, 1.0);
                ++rowCounter;
                
                for (int xC = 0; xC < 4; ++xC)
                {
                    ColumnPickRow row = new ColumnPickRow();
                    
                    widget2.addComponent(row.enabledCheck, rowCounter, 0, 1.0, 1.0);
                    widget2.addComponent(row.aggregateCombo, rowCounter, 1, 1.0, 1.0);
                    widget2.addComponent(row.columnListCombo, rowCounter, 2, 1.0, 21.0);
                    widget2.addComponent(row.lowerField, rowCounter, 3, 1.0, 1.0);
                    widget2.addComponent(row.upperField, rowCounter, 4, 1.0, 1.0);
                    
                    row.aggregateCombo.addItemListener(this);
                    
                    rows.add(row);
                    ++rowCounter;
                }
            }
            
            // =================================
            
            progressBar.setMaximum(1000);
            widget.addComponent(progressBar, 0);
            
            widget.addStretch(10);
            
            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);
            
            Container container = getContentPane();
            container.add(widget, TEXT[27]);
            getContentPane().add(buttonLayout, TEXT[20]);
            
            setModalityType(ModalityType.APPLICATION_MODAL);
            
            setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            pack();
            setSize(getSize().width + 300, getSize().height);
            setTitle(TEXT[14]);
            
            setLocationRelativeTo(null);
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
    }
    
    public void setPercentDone(double percent)
    {
        try
        {
            percent = Math.max(percent, 0);
            percent = Math.min(percent, 99.99);
            progressBar.setValue((int)(percent * 10));
            
            progressBar.paintImmediately(0, 0, 500, 30);
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
    }
    
    public void setMessage(String message)
    {

    }
    
    protected DatabaseConnection getConnection()
    {
        DatabaseConnection connection = null;
        
        try
        {
            RefractionSession session = RefractionSession.getInstance();
            connection = session.getDatabaseConnection();
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
        
        return connection;
    }
    
    protected void updateRowColumns()
    {
        try
        {
            ArrayList<String> secondChoiceList = getConnection().queryStringList(TEXT[15]);
            ArrayList<String> firstChoiceList = getConnection().queryStringList(TEXT[19]);
            ArrayList<String> defaultList = new ArrayList<>();
            defaultList.add(TEXT[7]);
            
            Iterator<ColumnPickRow> iterator = rows.iterator();
            
            while (iterator.hasNext())
            {
                ColumnPickRow pickRow = iterator.next();
                
                if (pickRow.aggregateCombo.getSelectedIndex() == 0)
                {
                    pickRow.columnListCombo.setStringArray(firstChoiceList);
                }
                else if (pickRow.aggregateCombo.getSelectedIndex() == 1)
                {
                    pickRow.columnListCombo.setStringArray(secondChoiceList);
                }
                else
                {
                    pickRow.columnListCombo.setStringArray(defaultList);
                }
            }
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
    }
    
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            updateRowColumns();
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
    }
    
    protected void loadColumns()
    {
        try
        {
            ITraceTable table = RefractionSession.getInstance().getCurrentProject().traceTable();
            
            ArrayList<String> list = null;
            
            if (primaryRadio.isSelected())
                list = table.columns(TEXT[1]);
            else
                list = table.columns();
            
            columnCombo.setStringArray(list);
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
    }
    
    public void open()
    {
        try
        {
            finished = false;
            
            loadColumns();
            
            aggregateOptions.refresh();
            
            updateRowColumns();
            
            progressBar.setValue(0);
            
            setVisible(true);
            requestFocus();
        }
        catch (Exception iE)
        {
            ExceptionMonitor.add(iE);
        }
    }
    
    protected boolean isAllowed()
    {
        return true;
    }
    
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == secondaryRadio || event.getSource() == primaryRadio)
            {
                loadColumns();
            }
            else if (event.getSource() == okButton)
            {
                ITraceTable table = RefractionSession.getInstance().getCurrentProject().traceTable();
                
                boolean isBad = false;
                
                String selectedColumn = columnCombo.getSelectedString();
                
                if (selectedColumn.equalsIgnoreCase(TEXT[4]))
                    isBad = true;
                else if (selectedColumn.equalsIgnoreCase(TEXT[23]))
                    isBad = true;
                else if (selectedColumn.equalsIgnoreCase(TEXT[30]))
                    isBad = true;
                else if (selectedColumn.equalsIgnoreCase(TEXT[13]))
                    isBad = true;
                else if (selectedColumn.equalsIgnoreCase(TEXT[31]))
                    isBad = true;
                else if (selectedColumn.equalsIgnoreCase(TEXT[29]))
                    isBad = true;
                
                if (isBad)
                {
                    JOptionPane.showMessageDialog(null, TEXT[37], TEXT[16], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                
                if (JOptionPane.showConfirmDialog(this, TEXT[25] + selectedColumn, TEXT[32], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null) != 0)
                    return;
                
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                
                ColumnPickTask request = new ColumnPickTask();
                request.nullValue = -9999.0F;
                request.columnIndex = table.column_indexOfColumn(selectedColumn);
                request.advancedMode = advancedMode;
                request.lowerBound = Tools_Widget.extractDouble(lowerBoundField, 0, 0, 40000);
                request.upperBound = Tools_Widget.extractDouble(upperBoundField, 20000, 0, 40000);
                request.firstValue = aggregateOptions.getFirstValue();
                request.secondValue = aggregateOptions.getSecondValue();
                request.thirdValue = aggregateOptions.getThirdValue();
                
                request.include = includeCheck.isSelected();
                
                Iterator<ColumnPickRow> iterator = rows.iterator();
                
                while (iterator.hasNext())
                {
                    ColumnPickRow row = iterator.next();
                    
                    if (row.enabledCheck.isSelected())
                        request.addCondition(row.getAggregateName(), row.getSelectedColumn(), row.getLowerValue(), row.getUpperValue());
                }
                
                request.run(table, this);
                
                setCursor(Cursor.getDefaultCursor());
                progressBar.setValue(0);
                finished = true;
            }
            else if (event.getSource() == cancelButton)
                dispose();
        }
        catch (Exception iE)
        {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(iE);
        }
    }

    private static final String[] TEXT;
    
    static 
    {
        // Decodes the packed string table: each chunk is preceded by its length and XOR-masked
        String[] strings = new String[38];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0014';
        int position = -1;
        int key = 22;
        boolean secondPart = false;
        
        while (true)
        {
            ++position;
            if (position + chunkLength > packed.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            
            for (int xC = 0; xC < chars.length; ++xC)
            {
                int mask;
                switch (xC % 7)
                {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 104;
                        break;
                }
                chars[xC] = (char)(chars[xC] ^ (key ^ mask));
            }
            
            strings[count++] = new String(chars).intern();
            
            if ((position += chunkLength) < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            
            if (secondPart)
                break;
            
            secondPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0003';
            position = -1;
            key = 26;
        }
        
        TEXT = strings;
    }

    //---------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    
}

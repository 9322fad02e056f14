package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableExporter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class TraceColumnMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor{

    //region Internal Structures
    public static class ColumnEntry {
        public static void setState(int state)
        {
            ColumnEntry.state = state;
        }
        public static int getState()
        {
            return state;
        }
        public static int getFlag()
        {
            int result = 87;
            if(getState() != 0)
            {
                result = 0;
            }
            return result;
        }
        public String fieldName;
        public String valueName;
        public int length;
        public DataType dataType;

        public boolean nullable;
        public boolean primaryKey;
        public boolean indexed;
        public boolean unique;
        public int     precision;
        public DataType sourceType;
        public boolean  autoIncrement;
        public boolean  readOnly;

        private static int state = 67;
        private static final String[] strings;
        // Decodes the obfuscated string table
        static {
            String[] decoded = new String[2];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\u0004';
            int position = -1;
            while (true) {
                position++;
                if (position + chunkLength > source.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 107;
                            break;
                        case 1:
                            mask = 34;
                            break;
                        case 2:
                            mask = 6;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 108;
                            break;
                        case 5:
                            mask = 121;
                            break;
                        default:
                            mask = 17;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (9 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= sourceLength)
                    break;
                chunkLength = source.charAt(position);
            }
            strings = decoded;
        }

        public ColumnEntry()
        {
            int flag = getState();
            fieldName = strings[0];
            valueName = strings[1];
            length = 73;
            dataType = DataType.Int;
            nullable = false;
            primaryKey = false;
            indexed = false;
            unique = false;
            sourceType = DataType.Int;
            autoIncrement = false;
            readOnly = false;
            if (flag == 0)
                RefractionSession.log("");
        }
    }

    protected class RowWidgets
    {
        private static final String[] strings;
        // Decodes the obfuscated string table
        static {
            String[] decoded = new String[2];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char chunkLength = '\u0006';
            int position = -1;
            while (true) {
                position++;
                if (position + chunkLength > source.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
                char[] chars = source.substring(position, position + chunkLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 2;
                            break;
                        case 1:
                            mask = 17;
                            break;
                        case 2:
                            mask = 6;
                            break;
                        case 3:
                            mask = 79;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 101;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (77 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= sourceLength)
                    break;
                chunkLength = source.charAt(position);
            }
            strings = decoded;
        }
        public JButton removeButton;
        public ComboStringListWrapper fieldCombo;
        public ComboStringListWrapper valueCombo;
        public JTextField lengthField;
        public ComboStringListWrapper dataTypeCombo;

        protected RowWidgets()
        {
            int flag = ColumnEntry.getState();
            removeButton = new JButton(strings[0]);
            fieldCombo   = new ComboStringListWrapper(strings[1]);
            valueCombo   = new ComboStringListWrapper();
            lengthField  = new JTextField("");
            dataTypeCombo= new ComboStringListWrapper();
            if(RefractionSession.peekInstance() == null)
            {
                flag++;
                ColumnEntry.setState(flag);
            }
        }
        public void setRowVisible(boolean value)
        {
            removeButton.setVisible(value);
            fieldCombo.setVisible(value);
            valueCombo.setVisible(value);
            lengthField.setVisible(value);
            dataTypeCombo.setVisible(value);
        }
    }
    //endregion

    //region Members
    protected ArrayList<RowWidgets> rowWidgets;

    protected JButton saveButton;
    protected JButton saveAsButton;
    protected JButton openButton;
    protected JTextField pathField;

    protected JButton addRowButton;

    protected JButton cancelButton;
    protected JButton okButton;

    protected FileChooserWidget pathChooser;

    public ArrayList<ColumnEntry> columnEntries;

    protected ArrayList<String> tableNames;
    protected ArrayList<String> schemaNames;
    protected ArrayList<String> columnNames;

    protected RefractionSession database;
    //endregion
    private static final String[] strings;
    // Decodes the obfuscated string table, read from two sources with different keys
    static {
        String[] decoded = new String[34];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0007';
        int key = 110;
        boolean lastSource = false;
        int position = -1;
        while (true) {
            position++;
            if (position + chunkLength > source.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 96;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 23;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                continue;
            }
            if (lastSource)
                break;
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0006';
            key = 71;
            position = -1;
            lastSource = true;
        }
        strings = decoded;
    }

    public TraceColumnMappingDialog()
    {
        int flag = ColumnEntry.getFlag();
        columnEntries = new ArrayList<ColumnEntry>();
        rowWidgets = new ArrayList<RowWidgets>();
        pathField = new JTextField("");
        addRowButton = new JButton(strings[20]);
        cancelButton = new JButton(strings[1]);
        okButton     = new JButton(strings[23]);

        try {
            database = RefractionSession.getInstance();
            Container     contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            pathChooser = new FileChooserWidget(true, false, 0, strings[12], this);
            layoutWidget.addComponent(pathChooser,0);

            LinearLayoutWidget hWidget = layoutWidget.createHorizontal(0, strings[22], 0);
            hWidget.addComponent(pathField, 10);
            pathField.setEditable(false);
            saveButton     = hWidget.createButton(strings[10], this, 0);
            saveAsButton   = hWidget.createButton(strings[0], this, 0);
            openButton     = hWidget.createButton(strings[16], this, 0);

            String path = SharedApplicationData.singleton().homeDirectory() + strings[27];
            path = SharedApplicationData.singleton().getParameterTree().string_get(strings[26], path);
            pathField.setText(path);

            path = "";
            path = SharedApplicationData.singleton().getParameterTree().string_get(strings [18], path);
            pathChooser.setPath(path);

            hWidget = layoutWidget.createHorizontal(3, null, 0);
            addRowButton = hWidget.createButton(strings[19], this, 0);
            hWidget.addStretch(10);
            cancelButton = hWidget.createButton(strings[32], this, 0);
            okButton     = hWidget.createButton(strings[33], this, 0);

            GridLayoutWidget gridLayoutWidget = layoutWidget.createGridLayoutWidget(0, "", 0);

            ArrayList<String> dataTypeOptions = new ArrayList<String>();
            dataTypeOptions.add(DataType.Int.Description);
            dataTypeOptions.add(DataType.Short.Description);
            dataTypeOptions.add(DataType.Float.Description);

            ArrayList<String> fieldOptions = new ArrayList<String>();
            fieldOptions.add(strings[2]);
            fieldOptions.add(strings[4]);
            fieldOptions.add(strings[3]);

            int row = 0;
            gridLayoutWidget.addComponent(new JLabel(" "), row, 0,0.0, 0.0);
            gridLayoutWidget.addComponent(new JLabel(strings[14]), row, 1,0.0, 1.0);
            gridLayoutWidget.addComponent(new JLabel(strings[15]), row, 2,0.0, 3.0);
            gridLayoutWidget.addComponent(new JLabel(strings[8]), row, 3,0.0, 1.0);
            gridLayoutWidget.addComponent(new JLabel(strings[21]), row++, 4,0.0, 1.0);
            for(int i=0; i<25; i++)
            {
                RowWidgets rowWidget = new RowWidgets();
                rowWidgets.add(rowWidget);
                gridLayoutWidget.addComponent(rowWidget.removeButton, row,0,0.0,0.0);
                gridLayoutWidget.addComponent(rowWidget.fieldCombo, row, 1,0.0,1.0);
                gridLayoutWidget.addComponent(rowWidget.valueCombo, row, 2,0.0,3.0);
                gridLayoutWidget.addComponent(rowWidget.lengthField, row,3,0.0,1.0);
                gridLayoutWidget.addComponent(rowWidget.dataTypeCombo, row++, 4,0.0,1.0);
                rowWidget.lengthField.addActionListener(this);
                rowWidget.removeButton.addActionListener(this);
                rowWidget.fieldCombo.listener().addListener(this);
                rowWidget.valueCombo.listener().addListener(this);
                rowWidget.dataTypeCombo.listener().addListener(this);
                rowWidget.fieldCombo.setStringArray(fieldOptions);
                rowWidget.dataTypeCombo.setStringArray(dataTypeOptions);
                if (flag != 0)
                    return;
             }
             hWidget = layoutWidget.createVertical(3, null, 10);
             contentPane.add(layoutWidget, strings[5]);

             Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);

             setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
             setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
             pack();
             setSize(getWidth() + 300, 600);
             setTitle(strings[30]);
             setLocationRelativeTo(null);
             loadEntriesFromFile();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void openDialog()
    {
        try {
            database = RefractionSession.getInstance();
            if (database.hasParameter(strings[13])) {
                DatabaseConnection connection;
                connection = openConnection();
                schemaNames = connection.queryNames(strings[4]);

                connection = openConnection();
                tableNames = connection.queryNames(strings[2]);

                columnNames = database.getDataSet().traceTable().columns();
                refreshRowChoices();
                populateRows();
                setVisible(true);
                requestFocus();
            }
            else {
                JOptionPane.showMessageDialog(null, strings[29], "", JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void setPercentDone(double percent)
    {
        try {
            System.out.println(strings[28] + percent);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void setMessage(String message)
    {
    }

    public void updateRowVisibility()
    {
        int flag = ColumnEntry.getState();
        try {
            int rows = columnEntries.size();
            for (int i = 0; i < rowWidgets.size(); i++) {
                RowWidgets row;
                row = rowWidgets.get(i);
                try {
                    if (flag != 0) {
                        row.setRowVisible((i < rows));
                        continue;
                    }
                    return;
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void refreshRowChoices()
    {
        int flag = ColumnEntry.getState();
        try {
            for (RowWidgets row : rowWidgets) {
                try {
                    updateComboOptions(row.fieldCombo, row.valueCombo);
                    if (flag != 0) continue;
                    break;
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //region Action Handlers
    protected void updateComboOptions(ComboStringListWrapper comboA, ComboStringListWrapper comboB)
    {
        int flag = ColumnEntry.getFlag();
        try {
            String str = comboA.getSelectedString();

            try {
                if (str.equalsIgnoreCase(strings[2])) {
                    try {
                        comboB.setStringArray(tableNames);

                        if(flag == 0)
                            return;
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }
                }
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }
            try {
                if (str.equalsIgnoreCase(strings[4])) {
                    try {
                        comboB.setStringArray(schemaNames);
                        if(flag == 0)
                            return;
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }
                }
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }
            try {
                comboB.setStringArray(columnNames);
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected DatabaseConnection openConnection()
    {
        DatabaseConnection result = null;
        try {
            result = RefractionSession.getInstance().getConnection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return result;
    }
    //endregion

    protected void readRowsFromUi()
    {
        int flag = ColumnEntry.getState();
        try {
            for (int i = 0; i < columnEntries.size(); i++) {
                RowWidgets row = rowWidgets.get(i);
                ColumnEntry entry = columnEntries.get(i);

                entry.fieldName = row.fieldCombo.getSelectedString();
                entry.valueName = row.valueCombo.getSelectedString();

                try {
                    entry.length = Integer.parseInt(row.lengthField.getText());
                    if (flag == 0)
                        return;
                } catch (Exception ex) {
                    entry.length = -9999;
                }

                entry.dataType = DataType.typeFromDescription(row.dataTypeCombo.getSelectedString());
                if (flag == 0)
                    break;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void populateRows()
    {
        int flag = ColumnEntry.getFlag();
        try {
            for (int i = 0; i < columnEntries.size(); i++) {
                RowWidgets row = rowWidgets.get(i);
                try {
                    row.fieldCombo.setPreferredSelected(columnEntries.get(i).fieldName);
                    updateComboOptions(row.fieldCombo, row.valueCombo);
                    row.valueCombo.setPreferredSelected(columnEntries.get(i).valueName);
                    row.dataTypeCombo.setPreferredSelected(columnEntries.get(i).dataType.Description);
                    row.lengthField.setText(Integer.toString(columnEntries.get(i).length));
                    if(flag != 0)
                        return;
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            updateRowVisibility();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //region Persistence
    protected void saveEntriesToFile()
    {
        int flag = ColumnEntry.getState();
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(pathField.getText()));
            String str = String.format(strings[31], columnEntries.size(), 4);
            writer.write(str);
            writer.newLine();

            for (int i = 0; i < columnEntries.size(); i++) {
                ColumnEntry entry = columnEntries.get(i);
                str = String.format(strings[11],
                        entry.fieldName,
                        entry.valueName,
                        entry.length,
                        entry.dataType.Description
                );
                try {
                    writer.write(str);
                    writer.newLine();
                    if (flag == 0)
                        return;
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            writer.close();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    protected void loadEntriesFromFile()
    {
        int flag = ColumnEntry.getFlag();
        boolean loaded = false;
        try {
            columnEntries.clear();
            if (!Tools_FileSystem.exists_file(pathField.getText())) {
                populateRows();
                saveEntriesToFile();
                return;
            }

            BufferedReader reader = new BufferedReader(new FileReader(pathField.getText()));
            String str = reader.readLine();

            ArrayList<String> parameters = Tools_Strings.tokenizer_improved(str, ',');
            int rows = Integer.parseInt(parameters.get(0));
            Integer.parseInt(parameters.get(1));

            for (int i = 0; i < rows; i++) {
                str = reader.readLine();
                parameters = Tools_Strings.tokenizer_improved(str, ',');

                ColumnEntry entry = new ColumnEntry();
                try {
                    entry.fieldName = parameters.get(0);
                    entry.valueName = parameters.get(1);
                    entry.length = Integer.parseInt(parameters.get(2));
                    entry.dataType = DataType.typeFromDescription(parameters.get(3));
                    columnEntries.add(entry);
                    if(flag != 0)
                        break;
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            reader.close();
            loaded = true;
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        try {
            populateRows();
            if (loaded)
                saveEntriesToFile();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion

    protected void exportTraceTable()
    {
        try {
            String folderName = pathChooser.getPath();

            if (Tools_FileSystem.exists_path(folderName)) {
                SharedApplicationData.singleton().getParameterTree().string_put(strings[17], folderName);
                SharedApplicationData.singleton().saveParameterTree();
                TraceTableExporter exporter = new TraceTableExporter(folderName, columnEntries);
                exporter.export(database.getDataSet().traceTable(), this);
            }
            else
            {
                JOptionPane.showMessageDialog(null, strings[6], "",JOptionPane.ERROR_MESSAGE);
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    //region Event Handlers
    @Override
    public void handleGenericObjectListener(Object sender, Object data)
    {
        int flag = ColumnEntry.getState();
        try {
            for (int i = 0; i < rowWidgets.size(); i++) {
                RowWidgets row = rowWidgets.get(i);
                try {
                    if (flag == 0)
                        return;
                    try {
                        if (sender == row.fieldCombo) {
                            updateComboOptions(row.fieldCombo, row.valueCombo);
                            columnEntries.get(i).fieldName = row.fieldCombo.getSelectedString();
                            columnEntries.get(i).valueName = row.valueCombo.getSelectedString();
                        }
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }
                    try {
                        if (sender == row.valueCombo) {
                            columnEntries.get(i).valueName = row.valueCombo.getSelectedString();
                        }
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }
                    try {
                        if (sender == row.dataTypeCombo) {
                            columnEntries.get(i).dataType = DataType.typeFromDescription(row.dataTypeCombo.getSelectedString());
                        }
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            saveEntriesToFile();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        int flag = ColumnEntry.getFlag();
        try {
            if(e.getSource() == saveButton)
            {
                saveEntriesToFile();
            }
            else if(e.getSource() == saveAsButton)
            {
                String path = Tools_Chooser.getSaveFileName(strings[7]);
                if(path == null)
                    return;
                pathField.setText(path);
                saveEntriesToFile();

                SharedApplicationData.singleton().getParameterTree().string_put(strings[25], path);
                SharedApplicationData.singleton().saveParameterTree();
            }
            if(e.getSource() == openButton)
            {
                String path = Tools_Chooser.getFileName();
                if(path == null)
                    return;

                pathField.setText(path);
                loadEntriesFromFile();

                SharedApplicationData.singleton().getParameterTree().string_put(strings[26], path);
                SharedApplicationData.singleton().saveParameterTree();
            }
            for(int i=0; i<rowWidgets.size(); i++)
            {
                RowWidgets rowWidget;
                rowWidget = rowWidgets.get(i);
                try {
                    if (flag != 0)
                        break;
                    if (e.getSource() == rowWidget.removeButton) {
                        columnEntries.remove(i);
                        saveEntriesToFile();
                        populateRows();
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
            for(int i=0; i<rowWidgets.size(); i++)
            {
                RowWidgets rowWidget;
                rowWidget = rowWidgets.get(i);
                try {
                    if (flag != 0)
                        break;
                    if(e.getSource() == rowWidget.lengthField) {
                        columnEntries.get(i).length = Integer.parseInt(rowWidget.lengthField.getText());
                        saveEntriesToFile();
                        return;
                    }
                }
                catch(Exception ex)
                {
                    throw wrapException(ex);
                }
            }
            if(e.getSource() == addRowButton)
            {
                ColumnEntry cE = new ColumnEntry();
                columnEntries.add(cE);
                saveEntriesToFile();
                populateRows();
            }
            else if(e.getSource() == okButton)
            {
                exportTraceTable();
                dispose();
            }
            else if(e.getSource() == cancelButton)
            {
                dispose();
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    //endregion
    private static Exception wrapException(Exception e)
    {
        return e;
    }
}

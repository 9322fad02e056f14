/*
 * A modal Swing dialog edits a list of column definitions, each with a name, a source, a length
 * and a data type, that is used to export the current project's trace table. The definitions are
 * also kept in a text file. The `columns` list is the model. A fixed grid of 25 widget rows is the
 * view, and row i edits definition i. `loadFile` and `open` push the model into the widgets, and
 * widget events write values back and usually call `saveFile`, so the file tracks each edit.
 * `open` must run before the dialog is shown so that the operator lists come from the database and
 * the trace table.
 */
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
import com.BrasaLin.JDBC.DatabaseAccess;
import com.BrasaLin.Refraction.Project;
import com.BrasaLin.Windows.Shared.PathChooserWidget;

import java.awt.BorderLayout;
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

public class ColumnMappingDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor {
    /**
     * The model that is saved, loaded and exported. Index i is edited by rows.get(i), and its size
     * decides how many rows are visible.
     */
    public ArrayList<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

    /**
     * Filled once in the constructor with 25 rows and never resized. Handlers find the row for an
     * event by comparing the event source with each row's widgets by reference.
     */
    protected ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();
    protected PathChooserWidget pathChooser;
    protected JButton saveButton;
    protected JButton saveAsButton;
    protected JButton openButton;
    protected JTextField filePathField = new JTextField("");
    /**
     * Captured in the constructor and refreshed in open(). exportTable reads the trace table to
     * export from it.
     */
    protected Project dataSource;
    protected JButton addButton = new JButton(strings[12]);
    protected JButton closeButton = new JButton(strings[22]);
    protected JButton exportButton = new JButton(strings[13]);
    /**
     * These three lists are loaded in open(). populateSecondCombo picks one of them for a row's
     * operator combo, depending on the row's field selection.
     */
    protected ArrayList<String> firstOptions;
    protected ArrayList<String> secondOptions;
    protected ArrayList<String> columnNames;


    // Constructor
    public ColumnMappingDialog() {
        try {
            dataSource = Project.current();

            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            // Chooses the directory that exportTable writes into.
            pathChooser = new PathChooserWidget(true, false, 0, strings[3], this);
            mainLayoutWidget.addComponent(pathChooser, 0);

            LinearLayoutWidget linearLayoutWidget = mainLayoutWidget.createHorizontal(0, strings[31], 0);
            linearLayoutWidget.addComponent(filePathField, 10);
            // The text can only be changed through the save-as and open buttons. Its value is the
            // file path that both saveFile and loadFile use.
            filePathField.setEditable(false);
            saveButton = linearLayoutWidget.createButton(strings[9], this, 0);
            saveAsButton = linearLayoutWidget.createButton(strings[19], this, 0);
            openButton = linearLayoutWidget.createButton(strings[14], this, 0);

            // The default mapping file sits under the home directory. A stored parameter overrides
            // it, under the same key the open button writes.
            String lastPath = SharedApplicationData.singleton().homeDirectory() + "" + strings[6];
            lastPath = SharedApplicationData.singleton().getParameterTree().string_get(strings[21], lastPath);
            filePathField.setText(lastPath);

            // The export directory is restored from the parameter tree and is empty when none is
            // stored.
            String documentsPath = "";
            documentsPath = SharedApplicationData.singleton().getParameterTree().string_get(strings[30], documentsPath);
            pathChooser.setPath(documentsPath);

            linearLayoutWidget = mainLayoutWidget.createHorizontal(3, null, 0);
            // createButton is passed this dialog as the listener. actionPerformed relies on these
            // fields holding the created buttons when it compares event sources.
            addButton = linearLayoutWidget.createButton(strings[24], this, 0);
            linearLayoutWidget.addStretch(10);
            closeButton = linearLayoutWidget.createButton(strings[20], this, 0);
            exportButton = linearLayoutWidget.createButton(strings[25], this, 0);

            {
                // Row 0 of the grid holds the headers, and grid rows 1 to 25 hold the column rows.
                GridLayoutWidget gridLayoutWidget = mainLayoutWidget.createGridLayoutWidget(0, "", 0);

                int row = 0;
                // Each weight is passed to both the header and the data cells of its column, so
                // all cells of a column get the same value.
                double topWeight = 1.0;
                double weightY = 3.0;

                double bottomWeight = 1.0;
                double rightWeight = 1.0;

                // The type combo offers only these three types. readRowsIntoColumns and the
                // listener map the selected description back with DataType.typeFromDescription.
                ArrayList<String> typeList = new ArrayList<String>();
                typeList.add(DataType.Int.Description);
                typeList.add(DataType.Short.Description);
                typeList.add(DataType.Float.Description);

                // populateSecondCombo compares the selection against strings[5] and strings[2], so
                // the first two entries must stay in step with those comparisons. The third entry
                // falls through to the trace table column names.
                ArrayList<String> fieldList = new ArrayList<>();
                fieldList.add(strings[5]);
                fieldList.add(strings[2]);
                fieldList.add(strings[16]);

                gridLayoutWidget.addComponent(new JLabel(" "), row, 0, 0.0, 0.0);
                gridLayoutWidget.addComponent(new JLabel(strings[26]), row, 1, 0.0, topWeight);
                gridLayoutWidget.addComponent(new JLabel(strings[33]), row, 2, 0.0, weightY);
                gridLayoutWidget.addComponent(new JLabel(strings[28]), row, 3, 0.0, bottomWeight);
                gridLayoutWidget.addComponent(new JLabel(strings[32]), row, 4, 0.0, rightWeight);
                ++row;

                // All rows are built up front, and updateRowVisibility later hides the ones past
                // columns.size().
                for (int i = 0; i < 25; ++i) {
                    ColumnRow columnRow = new ColumnRow();
                    rows.add(columnRow);

                    gridLayoutWidget.addComponent(columnRow.removeButton, row, 0, 0.0, 0.0);
                    gridLayoutWidget.addComponent(columnRow.fieldCombo, row, 1, 0.0, topWeight);
                    gridLayoutWidget.addComponent(columnRow.operatorCombo, row, 2, 0.0, weightY);
                    gridLayoutWidget.addComponent(columnRow.valueField, row, 3, 0.0, bottomWeight);
                    gridLayoutWidget.addComponent(columnRow.typeCombo, row, 4, 0.0, rightWeight);

                    // A JTextField fires an action event when Enter is pressed, so a typed length
                    // is only stored on Enter. The combos report through the generic listener
                    // instead.
                    columnRow.valueField.addActionListener(this);
                    columnRow.removeButton.addActionListener(this);
                    columnRow.fieldCombo.listener().addListener(this);
                    columnRow.operatorCombo.listener().addListener(this);
                    columnRow.typeCombo.listener().addListener(this);

                    // The field and type lists are fixed here. The operator combo is filled later
                    // by populateSecondCombo, once the option lists exist.
                    columnRow.fieldCombo.setStringArray(fieldList);
                    columnRow.typeCombo.setStringArray(typeList);

                    ++row;
                }
            }

            linearLayoutWidget = mainLayoutWidget.createVertical(3, null, 10);
            getContentPane().add(mainLayoutWidget, strings[4]);

            Tools_FontChanger.changeSizeOfFont(mainLayoutWidget, -2, null, true);

            // Because the dialog is application modal, setVisible(true) in open() blocks until the
            // dialog is hidden or disposed.
            setModalityType(ModalityType.APPLICATION_MODAL);
            // The window's close box only hides the dialog, while the close and export buttons
            // dispose it.
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            // pack() sets the natural size first, then the width is widened by 300 pixels and the
            // height is fixed at 600.
            setSize(getWidth() + 300, 600);
            setTitle(strings[17]);
            setLocationRelativeTo(null);

            // Loading runs last, so all 25 rows exist before fillRows writes into them.
            loadFile();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The steps run in order: check availability, load the two database name lists and the trace
     * table columns, refill the operator combos, restore the row values, and show the dialog.
     * fillRows has to come after populateComboBoxes, because it selects source names in the
     * operator lists.
     */
    public void open() {
        try {
            dataSource = Project.current();
            // When the required resource is missing, an error box is shown and the dialog is not
            // opened.
            if (!dataSource.isAvailable(strings[10])) {
                javax.swing.JOptionPane.showMessageDialog(null, strings[8], "", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            secondOptions = getDatabase().loadNames(strings[0]);
            firstOptions = getDatabase().loadNames(strings[23]);
            columnNames = dataSource.traceData().traceTable().columns();

            populateComboBoxes();
            fillRows();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * This is the exporter's progress callback, because exportTable passes this dialog as the
     * monitor. The value is only printed to standard output.
     */
    @Override
    public void setPercentDone(double v) {
        try {
            System.out.println(strings[18] + v);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Messages from the scanner are ignored.
     */
    public void setMessage(String s) {
    }

    /**
     * The first n rows are shown and the rest are hidden. For example, with 3 columns, rows 0 to 2
     * are visible and rows 3 to 24 are hidden.
     */
    public void updateRowVisibility() {

        try {
            int n = columns.size();
            for (int i = 0; i < rows.size(); ++i) {
                ColumnRow row = rows.get(i);
                row.setRowVisible(i < n);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Every row's operator list is reset to match its current field selection.
     */
    protected void populateComboBoxes() {
        try {
            for (ColumnRow row : rows) {
                populateSecondCombo(row.fieldCombo, row.operatorCombo);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * A selection equal to strings[5], ignoring case, gets firstOptions, and one equal to
     * strings[2] gets secondOptions. Anything else, including the third field entry, gets the
     * trace table column names.
     */
    protected void populateSecondCombo(ComboStringListWrapper first, ComboStringListWrapper second) {
        try {
            String firstString = first.getSelectedString();
            if (firstString.equalsIgnoreCase(strings[5])) {
                second.setStringArray(firstOptions);
            } else if (firstString.equalsIgnoreCase(strings[2])) {
                second.setStringArray(secondOptions);
            } else {
                second.setStringArray(columnNames);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The database access is looked up on the current project each time. If the lookup throws, the
     * exception is logged and null is returned.
     */
    protected DatabaseAccess getDatabase() {
        try {
            return Project.current().getDatabaseAccess();
        } catch (Exception localException) {
            ExceptionMonitor.add(localException);
        }
        return null;
    }

    /**
     * Values are copied from the widgets into the first columns.size() definitions. A length that
     * is not a number, such as "abc", is stored as -9999 and does not abort the loop.
     */
    protected void readRowsIntoColumns() {
        try {
            for (int i = 0; i < columns.size(); ++i) {
                ColumnRow row = rows.get(i);
                ColumnDefinition column = columns.get(i);

                column.columnName = row.fieldCombo.getSelectedString();
                column.sourceName = row.operatorCombo.getSelectedString();

                try {
                    column.length = Integer.parseInt(row.valueField.getText());
                }
                catch (Exception e) {
                    column.length = -9999;
                }
                column.dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * This is the reverse of readRowsIntoColumns. The operator combo is repopulated after the
     * field is selected, so the stored source name is searched in the list that matches that
     * field. Visibility is updated last, so the number of shown rows follows the list.
     */
    protected void fillRows() {
        try {
            for (int i = 0; i < columns.size(); ++i) {
                ColumnRow row = rows.get(i);

                row.fieldCombo.setPreferredSelected(columns.get(i).columnName);
                populateSecondCombo(row.fieldCombo, row.operatorCombo);
                row.operatorCombo.setPreferredSelected(columns.get(i).sourceName);

                row.typeCombo.setPreferredSelected(columns.get(i).dataType.Description);
                row.valueField.setText(Integer.toString(columns.get(i).length));
            }
            updateRowVisibility();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The header line holds the column count and the number 4, the count of values per line. One
     * line follows per definition, with name, source, length and type description. loadFile splits
     * lines on commas in that order, so the format strings must produce comma-separated values.
     */
    protected void saveFile() {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(filePathField.getText()));

            String s = String.format(strings[11], columns.size(), 4);
            writer.write(s);
            writer.newLine();

            for (int i = 0; i < columns.size(); ++i) {
                ColumnDefinition column = columns.get(i);
                s = String.format(strings[27], column.columnName, column.sourceName, column.length, column.dataType.Description);
                writer.write(s);
                writer.newLine();
            }
            writer.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The list is cleared first. When the file does not exist, no rows are shown and a file with a
     * zero count is written. When parsing fails, the definitions read before the failure stay and
     * are shown, but the file is not rewritten. A successful load rewrites the file in saveFile's
     * format.
     */
    protected void loadFile() {
        boolean loaded = false;
        try {
            columns.clear();
            if (!Tools_FileSystem.exists_file(filePathField.getText())) {
                fillRows();
                saveFile();
                return;
            }

            BufferedReader reader = new BufferedReader(new FileReader(filePathField.getText()));

            int numFields = 0;

            // The header's first value is the number of lines to read. The second value is parsed
            // only so that a non-numeric value raises an exception.
            String s = reader.readLine();
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(s, ',');
            numFields = Integer.parseInt(tokens.get(0));
            Integer.parseInt(tokens.get(1));

            // Exactly numFields lines are read. Each line gives a name, a source, an integer
            // length and a type description, in that order.
            for (int i = 0; i < numFields; ++i) {
                s = reader.readLine();
                tokens = Tools_Strings.tokenizer_improved(s, ',');
                ColumnDefinition column = new ColumnDefinition();
                column.columnName = tokens.get(0);
                column.sourceName = tokens.get(1);
                column.length = Integer.parseInt(tokens.get(2));
                column.dataType = DataType.typeFromDescription(tokens.get(3));
                columns.add(column);
            }
            reader.close();
            loaded = true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        try {
            fillRows();
            if (loaded)
                saveFile();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The export directory must exist. It is then stored in the parameter tree, and the trace
     * table is exported with the current definitions, with this dialog receiving progress.
     */
    protected void exportTable() {
        try {
            String exportPath = pathChooser.getPath();
            if (!Tools_FileSystem.exists_path(exportPath)) {
                javax.swing.JOptionPane.showMessageDialog(null, strings[1], "", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The directory is saved before the export runs, so it is kept even if the export
            // throws.
            SharedApplicationData.singleton().getParameterTree().string_put(strings[15], exportPath);
            SharedApplicationData.singleton().saveParameterTree();

            TraceTableExporter exporter = new TraceTableExporter(exportPath, columns);
            exporter.export(dataSource.traceData().traceTable(), this);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The row whose combo raised the event is found by reference. A field change repopulates the
     * operator list and reads back both selections, because the old source may not be in the new
     * list. The file is saved after the loop for every event.
     */
    public void handleGenericObjectListener(Object origin, Object o) {
        try {
            for (int i = 0; i < rows.size(); ++i) {
                ColumnRow row = rows.get(i);
                if (origin == row.fieldCombo) {
                    populateSecondCombo(row.fieldCombo, row.operatorCombo);
                    columns.get(i).columnName = row.fieldCombo.getSelectedString();
                    columns.get(i).sourceName = row.operatorCombo.getSelectedString();
                }

                if (origin == row.operatorCombo)
                    columns.get(i).sourceName = row.operatorCombo.getSelectedString();

                if (origin == row.typeCombo)
                    columns.get(i).dataType = DataType.typeFromDescription(row.typeCombo.getSelectedString());
            }
            saveFile();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Events are dispatched by source. Save, remove, value, add and export return straight after
     * being handled. Save-as and open do not return, but none of the later checks match their
     * buttons.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == saveButton) {
                saveFile();
                return;
            }

            if (e.getSource() == saveAsButton) {
                // The chooser returns null on cancel, in which case nothing changes.
                String filePath = Tools_Chooser.getSaveFileName(strings[29]);
                if (filePath == null) return;

                filePathField.setText(filePath);
                saveFile();
                // The new path is stored so the next dialog starts from it.
                SharedApplicationData.singleton().getParameterTree().string_put(strings[7], filePath);
                SharedApplicationData.singleton().saveParameterTree();
            }

            if (e.getSource() == openButton) {
                String filePath = Tools_Chooser.getFileName();
                if (filePath == null) return;

                filePathField.setText(filePath);
                // Loading replaces the whole model with the chosen file's contents before the path
                // is remembered.
                loadFile();
                SharedApplicationData.singleton().getParameterTree().string_put(strings[21], filePath);
                SharedApplicationData.singleton().saveParameterTree();
            }

            for (int i = 0; i < rows.size(); ++i) {
                ColumnRow row = rows.get(i);
                if (e.getSource() == row.removeButton) {
                    // Removing a definition shifts the later ones down a place, and fillRows then
                    // rewrites the rows and hides the last one. For example, with 3 columns,
                    // removing row 1 leaves the old definitions 0 and 2 in rows 0 and 1, and row 2
                    // is hidden.
                    columns.remove(i);
                    saveFile();
                    fillRows();
                    return;
                }
            }

            for (int i = 0; i < rows.size(); ++i) {
                ColumnRow row = rows.get(i);
                if (e.getSource() == row.valueField) {
                    // Text that is not a number makes parseInt throw, so the outer catch logs it,
                    // the length is left unchanged and nothing is saved.
                    columns.get(i).length = Integer.parseInt(row.valueField.getText());
                    saveFile();
                    return;
                }
            }

            if (e.getSource() == addButton) {
                // The new definition takes the constructor defaults, and after fillRows its row
                // becomes visible.
                columns.add(new ColumnDefinition());
                saveFile();
                fillRows();
                return;
            }

            // exportTable catches its own exceptions, so the dialog is disposed whether or not the
            // export succeeded.
            if (e.getSource() == exportButton) {
                exportTable();
                dispose();
                return;
            }

            if (e.getSource() == closeButton) {
                dispose();
            }
        } catch (Exception f) {
            ExceptionMonitor.add(f);
        }
    }

    /**
     * Holds the five widgets of one grid line, which the constructor lays out in columns 0 to 4.
     */
    protected class ColumnRow {
        public JButton removeButton;
        public ComboStringListWrapper fieldCombo;
        public ComboStringListWrapper operatorCombo;
        public JTextField valueField;
        public ComboStringListWrapper typeCombo;

        private static final String[] labels;
        // Decodes the row's string table
        static {
            String[] ss = new String[2];
            int ssi = 0;
            String sss = "";
            int k = sss.length();
            int i = 4;
            int j = -1;
            for (; ;) {
                j++;
                if (j + i > sss.length()) { java.util.Arrays.fill(ss, ssi, ss.length, ""); break; }
                char[] chars = sss.substring(j, j + i).toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0: mask = 43; break;
                        case 1: mask = 94; break;
                        case 2: mask = 8; break;
                        case 3: mask = 76; break;
                        case 4: mask = 69; break;
                        case 5: mask = 46; break;
                        default: mask = 53; break;
                    }
                    chars[n] = (char) (chars[n] ^ (33 ^ mask));
                }
                ss[ssi++] = new String(chars).intern();
                if ((j += i) < k) {
                    i = sss.charAt(j);
                    continue;
                }
                break;
            }
            labels = ss;
        }


        protected ColumnRow() {
            // The remove button and the field combo take their captions from the row's label
            // table.
            removeButton = new JButton(labels[1]);
            fieldCombo = new ComboStringListWrapper(labels[0]);
            operatorCombo = new ComboStringListWrapper();
            valueField = new JTextField("");
            typeCombo = new ComboStringListWrapper();

            // While a project is open, building each row resets ColumnDefinition's shared static
            // key, which State.marker returns.
            if (Project.getOpenProject() != null) {
                ColumnDefinition.setKey("");
            }
        }

        /**
         * All five widgets are shown or hidden together, so a row is never partly visible.
         */
        public void setRowVisible(boolean flag) {
            removeButton.setVisible(flag);
            fieldCombo.setVisible(flag);
            operatorCombo.setVisible(flag);
            valueField.setVisible(flag);
            typeCombo.setVisible(flag);
        }
    }

    /** the mapping's state as the interpolation dialog reads it: its marker is the column definitions' key */
    public static final State state = new State();

    public static class State {
        /**
         * Returns whatever key ColumnDefinition currently holds, so the value changes whenever
         * setKey runs.
         */
        public String marker() {
            return ColumnDefinition.getKey();
        }
    }

    /**
     * saveFile and loadFile use only columnName, sourceName, length and dataType. The remaining
     * flags and types are set in the constructor but are not stored in the mapping file.
     */
    public static class ColumnDefinition {
        public String columnName;
        public String sourceName;
        public int length;
        public DataType dataType;
        public boolean enabled;
        public boolean unique;
        public boolean nullable;
        public boolean indexed;
        public int precision;
        public DataType fallbackType;
        public boolean ignored;
        public boolean hidden;

        public ColumnDefinition()
        {
          // A new definition starts with names from the default table, length 73 and type Int, the
          // values the add button inserts.
          columnName = defaultNames[1];
          sourceName = defaultNames[0];
          length = 73;
          dataType = DataType.Int;
          String key = ColumnDefinition.getKey();
          enabled = false;
          unique = false;
          nullable = false;
          indexed = false;
          fallbackType = DataType.Int;
          ignored = false;
          hidden = false;
          // A missing shared key is reported to the project, but the definition is still built.
          if (key == null) {
              Project.reportError("");
          }
        }

        /**
         * A single key is shared by every definition and by State.
         */
        public static void setKey(String key) {
            ColumnDefinition.key = key;
        }

        public static String getKey() {
            return key;
        }

        private static String key;

        private static final String[] defaultNames;
        // Decodes the default name table
        static {
            String[] ss = new String[2];
            int ssi = 0;
            String sss = "";
            int k = sss.length();
            int i = 7;
            // The key is set during class initialisation, before any constructor reads it.
            setKey("");
            int j = -1;
            for (; ;) {
                j++;
                if (j + i > sss.length()) { java.util.Arrays.fill(ss, ssi, ss.length, ""); break; }
                char[] chars = sss.substring(j, j + i).toCharArray();
                for (int n = 0; n < chars.length; n++) {
                    int mask;
                    switch (n % 7) {
                        case 0: mask = 67; break;
                        case 1: mask = 69; break;
                        case 2: mask = 88; break;
                        case 3: mask = 71; break;
                        case 4: mask = 31; break;
                        case 5: mask = 64; break;
                        default: mask = 75; break;
                    }
                    chars[n] = (char) (chars[n] ^ (88 ^ mask));
                }
                ss[ssi++] = new String(chars).intern();
                if ((j += i) < k) {
                    i = sss.charAt(j);
                    continue;
                }
                break;
            }
            defaultNames = ss;
        }
    }

    /**
     * Indexes into this table are used throughout the dialog for labels, parameter keys, format
     * strings and the field values it compares, so each index must match the table's order.
     */
    private static final String[] strings;
    // Decodes the string table, which is stored in two encoded parts
    static {
        // The table has 34 slots. Any slot the loop does not reach is filled by Arrays.fill before
        // it stops.
        String[] ss = new String[34];
        int ssi = 0;
        String sss = "";
        int k = sss.length();
        int i = 8;
        int j = -1;
        int key = 58;
        boolean lastPart = false;
        for (; ;) {
            j++;
            if (j + i > sss.length()) { java.util.Arrays.fill(ss, ssi, ss.length, ""); break; }
            char[] chars = sss.substring(j, j + i).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0: mask = 104; break;
                    case 1: mask = 127; break;
                    case 2: mask = 94; break;
                    case 3: mask = 127; break;
                    case 4: mask = 28; break;
                    case 5: mask = 1; break;
                    default: mask = 39; break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            ss[ssi++] = new String(chars).intern();
            if ((j += i) < k) {
                i = sss.charAt(j);
                continue;
            }
            // After the first part, the loop restarts once on a second part with its own start
            // length and key, and keeps filling the same array from ssi.
            if (lastPart) {
                break;
            }
            sss = "";
            k = sss.length();
            i = 11;
            j = -1;
            key = 57;
            lastPart = true;
        }
        strings = ss;
    }
}

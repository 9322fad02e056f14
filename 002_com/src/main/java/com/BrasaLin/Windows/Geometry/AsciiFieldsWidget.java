/*
 * A Swing panel that edits two sets of ASCII field definitions held by a GeometryModel. Its top
 * row holds reload, info, remove and add buttons plus size and format combos, whose selected
 * indices are kept in the model parameters. Below it, two grids of reusable FieldRow slots are
 * each bound to one AsciiFieldDef by load and written back by save. Every combo, row widget or
 * button event runs apply, which writes the parameters and the bound rows into the definitions and
 * then asks the model to update fields and refresh views. refresh goes the other way, loading
 * definitions into rows under the updating flag so that the listener events it fires do not
 * re-enter apply.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.Windows.ASCII.AsciiFieldSet;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The widget is its own controller: item events and action events from its combos, buttons and
 * rows all end in apply.
 */
public class AsciiFieldsWidget extends LinearLayoutWidget implements ItemListener, ActionListener {
    protected GeometryModel model;
    /**
     * These are the backgrounds save gives a row's highlight check box; the box is set opaque, so
     * the colour shows.
     */
    protected Color selectedColor = new Color(200,255,200);
    protected Color plainColor = new Color(255,255,200);

    /**
     * buildGrid fills these once with reusable rows, and loadRows binds the first ones to
     * definitions and hides the rest, so the lists do not change size after construction.
     */
    protected ArrayList<FieldRow> primaryRows = new ArrayList<FieldRow>();
    protected ArrayList<FieldRow> secondaryRows = new ArrayList<FieldRow>();

    protected JComboBox sizeBox = new JComboBox();
    protected JComboBox formatBox = new JComboBox();

    protected JButton reloadButton;
    protected JButton infoButton;
    protected JButton removeButton;
    protected JButton addButton;

    /**
     * initializing blocks itemStateChanged while the constructor selects stored indices; updating
     * blocks apply while refresh pushes definitions into rows, because those setSelected calls
     * fire the same listeners.
     */
    protected boolean initializing = false;
    protected boolean updating = false;

    public AsciiFieldsWidget(GeometryModel geometryModel) {
        super(Direction.Vertical, 0, null);
        try {
            model = geometryModel;

            LinearLayoutWidget row = createHorizontal(2, null, 0);

            LinearLayoutWidget column = row.createVertical(5, null, 0);
            reloadButton = column.createButton(labels[19], this, 0);
            infoButton = column.createButton(labels[25], this, 0);
            row.createGapLabel(20);
            column = row.createVertical(5, null, 0);

            removeButton = column.createButton(labels[17], this, 0);
            addButton = column.createButton(labels[16], this, 0);
            row.createGapLabel(20);

            // Each box gets four entries, which is why the stored indices below are clamped to
            // 0..3.
            formatBox.addItem(labels[12]);
            formatBox.addItem(labels[14]);
            formatBox.addItem(labels[26]);
            formatBox.addItem(labels[8]);
            sizeBox.addItem(labels[1]);
            sizeBox.addItem(labels[28]);
            sizeBox.addItem(labels[0]);
            sizeBox.addItem(labels[21]);
            GridLayoutWidget grid = row.createGridLayoutWidget(2, 2);
            grid.addSimple(0, new JLabel(labels[5]), sizeBox);
            grid.addSimple(1, new JLabel(labels[18]), formatBox);
            sizeBox.addItemListener(this);
            formatBox.addItemListener(this);
            // This is set after the listeners are attached, so the setSelectedIndex calls below
            // fire item events that return early instead of saving half-built state.
            initializing = true;

            // A stored value outside the four entries is clamped: 7 becomes 3 and -2 becomes 0.
            int index = model.getParameters().int_get(labels[10], 1);
            index = Math.max(index, 0);
            index = Math.min(index, 3);
            formatBox.setSelectedIndex(index);

            index = model.getParameters().int_get(labels[27], 1);
            index = Math.max(index, 0);
            index = Math.min(index, 3);
            sizeBox.setSelectedIndex(index);

            row.addStretch(10);

            row = createHorizontal(0, null, 10);

            LinearLayoutWidget primary = LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget secondary = LinearLayoutWidget.vert(0, null);

            GridLayoutWidget primary_grid = primary.createGridLayoutWidget(0, labels[3], 0);
            GridLayoutWidget secondary_grid = secondary.createGridLayoutWidget(0, labels[15], 0);

            primary.addStretch(10);
            secondary.addStretch(10);
            row.addComponent(primary, 10);
            row.addComponent(secondary, 10);

            // The rows must exist before refresh and apply, which both walk primaryRows and
            // secondaryRows.
            buildGrid(primary_grid, primaryRows);
            buildGrid(secondary_grid, secondaryRows);

            // refresh loads definitions into the rows, then apply writes them and the combo
            // indices back and updates the model, so model and view start out in agreement.
            refresh();
            apply();

        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        // This is cleared outside the try, so a failure during construction still re-enables item
        // events.
        initializing = false;
    }

    /**
     * Fired by the size and format combos and by every row's type box; it does nothing while the
     * constructor is running.
     */
    public void itemStateChanged(ItemEvent e) {
        try {
            if (initializing) {
                return;
            }
            apply();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns at once while refresh is loading rows. Otherwise it stores both combo indices in the
     * model parameters, saves the rows and calls updateFields and refreshViews. An exception from
     * a row save is rethrown to the outer catch, which reports it and skips the model update.
     */
    protected void apply()
    {
        // Read once, so every loop in this call sees the same context.
        String
            previous = AsciiFieldsWidget.getContext();

        try
        {
            if (updating)
            {
                return;
            }

            model.getParameters().int_put(labels[27], sizeBox.getSelectedIndex());
            model.getParameters().int_put(labels[10], formatBox.getSelectedIndex());

            // without a context the primary iterator is carried on into the second loop
            Iterator i = primaryRows.iterator();
            // With a non-null context, this loop saves each primary row and continues; once that
            // iterator runs out it is replaced by one over secondaryRows, which the next loop
            // saves.
            while (true)
            {
                if (i.hasNext())
                {
                    FieldRow row = (FieldRow) i.next();

                    try {
                        row.save();
                        if (previous == null) break;
                        continue;
                    } catch (Exception subEx) { throw BlockException(subEx); }
                }
                i = secondaryRows.iterator();
                break;
            }
            while (i.hasNext()) {

                FieldRow row = (FieldRow) i.next();

                try {
                    row.save();
                    if (previous == null) return;
                } catch (Exception subEx) { throw BlockException(subEx); }
            }
            // Rows without an entry return from save unchanged, so hidden slots add nothing to the
            // model.
            model.updateFields();
            model.refreshViews();
        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
        }
    }

    /**
     * Handles the four buttons as well as Enter in any row's number field and clicks on its check
     * boxes. apply runs first for every source, so edits on screen are stored before a refresh can
     * overwrite them from the model. Sources other than the add, remove and reload buttons stop
     * after that apply.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            apply();

            if (e.getSource() == this.addButton)
            {
                // The set to change is looked up by labels[6] here, by labels[24] for remove, and
                // refresh reads labels[23] and labels[13]. After the change, refresh rebinds rows
                // to the new list and apply pushes the result into the model.
                AsciiFieldSet set = model.getFieldSet(AsciiFieldsWidget.labels[6]);
                set.addField();
                refresh();
                apply();
                return;
            }
            if (e.getSource() == this.removeButton)
            {
                AsciiFieldSet set = model.getFieldSet(AsciiFieldsWidget.labels[24]);
                set.removeField();
                refresh();
                apply();
                return;
            }
            if (e.getSource() == this.infoButton) {
                return;
            }
            if (e.getSource() == this.reloadButton)
            {
                // Nothing on screen is lost here, because apply already ran above; this only
                // reloads the rows from the model.
                refresh();
                return;
            }
        }
        catch (Exception Ex) {
            ExceptionMonitor.add(Ex);
        }
    }

    /**
     * Loads the primary and secondary sets into their rows with updating set, so the setSelected
     * and setSelectedIndex calls that fire listeners do not trigger apply.
     */
    protected void refresh()
    {
        try
        {
            updating = true;

            loadRows(primaryRows, model.getFieldSet(labels[23]), labels[23]);
            loadRows(secondaryRows, model.getFieldSet(labels[13]), labels[13]);

            updating = false;
        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
        }
        // Repeated after the catch, so a failed load still leaves apply usable.
        updating = false;
    }

    /**
     * Binds definition k to row k, then clears and hides every row past the last definition. For
     * example, with 3 definitions and 40 rows, load fills and shows rows 0 to 2, while rows 3 to
     * 39 get a null entry and an empty name and are hidden. A set with more definitions than rows
     * makes rows.get throw; that exception is rethrown and reported, and the rows not yet reached
     * stay as they were.
     */
    protected void loadRows(ArrayList<FieldRow> rows, AsciiFieldSet set, String fieldSetName)
    {
        String previous = AsciiFieldsWidget.getContext();

        try
        {
            ArrayList defs = set.getFields();

            int k = 0;
            while (true)
            {
                if (k < defs.size())
                {
                    AsciiFieldSet.AsciiFieldDef def = (AsciiFieldSet.AsciiFieldDef)defs.get(k);
                    try
                    {
                        rows.get(k).load(fieldSetName, def);
                        k++;

                        if (previous == null) break;
                        continue;
                    } catch (Exception subEx) { throw BlockException(subEx);
                    }
                }
                // Makes the clearing loop start right after the last definition.
                k = defs.size();
                break;
            }
            while (k < rows.size())
            {
                rows.get(k).load(fieldSetName, null);
                // Hiding also sets entry to null, so save skips these rows.
                rows.get(k).setRowVisible(false);
                k++;

                if (previous == null) return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Puts a header at grid row 0 and then adds FieldRow slots below it, each widget in the column
     * under its header; the number field column gets 2.0 in the last argument where the other
     * columns get 1.0. Each row's inputs report to this widget, so any edit reaches apply. With a
     * null context, the loop stops after the first slot.
     */
    protected void buildGrid(GridLayoutWidget grid, ArrayList<FieldRow> rows)
    {
        String previous = AsciiFieldsWidget.getContext();

        try
        {
            int row = 0;
            grid.addComponent(new JLabel(" "), row, 0, 0.0D, 1.0D);
            grid.addComponent(new JLabel(labels[2]), row, 1, 0.0D, 1.0D);
            grid.addComponent(new JLabel(labels[4]), row, 2, 0.0D, 1.0D);
            grid.addComponent(new JLabel(labels[11]), row, 3, 0.0D, 2.0D);
            grid.addComponent(new JLabel(labels[9]), row, 4, 0.0D, 1.0D);
            grid.addComponent(new JLabel(labels[20]), row, 5, 0.0D, 1.0D);

            row++;
            // With a non-null context this adds 40 slots, which is the most definitions one set
            // can show.
            for (int k = 0; k < 40; k++)
            {
                FieldRow new_row = new FieldRow();
                try
                {
                    rows.add(new_row);
                    grid.addComponent(new_row.nameLabel, row, 0, 0.0D, 1.0D);
                    grid.addComponent(new_row.highlightCheck, row, 1, 0.0D, 1.0D);
                    grid.addComponent(new_row.typeBox, row, 2, 0.0D, 1.0D);
                    grid.addComponent(new_row.numberField, row, 3, 0.0D, 2.0D);
                    grid.addComponent(new_row.secondCheck, row, 4, 0.0D, 1.0D);
                    grid.addComponent(new_row.thirdCheck, row, 5, 0.0D, 1.0D);
                    row++;

                    new_row.numberField.addActionListener(this);
                    new_row.highlightCheck.addActionListener(this);
                    new_row.secondCheck.addActionListener(this);
                    new_row.thirdCheck.addActionListener(this);
                    new_row.typeBox.addItemListener(this);

                    if (previous == null) break;
                } catch (Exception subEx) { throw BlockException(subEx);
                } 
            }
        }
        catch (Exception Ex)
        {
            ExceptionMonitor.add(Ex);
        }
    }

    /**
     * One line of widgets mirroring a single AsciiFieldDef; entry is null while the row is
     * unbound.
     */
    protected class FieldRow
    {
        /**
         * Alignment 2 is SwingConstants.LEFT.
         */
        public JLabel nameLabel = new JLabel("", 2);
        public JTextField numberField = new JTextField();
        public JComboBox typeBox = new JComboBox();

        public JCheckBox highlightCheck = new JCheckBox(" ");
        public JCheckBox secondCheck = new JCheckBox(" ");
        public JCheckBox thirdCheck = new JCheckBox(" ");

        public AsciiFieldSet.AsciiFieldDef entry = null;

        /**
         * Shared by all rows and filled once when the class is initialized.
         */
        private static final String[] typeNames;

        // decodes the names of the data types offered in the type box
        static {
            // Chunks are read from _dataString. Each chunk's length is the character that follows
            // the previous chunk, starting from _iterations, and each character is XORed with rand
            // and with one of seven constants chosen by its index modulo 7. When the data runs
            // out, Arrays.fill sets the unfilled slots to empty strings.
            String[] decoded = new String[3];
            int count = 0;
            String _dataString = "";
            int _dataStringLength = "".length();
            int _iterations = 10;
            int rand = 2;
            int pos = -1;
            while (true)
            {
                pos++;
                if (pos + _iterations > _dataString.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
                char[] data = _dataString.substring(pos, pos + _iterations).toCharArray();
                for (int i = 0; i < data.length; i++) {
                    switch (i % 7) {
                        case 0 : data[i] = ((char)(data[i] ^ rand ^ 0x22)); break;
                        case 1 : data[i] = ((char)(data[i] ^ rand ^ 0x14)); break;
                        case 2 : data[i] = ((char)(data[i] ^ rand ^ 0x52)); break;
                        case 3 : data[i] = ((char)(data[i] ^ rand ^ 0x79)); break;
                        case 4 : data[i] = ((char)(data[i] ^ rand ^ 0x11)); break;
                        case 5 : data[i] = ((char)(data[i] ^ rand ^ 0x4B)); break;
                        case 6 : data[i] = ((char)(data[i] ^ rand ^ 0x44));
                    }
                }
                decoded[count++] = new String(data).intern();
                pos += _iterations;
                if (pos < _dataStringLength) {
                    _iterations = _dataString.charAt(pos);
                    continue;
                }
                break;
            }
            typeNames = decoded;
        }

        public FieldRow()
        {
            try
            {
                this.nameLabel.setOpaque(true);
                this.highlightCheck.setOpaque(true);

                // The box lists typeNames 1, 0 and 2 in that order, and save and load map indices
                // 0, 1 and 2 to Int, Short and FloatIBM.
                this.typeBox.addItem(typeNames[1]);
                this.typeBox.addItem(typeNames[0]);
                this.typeBox.addItem(typeNames[2]);

                setRowVisible(false);
            }
            catch (Exception Ex) {
                ExceptionMonitor.add(Ex);
            }
        }

        /**
         * Copies the row's widgets into entry, reading the position through
         * Tools_Widget.extractInteger with the arguments 1, 1 and 239 and the type from the box
         * index; any index other than 1 or 2 leaves Int. It then colours the highlight box: with a
         * non-null context a ticked box keeps selectedColor, and otherwise plainColor is set.
         */
        public void save() {
            String previous = AsciiFieldsWidget.getContext();

            try {
                if (this.entry == null) return;
                try {
                    this.entry.position = Tools_Widget.extractInteger(this.numberField, 1, 1, 239);
                    this.entry.enabled = this.highlightCheck.isSelected();
                    this.entry.secondOption = this.secondCheck.isSelected();
                    this.entry.thirdOption = this.thirdCheck.isSelected();

                    this.entry.dataType = DataType.Int;
                    if (typeBox.getSelectedIndex() == 0)
                    {
                        this.entry.dataType = DataType.Int;
                    }

                } catch (Exception subEx) { throw BlockException(subEx); }

                try
                {
                    if (typeBox.getSelectedIndex() == 1)
                    {
                        this.entry.dataType = DataType.Short;
                    }

                } catch (Exception subEx) { throw BlockException(subEx); }

                try
                {
                    if (typeBox.getSelectedIndex() == 2)
                    {
                        this.entry.dataType = DataType.FloatIBM;
                    }

                } catch (Exception subEx) { throw BlockException(subEx); }

                try
                {
                    if (this.highlightCheck.isSelected()) {
                        this.highlightCheck.setBackground(AsciiFieldsWidget.this.selectedColor);

                        if (previous != null)
                            return;
                    }
                } catch (Exception subEx) { throw BlockException(subEx); }

                this.highlightCheck.setBackground(AsciiFieldsWidget.this.plainColor);

            }
            catch (Exception Ex)
            {
                ExceptionMonitor.add(Ex);
            }
        }

        /**
         * Binds the row to def and copies its fields into the widgets. A null def only clears the
         * name and does not hide the row, which loadRows then does. A data type other than Short
         * or FloatIBM shows index 0, which save later stores as Int.
         */
        public void load(String fieldSetName, AsciiFieldSet.AsciiFieldDef def) {
            try { this.entry = def;
                if (this.entry == null) {
                    this.nameLabel.setText("");
                    return;
                }

                try
                {
                    // Showing the row here is how loadRows reveals slots as definitions are added.
                    setRowVisible(true);
                    this.nameLabel.setText(this.entry.name);
                    this.numberField.setText(Integer.toString(this.entry.position));
                    this.highlightCheck.setSelected(this.entry.enabled);
                    this.secondCheck.setSelected(this.entry.secondOption);
                    this.thirdCheck.setSelected(this.entry.thirdOption);

                    this.typeBox.setSelectedIndex(0);
                    if (this.entry.dataType == DataType.Int)
                    {
                        this.typeBox.setSelectedIndex(0);
                    }

                } catch (Exception subEx) { throw BlockException(subEx); }

                try
                {
                    if (this.entry.dataType == DataType.Short)
                    {
                        this.typeBox.setSelectedIndex(1);
                    }

                } catch (Exception subEx) { throw BlockException(subEx); }

                try
                {
                    if (this.entry.dataType == DataType.FloatIBM)
                    {
                        this.typeBox.setSelectedIndex(2);
                    }

                } catch (Exception subEx) { throw BlockException(subEx); }

            }
            catch (Exception Ex) {
                ExceptionMonitor.add(Ex);
            }
        }

        /**
         * Toggles all six widgets together; hiding also unbinds the entry, while showing leaves
         * entry as it is.
         */
        public void setRowVisible(boolean makeVisible) {
            try {
                this.nameLabel.setVisible(makeVisible);
                this.numberField.setVisible(makeVisible);
                this.typeBox.setVisible(makeVisible);

                this.secondCheck.setVisible(makeVisible);
                this.thirdCheck.setVisible(makeVisible);
                this.highlightCheck.setVisible(makeVisible);
                if (!makeVisible) {
                    this.entry = null;
                }
            }
            catch (Exception Ex) {
                ExceptionMonitor.add(Ex);
            }
        }
    }

    /**
     * Shared by every instance and read as previous at the start of apply, loadRows, buildGrid and
     * save; setContext replaces it for all instances at once.
     */
    private static String context;
    /**
     * Indexed 0 to 28 by the constructor, by buildGrid and by the field-set lookups.
     */
    private static final String[] labels;

    public static void setContext(String paramString)
    {
        context = paramString;
    }

    public static String getContext() {
        return context;
    }

    /**
     * Returns its argument unchanged, so throw BlockException(e) rethrows e to the enclosing
     * catch.
     */
    private static Exception BlockException(Exception ex) {
        return ex;
    }

    // decodes the label table, read in two parts with different keys
    static {
        // This uses the same chunk scheme as FieldRow but with its own seven constants. The first
        // part starts with chunk length 15 and rand 16; when it ends, the loop restarts on the
        // second data string with length 10 and rand 20, and the end of that part stops it.
        // Unfilled slots become empty strings.
        String[] decoded = new String[29];
        int count = 0;
        String _dataString = "";
        int _dataStringLength = "".length();
        // Set before any instance exists, so the methods above read a non-null context.
        setContext("");
        int _iterations = 15;
        int rand = 16;
        int pos = -1;
        boolean secondPart = false;
        while (true)
        {
            pos++;
            if (pos + _iterations > _dataString.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] data = _dataString.substring(pos, pos + _iterations).toCharArray();
            for (int i = 0; i < data.length; i++) {
                switch (i % 7) {
                    case 0 : data[i] = ((char)(data[i] ^ rand ^ 0x2F)); break;
                    case 1 : data[i] = ((char)(data[i] ^ rand ^ 0x2E)); break;
                    case 2 : data[i] = ((char)(data[i] ^ rand ^ 0x79)); break;
                    case 3 : data[i] = ((char)(data[i] ^ rand ^ 0x60)); break;
                    case 4 : data[i] = ((char)(data[i] ^ rand ^ 0x2A)); break;
                    case 5 : data[i] = ((char)(data[i] ^ rand ^ 0x67)); break;
                    case 6 : data[i] = ((char)(data[i] ^ rand ^ 0x9));
                }
            }
            decoded[count++] = new String(data).intern();
            pos += _iterations;
            if (pos < _dataStringLength) {
                _iterations = _dataString.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            _dataString = "";
            _dataStringLength = _dataString.length();
            _iterations = 10;
            pos = -1;
            rand = 20;
            secondPart = true;
        }
        labels = decoded;
    }
}

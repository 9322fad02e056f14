/*
 * Builds the refraction picking menu on the application's menu bar and turns each menu choice into
 * a picking, header, QC, import or export task. A static block first fills a table of menu and
 * dialog texts, which the constructor and handlers read by index. The constructor creates the
 * menus and items, adding some only when the session is extended or when a version parameter
 * matches. Every item is registered with this object as its action listener, so all clicks reach
 * actionPerformed, which finds the clicked item by reference and either opens a dialog or
 * component or hands an action to the session.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Data.TraceTable.LayerTraceColumn;
import com.BrasaLin.Data.TraceTable.LogTraceColumn;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Segy.SegyExportDialog;
import com.BrasaLin.Windows.Shared.FormDialog;
import com.BrasaLin.Windows.Synthetic.SyntheticExportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Acts as the single ActionListener for every item it creates; the item fields double as the keys
 * that actionPerformed compares event sources against.
 */
public class PickingMenu
        implements ActionListener {
    /**
     * Top-level menu added straight to the menu bar; the headers and picks submenus below are
     * nested inside it.
     */
    protected JMenu pickMenu;
    protected JMenuItem importPicksItem;
    protected JMenuItem firstPickViewItem;
    protected JMenuItem secondPickViewItem;
    protected JMenuItem thirdPickViewItem;
    protected JMenuItem fourthPickViewItem;
    protected JMenuItem pickColumnItem;
    protected JMenuItem pickLineItem;
    protected JMenuItem pickFileItem;
    protected JMenuItem pickDialogItem;
    protected JMenuItem pickLoadItem;
    protected JMenuItem pickSettingsItem;
    protected JMenuItem pickOptionsItem;
    protected JMenuItem qcPickingItem;
    protected JMenuItem qcItem;
    protected JMenuItem pickAddItem;

    /**
     * Export and QC items; the shot export and import items are only created in legacy mode and
     * stay null otherwise.
     */
    protected JMenuItem exportQcItem;
    protected JMenuItem exportTableItem;
    protected JMenuItem exportTextItem;
    protected JMenuItem exportDirectoryItem;
    protected JMenuItem exportFolderItem;
    protected JMenuItem exportSyntheticItem;
    protected JMenuItem exportSegyItem;
    protected JMenuItem exportShotItem;
    protected JMenuItem importShotItem;

    /**
     * Submenu of header-based picking choices, each opening a PickHeadersDialog with its own mode
     * and flag combination.
     */
    protected JMenu headersMenu;
    protected JMenuItem pickHeadersCoordsItem;
    protected JMenuItem pickHeadersCombinedItem;
    protected JMenuItem pickHeadersCoordsNoItem;
    protected JMenuItem pickHeadersFFIDItem;
    protected JMenuItem pickHeadersFFIDCheckItem;
    protected JMenuItem pickHeadersPointItem;
    protected JMenuItem pickHeadersPointNumberItem;
    protected JMenuItem pickHeadersLineItem;
    protected JMenuItem pickHeadersCombinedLineItem;
    protected JMenuItem pickHeadersLinePointItem;
    protected JMenuItem pickHeadersLinePointNoItem;

    /**
     * Submenu of operations on existing picks, such as expand, group, remove, add, clear and save
     * or load.
     */
    protected JMenu picksMenu;

    protected JMenuItem picksExpandItem;
    protected JMenuItem picksGroupItem;
    protected JMenuItem picksRemoveItem;
    protected JMenuItem picksClearItem;
    protected JMenuItem picksAddItem;
    protected JMenuItem picksRefreshItem;
    protected JMenuItem scaleValuesItem;
    protected JMenuItem picksSaveItem;
    protected JMenuItem picksLoadItem;


    /**
     * Helper dialogs built once in the constructor and reused on every click, so they keep their
     * state between uses.
     */
    protected ExpandTableDialog expandTableHelper;
    protected PickClearDialog clearPicksHelper;
    protected ColumnPickDialog pickAddHelper;
    protected ColumnPickDialog pickRemoveHelper;
    protected SyntheticExportDialog syntheticHelper;
    protected SegyExportDialog segyHelper;
    protected PickSettingsDialog settingsHelper;
    /**
     * Created on first use by the refraction dialogs and then reused, so values typed into their
     * fields persist between openings.
     */
    FormDialog pickDialogForTraces;
    FormDialog pickDialogForLayers;
    protected QcPickingDialog loadHelper;

    /**
     * Menu and dialog texts, indexed by number throughout the class; filled once by the static
     * block before any instance exists.
     */
    private static final String[] strings;

    // Decodes the menu and dialog texts.
    static {
        // The table has a fixed 129 slots; any slot the decoding loop does not reach is filled
        // with an empty string, so later indexing never finds a null.
        String[] decoded = new String[129];
        int count = 0;
        // The encoded text is handled as chunks, and the character that follows each chunk gives
        // the length of the next one.
        String encoded = "";
        int encodedLength = ""
                .length();
        // A char used as a count, so the first chunk's length is that character's code rather than
        // a literal digit.
        char chunkLength = '\n';
        int position = -1;
        // XOR key for the first pass; the second pass switches to a different key.
        int key = 116;
        boolean secondPart = false;

        while (true) {
            // Steps past the length character that ends the previous chunk; starting from -1 makes
            // the first chunk begin at position 0.
            position++;
            // When fewer characters remain than the chunk length asks for, the remaining slots get
            // empty strings and decoding stops for good, even in the first pass.
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The mask cycles through seven values by the character's index within the chunk,
                // restarting at each chunk; for example, index 8 uses the same mask as index 1.
                switch (n % 7) {
                    case 0:
                        mask = 70;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 71;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                // Each character is XORed with the combination of the pass key and the position
                // mask; applying the same XOR again would restore the input.
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }

            // Decoded chunks fill the table in order, so a string's index is its position in the
            // sequence of chunks across both passes; intern returns the shared canonical instance.
            decoded[count++] = new String(chars).intern();

            position += chunkLength;
            // While encoded text remains, the character at the current position becomes the next
            // chunk's length and the loop goes on.
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }

            // Reaching the end of the second pass ends decoding; reaching the end of the first
            // pass starts the second.
            if (secondPart) {
                break;
            }

            // The second pass resets the text, chunk length, position and key, and continues
            // adding strings after the last slot the first pass filled.
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = ' ';
            position = -1;
            key = 15;
            secondPart = true;
        }

        // Only at this point does the decoded table become visible through the static field.
        strings = decoded;
    }

    /**
     * Creates the menus and helper dialogs, then adds items whose presence depends on session
     * settings read from the RefractionSession singleton.
     */
    public PickingMenu(final JMenuBar menuBar) {
        pickMenu = new JMenu(strings[35]);
        headersMenu = new JMenu(strings[104]);
        picksMenu = new JMenu(strings[65]);
        expandTableHelper = new ExpandTableDialog();
        clearPicksHelper = new PickClearDialog();
        pickAddHelper = new ColumnPickDialog(false);
        pickRemoveHelper = new ColumnPickDialog(true);

        // Any failure while reading settings or adding items is reported to ExceptionMonitor, and
        // the constructor still returns; the menu may then hold only the items added before the
        // failure.
        try {
            final RefractionSession session = RefractionSession.getInstance();
            final String version = session.getParameters().string_get(strings[30], strings[2]);
            // A case-insensitive match of the version parameter against a fixed text enables the
            // shot export and import items at the end of the menu.
            final boolean legacy = version.equalsIgnoreCase(strings[22]);
            // Extended sessions get two extra pick view items, so thirdPickViewItem and
            // fourthPickViewItem stay null in other sessions.
            final boolean extended = session.isExtended();

            // The menu goes on the bar before any items are added, so it is already attached even
            // if a later step fails.
            menuBar.add(pickMenu);

            if (true) {
                importPicksItem = createMenuItem(pickMenu, strings[31]);
                pickMenu.addSeparator();
                firstPickViewItem = createMenuItem(pickMenu, strings[58]);
                secondPickViewItem = createMenuItem(pickMenu, strings[108]);
            }

            // Items only appear in the order they are created here, so moving a block moves it in
            // the visible menu.
            if (extended) {
                thirdPickViewItem = createMenuItem(pickMenu, strings[67]);
                fourthPickViewItem = createMenuItem(pickMenu, strings[53]);
            }

            if (true) {
                pickMenu.addSeparator();
                pickColumnItem = createMenuItem(pickMenu, strings[99]);
                pickLineItem = createMenuItem(pickMenu, strings[45]);
                pickFileItem = createMenuItem(pickMenu, strings[49]);

                pickMenu.addSeparator();
                pickAddItem = createMenuItem(pickMenu, strings[6]);

                pickMenu.addSeparator();
                pickLoadItem = createMenuItem(pickMenu, strings[70]);
                pickSettingsItem = createMenuItem(pickMenu, strings[47]);
                // This item and the settings item above are created with the same text, but
                // actionPerformed sends them to different handlers.
                pickOptionsItem = createMenuItem(pickMenu, strings[47]);

                pickMenu.addSeparator();
                pickDialogItem = createMenuItem(pickMenu, strings[73]);
            }

            if (true) {
                pickMenu.addSeparator();
                pickMenu.add(headersMenu);

                pickHeadersCoordsItem = createMenuItem(headersMenu, strings[25]);
                pickHeadersCombinedItem = createMenuItem(headersMenu, strings[91]);
                pickHeadersCoordsNoItem = createMenuItem(headersMenu, strings[28]);

                headersMenu.addSeparator();
                pickHeadersFFIDItem = createMenuItem(headersMenu, strings[66]);
                pickHeadersFFIDCheckItem = createMenuItem(headersMenu, strings[5]);

                headersMenu.addSeparator();
                pickHeadersPointItem = createMenuItem(headersMenu, strings[9]);
                pickHeadersPointNumberItem = createMenuItem(headersMenu, strings[120]);

                headersMenu.addSeparator();
                pickHeadersLineItem = createMenuItem(headersMenu, strings[54]);
                // Shares its text with the previous item yet runs the header dialog with the other
                // value of its first flag.
                pickHeadersCombinedLineItem = createMenuItem(headersMenu, strings[54]);

                headersMenu.addSeparator();
                pickHeadersLinePointItem = createMenuItem(headersMenu, strings[89]);
                pickHeadersLinePointNoItem = createMenuItem(headersMenu, strings[29]);

                // The picks submenu is nested right after the headers submenu, with no separator
                // between them.
                pickMenu.add(picksMenu);

                picksExpandItem = createMenuItem(picksMenu, strings[80]);
                picksGroupItem = createMenuItem(picksMenu, strings[4]);

                picksRemoveItem = createMenuItem(picksMenu, strings[126]);
                picksClearItem = createMenuItem(picksMenu, strings[34]);
                picksAddItem = createMenuItem(picksMenu, strings[119]);
                picksRefreshItem = createMenuItem(picksMenu, strings[55]);
                scaleValuesItem = createMenuItem(picksMenu, strings[37]);

                picksMenu.addSeparator();
                picksSaveItem = createMenuItem(picksMenu, strings[24]);
                picksLoadItem = createMenuItem(picksMenu, strings[86]);

                pickMenu.addSeparator();
                exportQcItem = createMenuItem(pickMenu, strings[111]);

                qcPickingItem = createMenuItem(pickMenu, strings[103]);
                qcItem = createMenuItem(pickMenu, strings[117]);
                exportTableItem = createMenuItem(pickMenu, strings[106]);
                exportTextItem = createMenuItem(pickMenu, strings[78]);
                exportDirectoryItem = createMenuItem(pickMenu, strings[51]);
                exportFolderItem = createMenuItem(pickMenu, strings[95]);
                exportSyntheticItem = createMenuItem(pickMenu, strings[10]);

                pickMenu.addSeparator();
                exportSegyItem = createMenuItem(pickMenu, strings[76]);
            }

            // Shot export and import are added last and only in legacy mode; elsewhere their
            // fields stay null and never match an event source.
            if (legacy) {
                pickMenu.addSeparator();
                exportShotItem = createMenuItem(pickMenu, strings[63]);
                importShotItem = createMenuItem(pickMenu, strings[33]);
            }
        }
        catch (Exception e) {
            // Swallows the failure after reporting it, so a broken session leaves a partly built
            // menu instead of stopping window setup.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Creates a menu item with the given text, appends it to the parent menu and registers this
     * object as its listener; returns null if any step throws, after reporting the exception.
     */
    protected JMenuItem createMenuItem(JMenu parent, String text) {
        try {
            final JMenuItem item = new JMenuItem(text);
            parent.add(item);
            // Registering this object is what routes the item's clicks into actionPerformed; an
            // item added without it would do nothing.
            item.addActionListener(this);

            return item;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Doubles each non-negative float in one trace-table column and saves the current section
     * afterwards; negative values are left as they are, for example 1.5 becomes 3.0 while -1.0
     * stays -1.0.
     */
    protected void scaleTraceTableValues() {
        final String[] flags = PickingFlags.getFlags();
        try {
            ITraceTable table = RefractionSession.getInstance().getDatabase().traceTable();
            // If the trace table lacks the checked column, the method returns without touching any
            // row.
            if (!table.column_exists(strings[17])) {
                return;
            }

            // The column index is looked up once by name, outside the row loop, and reused for
            // every read and write.
            final int c = table.column_indexOfColumn(strings[37]);
            for (long r = 0; r < table.rowCount(); ++r) {
                float value = table.getFloat(r, c);

                // With no pick flags the method returns at the first row, before any write and
                // before saving the section.
                if (flags == null) {
                    return;
                }

                // Zero passes this test and stays zero after doubling, so only strictly positive
                // values actually change.
                if (value >= 0) {
                    table.putFloat(r, c, 2 * value);
                }

                // Prints a progress line at rows 0, 200000, 400000 and so on, so very large tables
                // show they are still being scanned.
                if (r % 200000 == 0) {
                    System.out.println(strings[60] + r);
                }
            }

            // Saving happens once after all rows are written; an exception inside the loop skips
            // it and goes to ExceptionMonitor instead.
            table.saveCurrentSection();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Asks for confirmation, collects three timing values in a form and runs a LogTraceColumn scan
     * over the whole trace table, reporting completion in a message box.
     */
    protected void showTraceRefractionDialog() {
        try {
            // Anything other than OK, including closing the box, cancels before any form opens or
            // any data changes.
            int r = JOptionPane.showConfirmDialog(null, strings[124], strings[72], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (r != JOptionPane.OK_OPTION)
                return;

            // The form is built on first use and reused afterwards, so previously entered values
            // reappear next time.
            if (pickDialogForTraces == null)
                pickDialogForTraces = new FormDialog(null, strings[36],
                                                     strings[15],
                                                     strings[27],
                                                     strings[18]);

            pickDialogForTraces.showDialog();

            // Nothing is computed or written unless the user confirmed the form.
            if (!pickDialogForTraces.confirmed)
                return;

            final double FirstUpTime = pickDialogForTraces.getFieldDouble(0, 3000, 500, 10000);
            final double MaxSlownessSpace = pickDialogForTraces.getFieldDouble(1, 500, 100, 2000);
            // This field's limits are computed from the first field's value, so the first field
            // must be read first; with a first value of 3000 the arguments become 3100 and 3050.
            final double LowestUpTime = pickDialogForTraces.getFieldDouble(2, FirstUpTime + 100, FirstUpTime + 50, 30000);

            // Worked example: first 3000, third 3600 and second 500 give (3600 - 3000) / 500 =
            // 1.2, which is stored as decayRate.
            final double N = (LowestUpTime - FirstUpTime) / MaxSlownessSpace;

            LogTraceColumn script = new LogTraceColumn();

            script.decayRate = N;
            script.scaleFactor = FirstUpTime;

            ITraceTable table = RefractionSession.getInstance().getDatabase().traceTable();
            // The scan runs on the calling thread over the session's trace table, with a null
            // second argument.
            script.scan(table, null);

            JOptionPane.showMessageDialog(null, strings[125], strings[125], JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Like the trace dialog but with five fields, filling a LayerTraceColumn's times and
     * slownesses before scanning the trace table.
     */
    protected void showLayerRefractionDialog() {
        try {
            int r = JOptionPane.showConfirmDialog(null, strings[109], strings[110], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
            if (r != JOptionPane.OK_OPTION)
                return;

            // Built once and reused, but its fields are overwritten with fixed texts on every
            // opening, so earlier input does not persist here.
            if (pickDialogForLayers == null)
                pickDialogForLayers = new FormDialog(null, strings[32],
                                                     strings[118],
                                                     strings[98], strings[44],
                                                     strings[1], strings[122]);

            // The fourth field is set to an empty string, unlike the others which get fixed
            // decoded texts.
            pickDialogForLayers.setFieldText(0, strings[52]);
            pickDialogForLayers.setFieldText(1, strings[39]);
            pickDialogForLayers.setFieldText(2, strings[93]);
            pickDialogForLayers.setFieldText(3, "");
            pickDialogForLayers.setFieldText(4, strings[69]);

            pickDialogForLayers.showDialog();

            if (!pickDialogForLayers.confirmed)
                return;

            final double FirstUpTime = pickDialogForLayers.getFieldDouble(0, 3000, 500, 10000);
            final double MaxSlownessSpaceUp = pickDialogForLayers.getFieldDouble(1, 100, -100, 100000);
            final double LowestUpTime = pickDialogForLayers.getFieldDouble(2, FirstUpTime + 100, FirstUpTime + 50, 30000);

            // Its limits come from the second field: with a second value of 100 the arguments are
            // -300, -4900 and 50.
            final double MaxSlownessSpaceDown = pickDialogForLayers.getFieldDouble(3, MaxSlownessSpaceUp - 400, MaxSlownessSpaceUp - 5000, MaxSlownessSpaceUp - 50);
            final double LowestDownTime = pickDialogForLayers.getFieldDouble(4, LowestUpTime + 100, LowestUpTime + 50, 30000);

            LayerTraceColumn script = new LayerTraceColumn();

            // Only index 0 to 2 of times and index 1 and 2 of slownesses are set; slownesses index
            // 0 keeps whatever LayerTraceColumn gives it.
            script.times[0] = FirstUpTime;
            script.times[1] = LowestUpTime;
            script.times[2] = LowestDownTime;

            // The first slowness read becomes slownesses[1] and the derived one becomes
            // slownesses[2].
            script.slownesses[1] = MaxSlownessSpaceUp;
            script.slownesses[2] = MaxSlownessSpaceDown;

            ITraceTable table = RefractionSession.getInstance().getDatabase().traceTable();
            // The scan runs over the session's whole trace table with a null second argument, and
            // the message box only appears if it returns without throwing.
            script.scan(table, null);

            JOptionPane.showMessageDialog(null, strings[56], strings[125], JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handles every menu item: finds the clicked item by comparing the event source with each
     * field by reference, then opens a dialog, shows a component or runs an action through the
     * session.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            ParameterTree parameters = session.getParameters();

            // The algorithm parameter is read on every click, before dispatch, because the clear
            // picks branch depends on it.
            final String algorithmString = parameters.string_get(strings[3], strings[62]);
            final boolean oldAlgorithm = algorithmString.equalsIgnoreCase(strings[90]);

            // Component manager used by the branches that open dockable pick components.
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

            // Items that were never created are null, and getSource never returns null, so their
            // comparisons never match.
            if (evt.getSource() == pickAddItem) {
                FormDialog dialog = new FormDialog(null,
                                                   strings[101],
                                                   strings[97],
                                                   strings[77],
                                                   strings[115]);

                dialog.setFieldText(0, strings[48]);
                dialog.setFieldText(1, strings[81]);
                dialog.setFieldText(2, strings[42]);
                dialog.setMessage(strings[121]);

                // The form is not shown before this test, so its confirmed flag is read as the
                // constructor left it.
                if (!dialog.confirmed)
                    return;

                final double mininumX = dialog.getFieldDouble(0, 5000, 500, 20000);
                final double offsetX = dialog.getFieldDouble(1, 1000, 100, 10000);
                final double maximumX = dialog.getFieldDouble(2, 30000, 2000, 100000);

                // Passes minimum, maximum and offset to the session in that order, which differs
                // from the order the fields are read in.
                session.setRanges(mininumX, maximumX, offsetX);

                // The range picking action runs only after the session holds the new ranges.
                session.run(new com.BrasaLin.Action.TraceTable.RangePickAction());
                return;
            }

            // The picks load and save items open the layer and trace refraction dialogs
            // respectively.
            if (evt.getSource() == picksLoadItem) {
                showLayerRefractionDialog();
                return;
            }

            if (evt.getSource() == picksSaveItem) {
                showTraceRefractionDialog();
                return;
            }

            if (evt.getSource() == importPicksItem) {
                session.importPicks();
                return;
            }

            // Header items without a prerequisite check pass false as the first flag; the items
            // further down pass true and some of them check for shot-table columns first.
            if (evt.getSource() == pickHeadersPointItem) {
                PickHeadersDialog helper = new PickHeadersDialog(false, PickHeadersDialog.Mode.FFIDPointNumber, true);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersFFIDItem) {
                PickHeadersDialog helper = new PickHeadersDialog(false, PickHeadersDialog.Mode.FFID, true);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersCoordsItem) {
                PickHeadersDialog helper = new PickHeadersDialog(false, PickHeadersDialog.Mode.Coords, true);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersLineItem) {
                PickHeadersDialog helper = new PickHeadersDialog(false, PickHeadersDialog.Mode.CombinedLinePoint, true);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersLinePointItem) {
                PickHeadersDialog helper = new PickHeadersDialog(false, PickHeadersDialog.Mode.LinePoint, true);
                helper.run();

                return;
            }

            // Imports trace values from a text file, but only once both required columns exist;
            // each missing column gets its own error message.
            if (evt.getSource() == importShotItem) {
                if (!session.shotTable().column_exists(strings[13])) {
                    JOptionPane.showMessageDialog(null, strings[128], strings[114], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (!session.getDatabase().traceTable().column_exists(strings[105])) {
                    JOptionPane.showMessageDialog(null, strings[59], strings[64], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // A null file name means the chooser was cancelled, and the branch ends with no
                // change.
                String fileName = Tools_Chooser.getFileName();
                if (fileName == null)
                    return;

                // A one-field form holding a value offset that is added to the importer settings.
                FormDialog dialog = new FormDialog(null, strings[112], strings[82]);
                dialog.setFieldText(0, "");
                dialog.setMessage(strings[92]);

                if (!dialog.confirmed)
                    return;

                com.BrasaLin.Action.Import.TextTraceImporter operation = new com.BrasaLin.Action.Import.TextTraceImporter();

                operation.filePath = fileName;
                // The offset comes from field 0 and is handed to the importer together with the
                // chosen path.
                operation.valueOffset = dialog.getFieldDouble(0, 0, -10000, 10000);

                session.run(operation);

                return;
            }

            // Exports the scaled values column to a chosen file, after checking that the shot
            // table has the required column.
            if (evt.getSource() == exportShotItem) {
                if (!session.shotTable().column_exists(strings[84])) {
                    JOptionPane.showMessageDialog(null, strings[50], strings[8], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                String fileName = Tools_Chooser.getSaveFileName(strings[68]);
                if (fileName == null)
                    return;

                com.BrasaLin.Action.Export.EnsembleExporter operation = new com.BrasaLin.Action.Export.EnsembleExporter();

                operation.outputPath = fileName;
                // Uses the same column name that scaleTraceTableValues writes to.
                operation.columnName = strings[37];

                session.run(operation);

                return;
            }

            // Both coordinate items use Coords mode with the first flag true and differ only in
            // the last flag.
            if (evt.getSource() == pickHeadersCoordsNoItem) {
                PickHeadersDialog helper = new PickHeadersDialog(true, PickHeadersDialog.Mode.Coords, false);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersCombinedItem) {
                PickHeadersDialog helper = new PickHeadersDialog(true, PickHeadersDialog.Mode.Coords, true);
                helper.run();

                return;
            }

            // Point-number picking needs a shot-table column, and without it the dialog is not
            // opened.
            if (evt.getSource() == pickHeadersPointNumberItem) {
                if (!session.shotTable().column_exists(strings[43])) {
                    JOptionPane.showMessageDialog(null, strings[127], strings[100], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                PickHeadersDialog helper = new PickHeadersDialog(true, PickHeadersDialog.Mode.FFIDPointNumber, true);
                helper.run();

                return;
            }

            // FFID picking needs a shot-table column and a trace-table column, checked in that
            // order, and stops at the first one that is missing.
            if (evt.getSource() == pickHeadersFFIDCheckItem) {
                if (!session.shotTable().column_exists(strings[7])) {
                    JOptionPane.showMessageDialog(null, strings[20], strings[100], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if (!session.getDatabase().traceTable().column_exists(strings[61])) {
                    JOptionPane.showMessageDialog(null, strings[21], strings[100], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                PickHeadersDialog helper = new PickHeadersDialog(true, PickHeadersDialog.Mode.FFID, true);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersCombinedLineItem) {
                PickHeadersDialog helper = new PickHeadersDialog(true, PickHeadersDialog.Mode.CombinedLinePoint, true);
                helper.run();

                return;
            }

            if (evt.getSource() == pickHeadersLinePointNoItem) {
                PickHeadersDialog helper = new PickHeadersDialog(true, PickHeadersDialog.Mode.LinePoint, true);
                helper.run();

                return;
            }

            // Scaling runs directly on the event thread, not through session.run.
            if (evt.getSource() == scaleValuesItem) {
                scaleTraceTableValues();
                return;
            }

            // The options dialog is created once and kept; its settings are applied only when it
            // was accepted.
            if (evt.getSource() == pickOptionsItem) {
                if (settingsHelper == null)
                    settingsHelper = new PickSettingsDialog();

                settingsHelper.showDialog();
                if (settingsHelper.accepted)  // Dialog was not cancelled...
                    settingsHelper.apply();

                return;
            }

            // The settings and load windows are constructed fresh on each click and not kept.
            if (evt.getSource() == pickSettingsItem) {
                new com.BrasaLin.Windows.Refraction.PickSettingsWindow();
                return;
            }

            if (evt.getSource() == pickLoadItem) {
                new com.BrasaLin.Windows.Refraction.PickLoadWindow(false);
                return;
            }

            // Components are identified by class name; the item texts supply the other arguments.
            if (evt.getSource() == pickDialogItem) {
                componentManager.showComponent(PickDialogComponent.class.getName(), strings[116], strings[116], true);
                return;
            }

            if (evt.getSource() == pickFileItem) {
                componentManager.showComponent(PickFileComponent.class.getName(), strings[49], strings[38], false);
                return;
            }

            // The four view items open the same component class, each first writing a different
            // value into the shared v field; keep each assignment ahead of its showComponent call.
            if (evt.getSource() == fourthPickViewItem) {
                SharedApplicationData.singleton().v = strings[75];
                componentManager.showComponent(PickViewComponent.class.getName(), strings[0], strings[46], false);
                return;
            }

            if (evt.getSource() == thirdPickViewItem) {
                SharedApplicationData.singleton().v = strings[123];
                componentManager.showComponent(PickViewComponent.class.getName(), strings[11], strings[107], false);
                return;
            }

            if (evt.getSource() == secondPickViewItem) {
                SharedApplicationData.singleton().v = strings[71];
                componentManager.showComponent(PickViewComponent.class.getName(), strings[16], strings[40], false);
                return;
            }

            if (evt.getSource() == firstPickViewItem) {
                SharedApplicationData.singleton().v = strings[26];
                componentManager.showComponent(PickViewComponent.class.getName(), strings[57], strings[41], false);
                return;
            }

            if (evt.getSource() == pickColumnItem) {
                componentManager.showComponent(PickColumnComponent.class.getName(), strings[74], strings[102], false);
                return;
            }

            if (evt.getSource() == pickLineItem) {
                componentManager.showComponent(PickLineComponent.class.getName(), strings[83], strings[14], false);
                return;
            }

            if (evt.getSource() == picksExpandItem) {
                // If the trace table needs its float memory expanded, an error is shown and the
                // expand dialog does not open.
                if (session.getDatabase().traceTable().needToExpandTableMemory(DataType.Float)) {
                    JOptionPane.showMessageDialog(null, strings[113], strings[23], JOptionPane.ERROR_MESSAGE);
                    return;
                }

                expandTableHelper.showDialog();
                // Listeners are told about a new pick column only when the dialog was accepted.
                if (expandTableHelper.accepted)
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);

                return;
            }

            // Refresh opens the column dialog built with true; add opens the one built with false,
            // and each broadcasts PicksChanged only when it finished.
            if (evt.getSource() == picksRefreshItem) {
                pickRemoveHelper.open();
                if (pickRemoveHelper.finished)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

                return;
            }

            if (evt.getSource() == picksAddItem) {
                pickAddHelper.open();
                if (pickAddHelper.finished)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

                return;
            }

            // The group and remove dialogs are shared instances fetched by getInstance, and their
            // changed flags decide whether PicksChanged is broadcast.
            if (evt.getSource() == picksGroupItem) {
                PickGroupDialog.getInstance().showDialog(null);
                if (PickGroupDialog.getInstance().changed)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

                return;
            }

            if (evt.getSource() == picksRemoveItem) {
                PickRemoveDialog.getInstance().showDialog(null);
                if (PickRemoveDialog.getInstance().changed)
                    Messenger.broadcast(Messenger.Message.PicksChanged, null, null);

                return;
            }

            if (evt.getSource() == picksClearItem) {
                // Clearing picks is only allowed when the algorithm parameter matches the fixed
                // text; otherwise a warning is shown and nothing is cleared.
                if (!oldAlgorithm) {
                    JOptionPane.showMessageDialog(null, strings[94], strings[19], JOptionPane.WARNING_MESSAGE);
                    return;
                }

                clearPicksHelper.run();
                return;
            }

            // Both QC items hand new action objects to the session and return right away.
            if (evt.getSource() == exportQcItem) {
                session.run(new com.BrasaLin.Action.TraceTable.TraceTableUpdateAction());
                return;
            }

            if (evt.getSource() == qcItem) {
                session.run(new com.BrasaLin.Action.QC.QcAction());
                return;
            }

            // The QC picking dialog is kept after its first use, and its settings are committed
            // only when it was accepted; this branch has no return, so the checks below still run
            // but do not match.
            if (evt.getSource() == qcPickingItem) {
                if (loadHelper == null)
                    loadHelper = new QcPickingDialog();

                loadHelper.showDialog();
                if (loadHelper.accepted)
                    loadHelper.commitSettings();
            }

            // Exports to a chosen directory; a cancelled chooser returns null and ends the branch.
            if (evt.getSource() == exportFolderItem) {
                String directory = Tools_Chooser.getDirectory(strings[87]);
                if (directory == null)
                    return;

                com.BrasaLin.Action.Export.DirectoryExporter operation = new com.BrasaLin.Action.Export.DirectoryExporter();
                operation.outputDirectory = directory;
                session.run(operation);
            }

            if (evt.getSource() == exportDirectoryItem) {
                String directory = Tools_Chooser.getDirectory(strings[96]);
                if (directory == null)
                    return;

                com.BrasaLin.Action.Export.SelectionDirectoryExporter operation = new com.BrasaLin.Action.Export.SelectionDirectoryExporter();
                // When the session has a selection, the user chooses between exporting only the
                // selected items or everything; with no selection the exporter keeps its own
                // defaults.
                if (session.getSelection() != null) {
                    int answer = JOptionPane.showConfirmDialog(null, strings[88], "", JOptionPane.YES_NO_OPTION);
                    operation.selectedOnly = answer == JOptionPane.YES_OPTION;
                    operation.selection = session.getSelection();
                }
                operation.outputDirectory = directory;
                session.run(operation);
            }

            // The synthetic export dialog is kept between uses; output file and options are copied
            // from it only when it was accepted.
            if (evt.getSource() == exportSyntheticItem) {
                if (syntheticHelper == null)
                    syntheticHelper = new SyntheticExportDialog();

                syntheticHelper.showDialog();
                if (!syntheticHelper.accepted)
                    return;

                com.BrasaLin.Action.Export.SyntheticExporter operation = new com.BrasaLin.Action.Export.SyntheticExporter();
                operation.outputFile = syntheticHelper.getOutputFile();
                operation.options = syntheticHelper.getOptions();
                session.run(operation);
            }

            // The SEG-Y dialog is reused; only its file name is passed to the exporter.
            if (evt.getSource() == exportSegyItem) {
                if (segyHelper == null)
                    segyHelper = new SegyExportDialog();

                segyHelper.showDialog();
                if (!segyHelper.accepted)
                    return;

                com.BrasaLin.Action.Export.SegyExporter operation = new com.BrasaLin.Action.Export.SegyExporter();
                operation.outputPath = segyHelper.fileName;
                session.run(operation);
            }

            // Text and table exports share one pattern: choose a file, optionally restrict to the
            // selection, then run the exporter through the session.
            if (evt.getSource() == exportTextItem) {
                String fileName = Tools_Chooser.getSaveFileName(strings[12]);
                if (fileName == null)
                    return;

                com.BrasaLin.Action.Export.TextExporter operation = new com.BrasaLin.Action.Export.TextExporter();
                if (session.getSelection() != null) {
                    int answer = JOptionPane.showConfirmDialog(null, strings[79], "", JOptionPane.YES_NO_OPTION);
                    operation.selectedOnly = answer == JOptionPane.YES_OPTION;
                    operation.selection = session.getSelection();
                }
                operation.outputPath = fileName;
                session.run(operation);
            }

            // Uses the same selection question text as the text export but a different file
            // chooser text.
            if (evt.getSource() == exportTableItem) {
                String fileName = Tools_Chooser.getSaveFileName(strings[85]);
                if (fileName == null)
                    return;

                com.BrasaLin.Action.Export.TableExporter operation = new com.BrasaLin.Action.Export.TableExporter();
                if (session.getSelection() != null) {
                    int answer = JOptionPane.showConfirmDialog(null, strings[79], "", JOptionPane.YES_NO_OPTION);
                    operation.selectedOnly = answer == JOptionPane.YES_OPTION;
                    operation.selection = session.getSelection();
                }
                operation.outputPath = fileName;
                session.run(operation);
            }
        }
        catch (Exception e) {
            // Any exception from a handler is reported and swallowed, so one failing menu action
            // does not stop later clicks.
            ExceptionMonitor.add(e);
        }
    }

}

/*
 * Shows a modal dialog listing the project's data files so the user can assign each one a
 * directory, and marks whether each file is found on disk. The constructor loads a table from the
 * project path, builds the button rows and grid, fills in the status column through refreshPaths,
 * and then shows the dialog. The two apply buttons write a chosen directory into the rows'
 * directory column and refresh the statuses. The save button copies that column into a second
 * project table, saves it and closes the dialog; dataTable is shared by every handler.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DatabasePathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    /**
     * Any exception, including the rethrow from the inner block, goes to ExceptionMonitor instead
     * of propagating, so a failed load still leaves a constructed dialog object.
     */
    public DatabasePathDialog() {
        try {
            project = RefractionSession.getInstance();
            dataTable = Table_Memory.readTable(project.projectPath(), strings[2]);

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget line = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            LinearLayoutWidget leftRight = line.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            applyAllButton = leftRight.createButton(strings[1], this, 0);
            applySelectedButton = leftRight.createButton(strings[11], this, 0);
            leftRight.addStretch(10);

            // table is created by its field initializer, which runs before this constructor body,
            // so it already exists when it is wrapped here.
            JScrollPane scrollPane = new JScrollPane(table);
            line.addComponent(scrollPane, 10);
            table.setGridColor (Color.LIGHT_GRAY);
            table.setShowGrid(true);

            LinearLayoutWidget bottomControls = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            try {
                bottomControls.addStretch(10);
                saveButton = bottomControls.createButton(strings[20], this, 0);
                closeButton = bottomControls.createButton(strings[3], this, 0);
                bottomControls.addStretch(10);

                getContentPane().add(line, strings[0]);
                getContentPane().add(bottomControls, strings[5]);

                // Modality is set before setVisible, so the later setVisible(true) blocks the
                // caller until the dialog is disposed.
                this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

                // This check runs only after the whole layout is built; a missing table disposes
                // the dialog before it is ever shown, and refreshPaths is skipped because it would
                // dereference the null table.
                if (dataTable == null) {
                    this.dispose();
                    return;
                }
            } catch (Exception ex) {
                throw ex;
            }

            refreshPaths();

            this.setSize(750, 450);
            this.setTitle(strings[8]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Rebuilds the status column and rebinds the grid to a fresh adapter, so edits made by the
     * button handlers become visible; it runs once on open and again after each directory change.
     */
    protected void refreshPaths() {
        // The flag is read once on entry and checked around each row; a non-zero value before a
        // row's work returns without rebinding the table model.
        int stopFlag = FlowState.current.refreshFlag();

        try {
            dataTable.column_indexOfColumn(strings[6]);
            int colIndex = dataTable.column_indexOfColumn(strings[14]);
            int dirIndex = dataTable.column_indexOfColumn (strings[21]);
            // Adds a text column to hold each row's status string; its index is used for every
            // putString below.
            int flagsIndex = dataTable.column_append(strings[9], DataType.Text);

            for (int i = 0; i < dataTable.row_count(); i++) {
                String fileName = dataTable.getString(i, colIndex);
                String baseName = fileName;
                if (stopFlag != 0) {
                    return;
                }

                // The suffix is removed by length, so a 10-character name ending in a 4-character
                // suffix gives substring(0, 6), the first 6 characters.
                if (fileName.endsWith(strings[12])) {
                    baseName = fileName.substring(0, fileName.length() - strings[12].length());
                }
                // The directory value is joined directly to the base name, so the existence check
                // only succeeds if the stored directory already ends with a separator.
                String datasetPath = dataTable.getString(i, dirIndex) + "" + baseName;
                String alternatePath = datasetPath + strings[4];

                // Three outcomes are tested in order: the bare path exists, then the path with the
                // extra suffix exists, otherwise the third status; each row gets exactly one of
                // these values.
                if (Tools_FileSystem.exists_file(datasetPath))
                    dataTable.putString(i, flagsIndex, strings[15]);
                else if (Tools_FileSystem.exists_file(alternatePath))
                    dataTable.putString(i, flagsIndex, strings[18]);
                else
                    dataTable.putString(i, flagsIndex, strings[7]);
                if (stopFlag != 0) {
                    break;
                }
            }

            table.setModel(new TableModelAdapter(dataTable));
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // As in refreshPaths, the flag is read once on entry and checked after each row write to
        // stop a loop early.
        int stopFlag = FlowState.current.actionFlag();

        try {
            if (e.getSource() == applySelectedButton) {
                // These are the grid's selected row indices, and they are used directly as
                // dataTable rows.
                int rows[] = table.getSelectedRows();
                if (rows == null)
                    return;
                if (rows.length < 1)
                    return;

                // A null result from the chooser means no directory was picked, and the data is
                // left unchanged.
                String dir = Tools_Chooser.getDirectory(strings[19]);
                if (dir == null)
                    return;

                int colIndex = dataTable.column_indexOfColumn(strings[21]);
                for (int rowIndex = 0; rowIndex < rows.length; rowIndex++)
                {
                    dataTable.putString(rows[rowIndex], colIndex, dir);
                    if (stopFlag != 0) {
                        break;
                    }
                }

                refreshPaths();
            }

            if (e.getSource() == applyAllButton) {
                // Unlike the selected-rows branch, this one needs no selection and overwrites the
                // directory of every row.
                String dir = Tools_Chooser.getDirectory(strings[13]);
                if (dir == null)
                    return;

                int colIndex = dataTable.column_indexOfColumn (strings[21]);
                for (int rowIndex = 0; rowIndex < dataTable.row_count(); rowIndex++) {
                    dataTable.putString(rowIndex, colIndex, dir);
                    if (stopFlag != 0) {
                        break;
                    }
                }
                refreshPaths();
            }

            if (e.getSource() == saveButton) {
                // The file table is read again from disk on each save, and values are copied by
                // row index. This assumes the file table lists its rows in the same order as
                // dataTable and has at least as many rows.
                Table_Abstract fileTable = Table_Memory.readTable(project.projectPath(), strings[17]);

                int destColIndex = fileTable.column_indexOfColumn (strings[21]);
                int srcColIndex = dataTable.column_indexOfColumn (strings[21]);
                for (int rowIndex = 0; rowIndex < dataTable.row_count(); rowIndex++) {
                    String dir = dataTable.getString(rowIndex, srcColIndex);
                    fileTable.putString(rowIndex, destColIndex, dir);
                    if (stopFlag != 0) {
                        break;
                    }
                }

                fileTable.saveToPath(project.projectPath());
                // The modified flag is cleared only after saveToPath returns; a thrown exception
                // skips this and the dispose, leaving the dialog open.
                project.setModified(false);

                dispose();
            }

            if (e.getSource() == closeButton) {
                dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleGenericObjectListener(Object source, Object info) {
    }

    protected RefractionSession project;
    protected JTable table = new JTable();
    protected Table_Abstract dataTable;
    protected JButton  applyAllButton, applySelectedButton;
    protected JButton saveButton, closeButton;

    /**
     * Filled once by the static block below, and indexed by every label, column name and status
     * value in this class.
     */
    private static final String[] strings;
    static {
        int k = 0;
        String[] strs = new String[22];

        // Decode strings: two blocks of length-prefixed segments, each with its own key
        String str = "";
        int len = str.length();
        // a is the length of the next segment and b is the current block's key; the first
        // segment's length is fixed here, and each later length is the character that follows the
        // previous segment.
        char a = (char)6;
        int b = 96;
        boolean lastBlock = false;
        int i = -1;
        while (true) {
            i++;
            // If a segment would run past the end of the text, every remaining slot from k onward
            // is set to "", so no array element is left null.
            if (i + a > str.length()) { java.util.Arrays.fill(strs, k, strs.length, ""); break; }
            char[] d = str.substring(i, i + a).toCharArray();
            for (int f = 0; f < d.length; f++) {
                int mask;
                switch (f % 7) {
                    case 0:
                        mask = 55;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 116;
                        break;
                    case 4:
                        mask = 46;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                // Each character is XORed with the block key combined with one of seven position
                // masks, chosen by the character's index within the segment modulo 7.
                d[f] = (char) (d[f] ^ (b ^ mask));
            }
            strs[k++] = new String(d).intern();
            if ((i += a) < len) {
                a = str.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block is used up, decoding restarts on the second block with its own
            // first-segment length and key; the lastBlock flag stops the loop after that block.
            str = "";
            len = str.length();
            a = (char)22;
            b = 35;
            i = -1;
            lastBlock = true;
        }
        strings = strs;
    }
}

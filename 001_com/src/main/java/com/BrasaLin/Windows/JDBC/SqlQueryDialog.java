/*
 * Modal Swing dialog that lets the user pick a query text from a fixed table list or a saved list,
 * edit it, and then either run statements built from it against a DatabaseConnection or accept it
 * as the dialog's result. Selecting in either list copies the entry into queryText. Each edit of
 * queryText, through the document listener, rebuilds the read-only derived fields and the button
 * states. The constructor decides once, from AppType, the session's database and productType,
 * whether to build the two-button run layout or the single action-button layout, and that flag
 * picks which updater runs on every edit. Fixed texts come from the STRINGS table built in the
 * static block, and every method sends exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance serves as the listener for buttons, list selection, item changes, document edits
 * and QueryText callbacks; each handler branches on the event source.
 */
public class SqlQueryDialog
    extends JDialog
    implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, QueryText.QueryTextListener
{
    protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(STRINGS[32]);

    /**
     * valueChanged uses the selected row as an index into tableNames, so the list data must come
     * from this same ArrayList in the same order.
     */
    protected JList tableList = new JList();
    protected ArrayList<String> tableNames = new ArrayList<String>();

    /**
     * Replaced wholesale by loadSavedQueries, which sets the list data from the new ArrayList at
     * the same time so that row indexes keep matching.
     */
    protected JList savedQueryList = new JList();
    protected ArrayList<String> savedQueries = new ArrayList<String>();

    /**
     * The only editable query text; its document listener drives every derived field below.
     */
    protected JTextField queryText = new JTextField("");
    /**
     * Read-only fields holding a fixed prefix plus queryText; runPrimaryQuery and
     * runSecondaryQuery execute exactly what they show.
     */
    protected JTextField primaryQueryField = new JTextField("");
    protected JTextField secondaryQueryField = new JTextField("");
    /**
     * Shown only in the layout used when refractionEnabled is false.
     */
    protected JTextField typedQueryField = new JTextField("");

    protected JButton primaryRunButton = new JButton(STRINGS[1]);
    protected JButton secondaryRunButton = new JButton(STRINGS[12]);
    /**
     * Selected in the constructor; while checked, both run methods ask for confirmation before
     * executing.
     */
    protected JCheckBox confirmCheckBox = new JCheckBox(STRINGS[30]);
    protected JButton actionButton = new JButton(STRINGS[27]);
    protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
    protected GridLayoutWidget gridPanel = new GridLayoutWidget(3, null);

    protected LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

    protected DatabaseConnection database;
    protected String productType;
    /**
     * Fixed in the constructor; it chooses both the grid layout and which updater runs on each
     * edit.
     */
    protected boolean refractionEnabled = false;

    protected JButton saveSqlButton;
    protected boolean matchesFirstType = false;
    protected boolean matchesSecondType = false;
    /**
     * Re-entrancy guard for valueChanged, because clearing the other list's selection fires
     * another selection event.
     */
    protected boolean selectionBusy = false;

    /**
     * Public results for the caller. Because the dialog is modal and made visible in the
     * constructor, they can be read once the constructor returns; only acceptAndClose sets them.
     */
    public boolean accepted = false;
    public String selectedQuery = "";

    private static final String[] STRINGS;

    /**
     * Builds the 39-entry text table from two encoded parts. Each part is a run of chunks, each
     * preceded by one length character, and every character is xored with key ^ mask.
     */
    static
    {
        String[] strings = new String[39];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Length of the first chunk of the first part; later lengths are read from the character
        // that follows each chunk.
        char chunkLength = '\u001b';
        int position = -1;
        int key = 54;
        boolean secondPart = false;

        // each chunk is preceded by its length and decoded with a rotating xor mask
        while (true)
        {
            position++;
            // When the remaining text is shorter than the next chunk, all unfilled slots are set
            // to "" so that no entry is left null.
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; index++)
            {
                int mask;

                // The mask cycles with period 7 over the chunk index, and key differs between the
                // two parts, so the same character and position give a different result in each
                // part.
                switch (index % 7)
                {
                    case 0: mask = 35; break;
                    case 1: mask = 6; break;
                    case 2: mask = 91; break;
                    case 3: mask = 79; break;
                    case 4: mask = 121; break;
                    case 5: mask = 67; break;
                    default: mask = 15; break;
                }

                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            strings[count++] = new String(chars).intern();

            // Moves past the chunk. If text remains, the character there is the next length, and
            // the position++ at the top of the loop steps over it.
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }

            // After the second part ends the loop stops. Otherwise it switches to the second part,
            // and count keeps running so the second part fills the later slots.
            if (secondPart) break;

            secondPart = true;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0017';
            position = -1;
            key = 58;
        }

        STRINGS = strings;
    }

    /**
     * The super call makes the dialog modal. The setVisible(true) at the end therefore blocks
     * until the dialog is disposed. A null productType in either AppType branch throws, is caught
     * below and ends the setup early.
     */
    public SqlQueryDialog(String productType, Frame viewer, String title, DatabaseConnection database)
    {
        super(viewer, title, true);

        try
        {
            // The refraction layout is enabled only when this dialog's database is the same object
            // as the session's (reference comparison) and productType matches one of two names.
            if (AppType.isRefraction())
            {
                RefractionSession session = RefractionSession.getInstance();

                if (database == session.getDatabase())
                {
                    matchesFirstType = productType.equalsIgnoreCase(STRINGS[36]);
                    matchesSecondType = productType.equalsIgnoreCase(STRINGS[35]);

                    this.refractionEnabled = matchesFirstType || matchesSecondType;
                }
            }

            // Runs after the refraction check and, when the application is Velocity, overwrites
            // the flags and refractionEnabled.
            if (AppType.isVelocity())
            {
                matchesFirstType = productType.equalsIgnoreCase(STRINGS[17]);
                matchesSecondType = productType.equalsIgnoreCase(STRINGS[28]);

                this.refractionEnabled = matchesFirstType || matchesSecondType;
            }

            this.database = database;
            this.productType = productType;
            this.getContentPane().setLayout(new BorderLayout());
            this.getContentPane().add(this.mainPanel, STRINGS[29]);

            this.tableNames.add(STRINGS[4]);
            this.tableNames.add(STRINGS[21]);
            this.tableNames.add(STRINGS[18]);
            this.tableNames.add(STRINGS[37]);

            this.mainPanel.createLabel(STRINGS[13], 2, 0);
            this.mainPanel.addComponent(new JScrollPane(this.tableList), 10);
            // setListData takes an array snapshot, so later changes to tableNames would not show
            // without another call.
            this.tableList.setListData(this.tableNames.toArray());
            this.tableList.addListSelectionListener(this);
            this.tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            this.mainPanel.createLabel(STRINGS[20], 2, 0);
            this.mainPanel.addComponent(new JScrollPane(this.savedQueryList), 20);
            // savedQueries is still empty here; loadSavedQueries at the end of setup fills it.
            this.savedQueryList.setListData(this.savedQueries.toArray());
            this.savedQueryList.addListSelectionListener(this);
            this.savedQueryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            this.mainPanel.createLabel(STRINGS[22], 2, 0);
            this.mainPanel.addComponent(this.queryText, 0);
            this.queryText.getDocument().addDocumentListener(this);
            this.mainPanel.addComponent(this.gridPanel, 0);

            // The refraction layout has three grid rows (two query/run pairs, then status and the
            // confirm box); the other layout has the typed field with its button and a status row.
            if (refractionEnabled)
            {
                gridPanel.addComponent(primaryQueryField, 0, 0, 1.0, 10.0);
                gridPanel.addComponent(primaryRunButton, 0, 1, 1.0, 0.0);

                gridPanel.addComponent(secondaryQueryField, 1, 0, 1.0, 10.0);
                gridPanel.addComponent(secondaryRunButton, 1, 1, 1.0, 0.0);

                gridPanel.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
                confirmCheckBox.setSelected(true);
                gridPanel.addComponent(statusLabel, 2, 0, 1.0, 10.0);

                primaryRunButton.addActionListener(this);
                secondaryRunButton.addActionListener(this);

                primaryQueryField.setEditable(false);
                secondaryQueryField.setEditable(false);
            }
            else
            {
                gridPanel.addComponent(typedQueryField, 0, 0, 1.0, 10.0);
                gridPanel.addComponent(actionButton, 0, 1, 1.0, 0.0);

                gridPanel.addComponent(statusLabel, 1, 0, 1.0, 10.0);

                actionButton.addActionListener(this);
                typedQueryField.setEditable(false);
            }

            this.buttonBar.addComponent(this.closeButton, 0);
            this.buttonBar.addStretch(12);
            // createButton registers this as the listener, so actionPerformed can identify the
            // button by reference.
            this.saveSqlButton = this.buttonBar.createButton(STRINGS[14], this, 0);
            this.closeButton.addActionListener(this);

            this.loadSavedQueries();
            this.getContentPane().add(this.buttonBar, STRINGS[25]);

            this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            this.setSize(950, 780);
            this.setLocationRelativeTo(null);
            // Kept last because the modal call blocks; all layout and data loading must be done
            // before it.
            this.setVisible(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Loads the saved list from STRINGS[26] and swaps the model and the list data together, so
     * that row indexes in valueChanged stay valid.
     */
    public void loadSavedQueries()
    {
        try
        {
            String filePath = STRINGS[26];
            
            this.savedQueries = SharedApplicationData.singleton().getListSQL(filePath);
            this.savedQueryList.setListData(this.savedQueries.toArray());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void itemStateChanged(ItemEvent event)
    {
        try
        {
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void valueChanged(ListSelectionEvent event)
    {
        try
        {
            // A nested event arriving during clearSelection returns here without resetting the
            // flag; the outer call resets it.
            if (this.selectionBusy) return;

            this.selectionBusy = true;

            if (event.getSource() == this.tableList)
            {
                int row = this.tableList.getSelectedIndex();

                if (row >= 0)
                {
                    String text = this.tableNames.get(row);
                    // setText fires the document listener, which refreshes the derived fields
                    // straight away.
                    this.queryText.setText(text);
                }

                // Keeps at most one of the two lists showing a selection; the selection event this
                // fires is absorbed by the guard.
                this.savedQueryList.clearSelection();
            }

            if (event.getSource() == this.savedQueryList)
            {
                int row = this.savedQueryList.getSelectedIndex();

                if (row >= 0)
                {
                    String text = this.savedQueries.get(row);
                    this.queryText.setText(text);
                }

                this.tableList.clearSelection();
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }

        // Reset outside the try, so that an exception in the handler does not leave the guard
        // stuck on.
        this.selectionBusy = false;
    }

    /**
     * Runs the statement in primaryQueryField, after an optional confirmation, and tells the
     * session on success.
     */
    protected void runPrimaryQuery()
    {
        String exceptionMessage = "";

        try
        {
            if (this.confirmCheckBox.isSelected())
            {
                String message = STRINGS[8];
                int result = JOptionPane.showConfirmDialog(this, message, STRINGS[15], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

                // Cancel, and also closing the confirmation window (CLOSED_OPTION), skip the
                // execution.
                if (result != JOptionPane.OK_OPTION) return;
            }

            String query = this.primaryQueryField.getText();

            this.database.execute(query);

            // Reached only if execute did not throw, so the session is told only about statements
            // that succeeded.
            if (AppType.isRefraction())
                RefractionSession.getInstance().primaryQueryExecuted();
        }
        catch (Exception ex)
        {
            exceptionMessage = ex.getMessage();
            ExceptionMonitor.add(ex);

            try
            {
                String message = STRINGS[34];
                // A null parent centres the error message on the screen rather than on this
                // dialog.
                JOptionPane.showMessageDialog(null, message, STRINGS[24], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    }

    /**
     * Same flow as runPrimaryQuery, but with secondaryQueryField, its own message texts and
     * secondaryQueryExecuted.
     */
    protected void runSecondaryQuery()
    {
        String exceptionMessage = "";

        try
        {
            if (this.confirmCheckBox.isSelected())
            {
                String message = STRINGS[7];
                int result = JOptionPane.showConfirmDialog(this, message, STRINGS[0], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

                if (result != JOptionPane.OK_OPTION) return;
            }

            String query = this.secondaryQueryField.getText();

            this.database.execute(query);

            if (AppType.isRefraction())
                RefractionSession.getInstance().secondaryQueryExecuted();
        }
        catch (Exception ex)
        {
            exceptionMessage = ex.getMessage();
            ExceptionMonitor.add(ex);

            try
            {
                String message = STRINGS[3];
                JOptionPane.showMessageDialog(null, message, STRINGS[10], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    }

    /**
     * Runs typedQueryField with no confirmation step and no session notice.
     */
    protected void runTypedQuery()
    {
        String exceptionMessage = "";

        try
        {
            String query = this.typedQueryField.getText();

            this.database.execute(query);
        }
        catch (Exception ex)
        {
            exceptionMessage = ex.getMessage();
            ExceptionMonitor.add(ex);

            try
            {
                String message = STRINGS[3];
                JOptionPane.showMessageDialog(null, message, STRINGS[11], JOptionPane.ERROR_MESSAGE);
            }
            catch (Exception ex2) { ExceptionMonitor.add(ex2); }
        }
    }

    /**
     * QueryText callback. Replacing the text fires the document listener, so the derived fields
     * follow the new text.
     */
    @Override
    public void setQueryText(QueryText source, String text)
    {
        try
        {
            this.queryText.setText(text);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Copies the text before dispose; dispose ends the modal wait, and the caller then reads
     * accepted and selectedQuery.
     */
    public void acceptAndClose()
    {
        try
        {
            this.accepted = true;
            this.selectedQuery = this.queryText.getText();
            this.dispose();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if (event.getSource() == this.primaryRunButton)
            {
                this.runPrimaryQuery();
                return;
            }

            if (event.getSource() == this.secondaryRunButton)
            {
                this.runSecondaryQuery();
                return;
            }

            if (event.getSource() == this.actionButton)
            {
                // For this one productType the action button accepts the query as the result
                // instead of executing it.
                if (this.productType.equalsIgnoreCase(STRINGS[31]))
                {
                    this.acceptAndClose();
                    return;
                }

                this.runTypedQuery();
                return;
            }

            if (event.getSource() == this.saveSqlButton)
            {
                String queryKey = STRINGS[9];
                String query = this.queryText.getText();

                // A null or empty query is ignored, so blank entries are never appended.
                if (query == null) return;
                if (query.length() < 1) return;

                // Appends under key STRINGS[9], then reloads the list from the shared data so the
                // list matches the stored entries.
                SharedApplicationData.singleton().appendSQL(queryKey, query);

                this.loadSavedQueries();
            }

            if (event.getSource() == this.closeButton)
            {
                this.dispose();
                return;
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Runs on every edit in the refraction layout to rebuild both prefixed statements and decide
     * whether they may be run.
     */
    protected void updateButtonStates()
    {
        try
        {
            String query = this.queryText.getText();

            this.primaryQueryField.setText(STRINGS[2] + query);
            this.secondaryQueryField.setText(STRINGS[6] + query);

            // The prefix match ignores case. A match on either prefix disables both run buttons
            // and turns the status text red; otherwise both are enabled and the status is blue.
            boolean matchesFirstPrefix = Tools_Strings.startsWithIgnoreCase(query, STRINGS[16]);
            boolean matchesSecondPrefix = Tools_Strings.startsWithIgnoreCase(query, STRINGS[38]);
            boolean runDisabled = matchesFirstPrefix || matchesSecondPrefix;

            this.secondaryRunButton.setEnabled(!runDisabled);
            this.primaryRunButton.setEnabled(!runDisabled);

            if (runDisabled)
            {
                this.statusLabel.setText(STRINGS[33]);
                this.statusLabel.setForeground(Color.red);
            }
            else
            {
                this.statusLabel.setText(STRINGS[5]);
                this.statusLabel.setForeground(Color.blue);
            }
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Runs on every edit in the other layout. It builds the typed field as prefix + productType +
     * separator + query and enables the action button even when the query is empty.
     */
    protected void updateSavedQueryText()
    {
        try
        {
            String query = this.queryText.getText();
            String prefix = STRINGS[19];

            this.typedQueryField.setText(prefix + this.productType + STRINGS[23] + query);
            this.actionButton.setEnabled(true);
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * insertUpdate, removeUpdate and changedUpdate make the same choice, so any kind of edit
     * refreshes the same derived state.
     */
    public void insertUpdate(DocumentEvent event)
    {
        try
        {
            if (this.refractionEnabled)
                updateButtonStates();
            else
                updateSavedQueryText();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void removeUpdate(DocumentEvent event)
    {
        try
        {
            if (this.refractionEnabled)
                updateButtonStates();
            else
                updateSavedQueryText();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    public void changedUpdate(DocumentEvent event)
    {
        try
        {
            if (this.refractionEnabled)
                updateButtonStates();
            else
                updateSavedQueryText();
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }
}

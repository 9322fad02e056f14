/*
 * Acts as a pipeline source that turns a set of geometry, sampling and offset settings into a
 * sequence of synthetic ensembles. A Swing editor with two tabs shows the settings, and
 * saveParameters copies the values from its fields into the inherited parameter tree. The run
 * starts with prepareSource, which resets the shot counter. After that, each hasMoreEnsembles call
 * fills the one shared Ensemble through a SyntheticCreator, and nextEnsemble hands that same
 * object back. Every label text, key and name comes from a static string table that is unpacked
 * once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SyntheticEnsembleWorker extends EnsembleWorker_Base
        implements ItemListener, ActionListener, DocumentListener {

    /**
     * Stays null until editorWidget builds the tabs, and saveParameters does nothing while it is
     * null, so it also marks whether the fields are on screen.
     */
    protected JTabbedPane tabPane = null;

    /**
     * Set by work and read by output and outputValid; stays null until work has been called.
     */
    protected Ensemble outputEnsemble = null;
    /**
     * A single instance is reused for every shot, so whatever nextEnsemble returned earlier is
     * overwritten by the next hasMoreEnsembles call.
     */
    protected Ensemble ensemble = new Ensemble();

    // Editor labels
    protected JLabel traceCountLabel = new JLabel(strings[61]);
    protected JLabel sampleCountLabel = new JLabel(strings[25]);
    protected JLabel sampleIntervalLabel = new JLabel(strings[26]);
    protected JLabel xSpacingLabel = new JLabel(strings[45]);
    protected JLabel xRangeLabel = new JLabel(strings[59]);
    protected JLabel zSpacingLabel = new JLabel(strings[6]);
    protected JLabel zRangeLabel = new JLabel(strings[29]);
    protected JLabel sourceXLabel = new JLabel(strings[39]);
    protected JLabel sourceYLabel = new JLabel(strings[36]);
    protected JLabel receiverDepthLabel = new JLabel(strings[12]);
    protected JLabel receiverXLabel = new JLabel(strings[50]);
    protected JLabel receiverYLabel = new JLabel(strings[21]);
    protected JLabel maxOffsetLabel = new JLabel(strings[31]);
    protected JLabel minOffsetLabel = new JLabel(strings[15]);
    protected JLabel timeStepLabel = new JLabel(strings[37]);
    protected JLabel recordLengthLabel = new JLabel(strings[52]);
    protected JLabel spacerLabel = new JLabel(" ");

    // Editor input fields
    protected JTextField traceCountField = new JTextField(1000);
    protected JTextField sampleCountField = new JTextField(2000);
    protected JTextField sampleIntervalField = new JTextField(500);
    protected JTextField xSpacingField = new JTextField(Double.toString(100.0));
    protected JTextField xRangeField = new JTextField(Double.toString(800.0));
    protected JTextField zSpacingField = new JTextField(Double.toString(100.0));
    protected JTextField zRangeField = new JTextField(Double.toString(800.0));
    protected JTextField sourceXField = new JTextField(Double.toString(100000.0));
    protected JTextField sourceYField = new JTextField(Double.toString(100000.0));
    protected JTextField receiverDepthField = new JTextField(Double.toString(300.0));
    protected JTextField receiverXField = new JTextField(Double.toString(300.0));
    protected JTextField receiverYField = new JTextField(Double.toString(300.0));
    protected JTextField maxOffsetField = new JTextField(Double.toString(3000.0));
    protected JTextField minOffsetField = new JTextField(Double.toString(5000.0));
    protected JTextField timeStepField = new JTextField(Double.toString(7000.0));
    protected JTextField recordLengthField = new JTextField(Double.toString(9000.0));
    protected JTextField offsetTimeField;

    protected long lastUpdateTime;
    /**
     * Counts the shots created in the current run; zero means the next hasMoreEnsembles call
     * rebuilds the geometry and velocity model.
     */
    protected int shotIndex = 0;

    /**
     * Its selection is passed to createEnsemble for every shot and is stored as a boolean
     * parameter by saveParameters.
     */
    protected JCheckBox optionCheckBox = new JCheckBox();
    /**
     * Created lazily on the first hasMoreEnsembles call and kept after that, so later runs reuse
     * the same creator.
     */
    protected SyntheticCreator creator;

    /**
     * The static initializer has already filled strings before this runs, so the indexed lookups
     * here and in the field initializers always find a filled table.
     */
    public SyntheticEnsembleWorker() {

        try {
            workerName = strings[51];
            category = strings[27];
            workerDescription = strings[40];
            isSource = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns a unique identifying string for this class.
     */
    @Override
    public String uniqueID() {
        return (strings[20]);
    }

    /**
     * Ensemble source methods.
     */
    @Override
    public boolean hasMoreEnsembles() {
        // Builds the next shot eagerly, so nextEnsemble only returns the result. Any failure is
        // logged and reported as no more ensembles, which ends the run rather than throwing.
        try {
            if (creator == null) {
                creator = new SyntheticCreator();
            }
            // The geometry and velocity model are built only at the first shot, from the parameter
            // tree as it stands before the save further down.
            if (shotIndex == 0) {
                creator.createGeometry(parameters);
                creator.setVelocityModel(parameters);
            }
            // shotCount from the creator bounds the loop; with ten shots, indexes 0 to 9 produce
            // ensembles and the eleventh call returns false.
            if (shotIndex >= creator.shotCount()) {
                return (false);
            }

            // Shot numbers are offset by 1000, so the first shot is ensemble 1000 and the fifth is
            // 1004.
            int ensembleNumber = shotIndex + 1000;
            ensemble.clearTraces(false);
            // The widget values are pushed into the parameter tree before each shot is built; this
            // is a no-op when no editor exists.
            saveParameters(false);
            creator.createEnsemble(ensemble, ensembleNumber, optionCheckBox.isSelected());
            ++shotIndex;
            return (true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return (false);
        }
    }

    @Override
    public Ensemble nextEnsemble() {
        try {
            // Returns the object filled by the last successful hasMoreEnsembles call, so callers
            // must pair each call here with a true result from that method.
            return (ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return (null);
        }
    }

    /**
     * Resets the shot counter before ensembles are generated.
     */
    @Override
    public boolean prepareSource() {
        try {
            // Without this reset, a second run would keep the old index and hasMoreEnsembles would
            // report no ensembles at once.
            shotIndex = 0;
            return (true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return (false);
        }

    }

    /**
     * Copies the widget values into the parameters when an item changes.
     */
    @Override
    public void itemStateChanged(ItemEvent evt) {
        try {
            getParametersFromWidget();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * This worker provides an editor widget.
     */
    @Override
    public boolean hasEditorWidget() {
        return (true);

    }

    /**
     * Builds the editor tabs from the values stored in the parameter tree.
     */
    @Override
    public JComponent editorWidget() throws Exception {
        // The state table is fetched before any widget work, and it is checked only after the tabs
        // are built, so a missing table never stops the editor from appearing.
        int[] state = SyntheticState.current();
        JTabbedPane pane;
        try {
            // The defaults here match the ones in the field initializers and in saveParameters, so
            // all three places must change together.
            parameters.int_get(traceCountField, strings[48], 1000);
            parameters.int_get(sampleCountField, strings[62], 2000);
            parameters.int_get(sampleIntervalField, strings[54], 500);
            parameters.double_get(xSpacingField, strings[43], 100.0);
            parameters.double_get(xRangeField, strings[14], 800.0);
            parameters.double_get(zSpacingField, strings[0], 100.0);
            parameters.double_get(zRangeField, strings[46], 800.0);
            parameters.double_get(sourceXField, strings[38], 100000.0);
            parameters.double_get(sourceYField, strings[19], 100000.0);
            parameters.double_get(receiverDepthField, strings[60], 300.0);
            parameters.double_get(receiverXField, strings[30], 300.0);
            parameters.double_get(receiverYField, strings[33], 300.0);
            parameters.double_get(maxOffsetField, strings[28], 3000.0);
            parameters.double_get(minOffsetField, strings[44], 5000.0);
            parameters.double_get(timeStepField, strings[11], 7000.0);
            parameters.double_get(recordLengthField, strings[17], 9000.0);

            tabPane = new JTabbedPane();

            // First tab
            GridLayoutWidget panel = new GridLayoutWidget(3, null);
            // glPtr is the row index in the grid; the spacer row leaves a blank gap between the
            // grid settings and the source position.
            int glPtr = 0;
            panel.addSimple(glPtr++, traceCountLabel, traceCountField);
            panel.addSimple(glPtr++, sampleCountLabel, sampleCountField);
            panel.addSimple(glPtr++, sampleIntervalLabel, sampleIntervalField);
            panel.addSimple(glPtr++, xSpacingLabel, xSpacingField);
            panel.addSimple(glPtr++, xRangeLabel, xRangeField);
            panel.addSimple(glPtr++, zSpacingLabel, zSpacingField);
            panel.addSimple(glPtr++, zRangeLabel, zRangeField);
            panel.addSimple(glPtr++, spacerLabel, spacerLabel);
            panel.addSimple(glPtr++, sourceXLabel, sourceXField);
            panel.addSimple(glPtr++, sourceYLabel, sourceYField);
            tabPane.add(panel, strings[18]);

            // Second tab
            LinearLayoutWidget offsetPanel = LinearLayoutWidget.vert(3, null);
            // The checkbox and the offset time field are set up here rather than in the field
            // initializers, so offsetTimeField exists only once this method has run.
            optionCheckBox.setSelected(parameters.bool_get(strings[55]));
            double offsetTime = parameters.double_get(strings[2], 2000.0);
            offsetTimeField = new JTextField(Double.toString(offsetTime));
            // Pressing Enter in this field saves the parameters and broadcasts a change through
            // actionPerformed.
            offsetTimeField.addActionListener(this);
            offsetPanel.addHorzPair(optionCheckBox, 0, new JLabel(strings[49]), 10);
            offsetPanel.addHorzPair(new JLabel(strings[47]), 0, offsetTimeField, 10);
            // The grid for the receiver and offset rows is placed inside offsetPanel, so adding
            // offsetPanel as the tab shows both the option rows and this grid.
            panel = offsetPanel.createGridLayoutWidget(0, null, 0);
            glPtr = 0;
            panel.addSimple(glPtr++, receiverDepthLabel, receiverDepthField);
            panel.addSimple(glPtr++, receiverXLabel, receiverXField);
            panel.addSimple(glPtr++, receiverYLabel, receiverYField);
            panel.addSimple(glPtr++, spacerLabel, spacerLabel);
            panel.addSimple(glPtr++, maxOffsetLabel, maxOffsetField);
            panel.addSimple(glPtr++, minOffsetLabel, minOffsetField);
            panel.addSimple(glPtr++, timeStepLabel, timeStepField);
            panel.addSimple(glPtr++, recordLengthLabel, recordLengthField);
            tabPane.add(offsetPanel, strings[8]);

            pane = tabPane;
        } catch (Exception e) {
            // The exception is logged and then rethrown, so the caller still sees the failure and
            // no partly built pane is returned.
            ExceptionMonitor.add(e);
            throw (e);
        }
        // Reports when the shared state table is missing
        if (state == null) {
            RefractionSession.report("");
        }
        return (pane);
    }

    /**
     * Copies values from the screen into the parameter tree.
     */
    @Override
    public void getParametersFromWidget() {
        try {
            // Passes false, so editing through this path updates the tree without broadcasting.
            saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the percentage of shots created so far.
     */
    @Override
    public double percentDone() {
        if (creator != null) {
            // Adding 0.01 to the divisor avoids a division by zero when the creator has no shots;
            // with 5 of 10 shots done, 500 / 10.01 gives about 49.95.
            return (100.0 * shotIndex / (0.01 + creator.shotCount()));
        } else {
            return (0.0);
        }
    }

    /**
     * Process/output data work method
     */
    protected void work(Ensemble e) throws Exception {
        try {
            // Only keeps a reference; outputValid and output return this same ensemble until work
            // is called again.
            outputEnsemble = e;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            success = false;
            errorMessage = ex.getMessage();
        }
    }

    /**
     * Returns the number of outputs.
     */
    public int outputCount() {
        return (1);
    }

    /**
     * Return true if this output is valid.
     */
    public boolean outputValid(int i) throws Exception {
        try {
            // Only index 0 can be valid, and only after work has stored a non-null ensemble.
            if (i != 0) {
                return (false);
            }
            return (outputEnsemble != null);
        } catch (Exception e) {
            throw (passException(e));
        }
    }

    /**
     * Returns the name of output i.
     */
    public String outputName(int i) throws Exception {
        try {
            if (i == 0) {
                // Index 0 gets its own name; every other index, negative ones included, falls
                // through to the second name.
                return (strings[63]);
            }
        } catch (Exception e) {
            throw (passException(e));
        }
        return (strings[9]);
    }

    /**
     * Returns output number i; only output 0 exists.
     */
    @Override
    public Ensemble output(int i) throws Exception {
        try {
            if (i == 0) {
                return (outputEnsemble);
            }
            return (null);
        } catch (Exception e) {
            throw (passException(e));
        }
    }

    /**
     * Left empty; the widgets are not refreshed from the parameters.
     */
    public void reloadEditorWidgetFromParams() {
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        try {
            getParametersFromWidget();
            // Unlike the item and document paths, an action both saves and broadcasts, so other
            // listeners learn about the new value.
            broadcast(this, strings[42]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Document listener methods for input fields
     */
    @Override
    public void insertUpdate(DocumentEvent evt) {
        try {
            // Each keystroke that changes a field's text rewrites the whole parameter set, without
            // broadcasting.
            saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void removeUpdate(DocumentEvent evt) {
        try {
            saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void changedUpdate(DocumentEvent evt) {
        try {
            saveParameters(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Copies the widget values into the parameter tree and broadcasts a change
     * when bool is true.
     */
    public void saveParameters(boolean bool) {
        try {
            // Get Information User Entered 
            if (tabPane == null) {
                // Before editorWidget runs, the fields and offsetTimeField are not on screen, so
                // nothing is read and the tree keeps its stored values.
                return;
            }
            // Each extract call receives the same default used in editorWidget together with a
            // lower and upper bound for the value.
            int traceCount = Tools_Widget.extractInteger(traceCountField, 1000, 1, 1000000);
            int sampleCount = Tools_Widget.extractInteger(sampleCountField, 2000, 1, 3000000);
            int sampleInterval = Tools_Widget.extractInteger(sampleIntervalField, 500, 1, 10_000_000);
            double xSpacing = Tools_Widget.extractDouble(xSpacingField, 100.0, 1.0, 1000.0);
            double xRange = Tools_Widget.extractDouble(xRangeField, 800.0, 1.0, 10_000.0);
            double zSpacing = Tools_Widget.extractDouble(zSpacingField, 100.0, 1.0, 1000.0);
            double zRange = Tools_Widget.extractDouble(zRangeField, 800.0, 1.0, 10_000.0);
            double sourceX = Tools_Widget.extractDouble(sourceXField, 100000.0, 0.0, Double.MAX_VALUE);
            double sourceY = Tools_Widget.extractDouble(sourceYField, 100000.0, 0.0, Double.MAX_VALUE);
            double receiverDepth = Tools_Widget.extractDouble(receiverDepthField, 300.0, 1.0, 100_000_000);
            double receiverX = Tools_Widget.extractDouble(receiverXField, 300.0, 1, 100_000_000);
            double receiverY = Tools_Widget.extractDouble(receiverYField, 300.0, 1.0, 100_000_000);
            double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 3000.0, 50.0, 1_000_000);
            // The lower bounds form a chain: min offset must be above max offset plus 1, time step
            // above min offset plus 1, and record length above time step plus 1, so with a max
            // offset of 3000 the min offset bound starts at 3001.
            double minOffset = Tools_Widget.extractDouble(minOffsetField, 5000.0, maxOffset + 1, 1_000_000);
            double timeStep = Tools_Widget.extractDouble(timeStepField, 7000.0, minOffset + 1, 1_000_000);
            double recordLength = Tools_Widget.extractDouble(recordLengthField, 9000.0, timeStep + 1, 1_000_000);

            // Update Parameter Table
            parameters.int_put(strings[41], traceCount);
            parameters.int_put(strings[4], sampleCount);
            parameters.int_put(strings[58], sampleInterval);
            parameters.double_put(strings[34], xSpacing);
            parameters.double_put(strings[1], xRange);
            parameters.double_put(strings[16], zSpacing);
            parameters.double_put(strings[23], zRange);
            parameters.double_put(strings[3], sourceX);
            parameters.double_put(strings[56], sourceY);
            boolean doOffsets = optionCheckBox.isSelected();
            parameters.bool_put(strings[5], doOffsets);
            // Read after the checkbox so both offset settings are stored next to each other; its
            // range is 0 to 20000 with a default of 2000.
            double offsetTime = Tools_Widget.extractDouble(offsetTimeField, 2000.0, 0.0, 20_000.0);
            try {
                parameters.double_put(strings[57], offsetTime);
                parameters.double_put(strings[53], receiverDepth);
                parameters.double_put(strings[7], receiverX);
                parameters.double_put(strings[35], receiverY);
                parameters.double_put(strings[32], maxOffset);
                parameters.double_put(strings[22], minOffset);
                parameters.double_put(strings[24], timeStep);
                parameters.double_put(strings[13], recordLength);

                // Only callers that pass true trigger a broadcast; every other call in this class
                // passes false.
                if (bool == true) {
                    broadcast(this, strings[10]);
                }
            } catch (Exception e) {
                // Rethrows to the outer handler, which logs it, so no exception ever leaves this
                // method.
                throw passException(e);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns its argument unchanged; callers throw the result, so the original exception and its
     * stack trace pass through as they are.
     */
    private static Exception passException(Exception e) {
        return e;
    }

    /**
     * Holds 64 entries, filled once by the static initializer and indexed directly by the labels,
     * keys and names throughout the class.
     */
    private static final String[] strings;

    // Unpacks one segment of the string table with the given key
    private static String unpack(String segment, int key) {
        // Works on a copy of the segment's characters, so the input string is left unchanged.
        char[] chars = segment.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            // The mask cycles through seven constants by position, so characters 0 and 7 use the
            // same mask.
            switch (k % 7) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 106;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 23;
                    break;
                case 4:
                    mask = 88;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 118;
                    break;
            }
            // Each character is XORed with key XOR mask; for a key of 24 and a mask of 100 that is
            // 24 ^ 100 = 124.
            chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        // Interning makes equal unpacked strings share one instance.
        return new String(chars).intern();
    }

    static {
        // Unpacks the string table from two packed blocks
        String[] unpacked = new String[64];
        // count is the next slot to fill; position points at the character just before the next
        // segment.
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 15;
        int position = -1;
        int key = 24;
        boolean secondBlock = false;
        while (true) {
            // When the current block cannot supply a whole segment, every slot not yet filled is
            // set to the empty string and unpacking stops.
            if (position + 1 + segmentLength > packed.length()) { java.util.Arrays.fill(unpacked, count, unpacked.length, ""); break; }
            // The pre-increment skips the length character; with position at -1 and a length of
            // 15, this takes characters 0 to 14 and leaves position at 0.
            String segment = packed.substring(++position, position + segmentLength);
            unpacked[count++] = unpack(segment, key);
            // position now points at the character after the segment, which holds the length of
            // the next segment; for the first segment that is index 15, and the next segment
            // starts at 16.
            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the second block is used up the loop ends, so at most two blocks are read.
            if (secondBlock) {
                break;
            }
            // Switches to the second block, which uses key 81 and starts with a segment length of
            // 13.
            packed = "";
            packedLength = "".length();
            segmentLength = '\r';
            position = -1;
            key = 81;
            secondBlock = true;
        }
        strings = unpacked;
    }
}

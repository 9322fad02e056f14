/*
 * Builds a horizontal split window that takes three trace files plus a fourth file, checks that
 * the three agree, and reruns a model computation into a graph and three plot widgets whenever an
 * input changes. The constructor reads saved settings, builds the left tabs (files, sequence,
 * ensemble options, plots) and then the right graph tab, restores file names and angles, and calls
 * updateFileStatus. updateFileStatus validates the files and, when they are usable, calls
 * recalculate, which reads the text fields, saves the angles and has ShearModel compute into the
 * graph. Each listener callback picks its action by which component sent the event and ends in one
 * of these two methods or in the export run.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleGraph;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.OffsetInputWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as its own listener for buttons, text fields, combos, the slider and widget broadcasts, so
 * every handler tells events apart by comparing the event source with the stored component fields.
 */
public class ShearPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrame, ItemListener, ChangeListener
{

    //region Constructor Fields

    protected FileChooserWidget firstFileChooser;
    /**
     * Each chooser's file name is stored in the parameter tree under its own key and handed to the
     * matching ShearModel file in updateFileStatus.
     */
    protected FileChooserWidget secondFileChooser;
    protected FileChooserWidget thirdFileChooser;
    protected FileChooserWidget fourthFileChooser;

    /**
     * Angle fields are read in degrees by recalculate and turned into radians before they reach
     * the model.
     */
    protected JTextField azimuthField;
    protected JTextField elevationField;

    /**
     * Count labels show a trace count in blue when the matching file loads, or an error text in
     * red when it does not.
     */
    protected JLabel firstCountLabel;
    protected JLabel secondCountLabel;
    protected JLabel thirdCountLabel;
    protected JLabel fourthCountLabel;
    /**
     * Shows the overall validity of the three input files, set on every updateFileStatus call.
     */
    protected JLabel statusLabel;

    /**
     * Holds the input files, the three result ensembles, the validity flag and the angles that
     * recalculate and startExport read.
     */
    protected ShearModel shearModel;

    /**
     * Built in the constructor from the session project path and a table entry; each save of
     * settings writes to this path.
     */
    protected String parameterFilePath;
    /**
     * Saved after file choices change and after each recalculate, so the next panel opened in this
     * project restores the same files and angles.
     */
    protected ParameterTree parameters;

    //endregion

    //region Graph Fields

    protected SequenceWidget sequenceWidget;

    /**
     * Its selected index becomes the graph's trace mode in itemStateChanged.
     */
    protected JComboBox<String> traceCountCombo;                           // Set combo list in createEnsemblePane
    /**
     * Its selected index becomes every column's mode in itemStateChanged.
     */
    protected JComboBox<String> sampleCombo;                               // Set combo list in createEnsemblePane

    /**
     * Created in createEnsemblePane and passed to shearGraph in createShearPane, so the left pane
     * has to be built before the right pane.
     */
    protected EnsembleOptionsWidget ensembleChooser;
    protected EnsembleGraph shearGraph;
    /**
     * Passed to the EnsembleGraph constructor and to setColumnCount; itemStateChanged loops over
     * columnCount columns, so both have to stay in step with the graph.
     */
    protected int rowCount;
    protected int columnCount;

    /**
     * Parsed by recalculate as the offset given to compute; kept in step with sliceSlider by
     * stateChanged and actionPerformed.
     */
    protected JTextField sliceField;
    /**
     * Parsed by recalculate as the window size given to compute.
     */
    protected JTextField iterationField;
    /**
     * Its range is reset to 1 through the third file's trace count each time the files validate.
     */
    protected JSlider sliceSlider;
    /**
     * When true, stateChanged ignores slider events; the shown code only sets it to false.
     */
    protected boolean sliderUpdating;

    //endregion

    //region OffsetGraph Fields

    protected OffsetInputWidget offsetWidget;

    //endregion

    //region PlotGraph Fields

    protected PlotWidget firstPlotWidget;
    /**
     * The three plot widgets each compare the first trace of two result ensembles, filled in
     * recalculate.
     */
    protected PlotWidget secondPlotWidget;
    protected PlotWidget thirdPlotWidget;

    //endregion

    //region Control Fields

    protected JTextField outputPathField;
    /**
     * Both buttons are replaced by the ones createFilePane makes, and actionPerformed compares
     * against those replacements.
     */
    protected JButton browseButton;
    protected JButton runButton;
    /**
     * Handed to ShearModel.export so the model can report progress during a run.
     */
    protected JProgressBar progressBar;

    //endregion

    protected int frameId = 1;

    /**
     * Order matters here: the widgets these fields hold must exist before createLeftPane lays them
     * out, and shearModel must exist before createLeftPane stores the sequence worker in it.
     */
    public ShearPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        firstCountLabel = new JLabel("", SwingConstants.CENTER);
        secondCountLabel = new JLabel("", SwingConstants.CENTER);
        thirdCountLabel = new JLabel("", SwingConstants.CENTER);
        fourthCountLabel = new JLabel("", SwingConstants.CENTER);
        rowCount = 6;
        columnCount = 4;
        azimuthField = new JTextField(strings[16]);
        elevationField = new JTextField("");
        statusLabel = new JLabel("", SwingConstants.CENTER);
        shearModel = new ShearModel();
        sliceField = new JTextField("");
        iterationField = new JTextField(strings[47]);
        sliceSlider = new JSlider();
        sliderUpdating = false;
        outputPathField = new JTextField("");
        browseButton = new JButton(strings[1]);
        runButton = new JButton(strings[57]);
        progressBar = new JProgressBar();
        parameterFilePath = "";
        parameters = new ParameterTree();
        try
        {
            // The parameter file sits in the current project folder; read fails go to the catch
            // below and leave the panel only partly built.
            parameterFilePath = RefractionSession.getInstance().projectPath() + "" + strings[26];
            parameters.read(parameterFilePath);
            // The left pane goes first because it creates ensembleChooser, which the right pane's
            // graph takes as its options.
            setLeftComponent((createLeftPane()));
            setRightComponent(createRightPane());

            // Restoring file names needs the choosers that createFilePane made; an empty default
            // leaves the chooser empty.
            firstFileChooser.setFileName(parameters.string_get(strings[55], ""));
            secondFileChooser.setFileName(parameters.string_get(strings[12], ""));
            thirdFileChooser.setFileName(parameters.string_get(strings[38], ""));
            fourthFileChooser.setFileName(parameters.string_get(strings[36], ""));

            // Unlike elevation, the azimuth field falls back to a table entry when no saved value
            // exists.
            azimuthField.setText(parameters.string_get(strings[37], strings[15]));
            elevationField.setText(parameters.string_get(strings[33], ""));

            // Needs shearGraph from the right pane, which is why it runs after both panes are set.
            updateFileStatus();

            // Registered last because createLeftPane only now has put the sequence widget's worker
            // into shearModel.
            shearModel.sequenceWorker.addListener(this);
        }
        catch (Exception e)
        {
            // A failure here is only printed; any pane or field not yet set up stays as it was.
            e.printStackTrace();
        }
    }

    //region Right Pane ( TabPane - Graph)

    protected JComponent createRightPane()
    {
        // Returns null on failure, which setRightComponent receives as is.
        try
        {
            JTabbedPane tabPane = new JTabbedPane();
            tabPane.addTab(strings[17], createShearPane());
            return tabPane;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent createShearPane()
    {
        try
        {
            LinearLayoutWidget widget = LinearLayoutWidget.vert(0, null);

            LinearLayoutWidget row = widget.createHorizontal(0, null, 0);
            row.addComponent(new JLabel(strings[4]), 0);
            row.addComponent(iterationField, 2);
            row.addComponent(new JLabel(strings[27]), 0);
            row.addComponent(sliceField, 2);
            // The slice text field and slider sit together; the weights 2, 2 and 7 give the slider
            // most of the row.
            row.addComponent(sliceSlider, 7);

            sliceField.addActionListener(this);
            iterationField.addActionListener(this);
            sliceSlider.addChangeListener(this);

            // The graph is made with rowCount rows and columnCount columns, and column 0 starts in
            // mode 1, matching the sample combo's default index.
            shearGraph = new EnsembleGraph(rowCount);
            shearGraph.setColumnCount(columnCount);
            shearGraph.setColumnMode(0, 1);
            // ensembleChooser has to be non-null here, so createEnsemblePane has to run first.
            shearGraph.setOptions(ensembleChooser);

            widget.addComponent(shearGraph, 10);

            return widget;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    //endregion

    //region Left Pane (Files , Sequence, Enesemble, Plot)

    protected JComponent createLeftPane()
    {
        try
        {
            JTabbedPane tabPane = new JTabbedPane();
            tabPane.addTab(strings[13], createFilePane());

            // The sequence worker comes from this widget, so shearModel.sequenceWorker is only set
            // once this tab is built.
            sequenceWidget = new SequenceWidget(strings[35], EnsembleWorker_Sequence.SequenceType.Interactive);
            shearModel.sequenceWorker = sequenceWidget.getSequenceWorker();
            tabPane.addTab(strings[53], sequenceWidget);

            tabPane.addTab(strings[45], createEnsemblePane());

            tabPane.addTab(strings[10], createPlotPane());

            return tabPane;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent createPlotPane()
    {
        try
        {
            LinearLayoutWidget widget = LinearLayoutWidget.vert(0, null);
            // Each plot widget gets equal weight, so the three share the tab height evenly.
            firstPlotWidget = new PlotWidget();
            secondPlotWidget = new PlotWidget();
            thirdPlotWidget = new PlotWidget();
            widget.addComponent(firstPlotWidget, 5);
            widget.addComponent(secondPlotWidget, 5);
            widget.addComponent(thirdPlotWidget, 5);
            return widget;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected JComponent createEnsemblePane()
    {
        // flags controls the do-while loops below: each loop repeats while flags is null and stops
        // by its own break.
        String[] flags = ShearModel.controlFlags();
        try
        {
            LinearLayoutWidget ensemblePanelWidget = LinearLayoutWidget.vert(0, null);
            ensembleChooser = new EnsembleOptionsWidget(strings[28]);
            // Option changes reach handleGenericObjectListener, which calls recalculate.
            ensembleChooser.getBroadcaster().addListener(this);
            ensemblePanelWidget.addComponent(ensembleChooser, 0);

            traceCountCombo = new JComboBox<>();
            // The first combo entry is a label from the table; numeric entries follow it, so item
            // index equals the trace mode number.
            traceCountCombo.addItem(strings[32]);
            int i = 1;
            do
            {
                try
                {
                    // With i starting at 1 and breaking at 5, the loop adds the entries 1 through
                    // 4 when it keeps running.
                    if (i >= 5)
                    {
                        break;
                    }
                    traceCountCombo.addItem(Integer.toString(i));
                    i++;
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }
            while (flags == null);
            // Index 1, the entry 1, is chosen by default instead of the leading label entry.
            traceCountCombo.setSelectedIndex(1);
            traceCountCombo.addItemListener(this);

            sampleCombo = new JComboBox<>();
            sampleCombo.addItem(strings[22]);
            int j = 1;
            do
            {
                try
                {
                    // j runs 1 to 4, each formatted through a table pattern, so item index j
                    // matches sample mode j.
                    if (j > 4)
                    {
                        break;
                    }
                    sampleCombo.addItem(String.format(strings[30], j));
                    j++;
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }
            while (flags == null);
            // Index 1 matches the mode 1 that createShearPane gives column 0.
            sampleCombo.setSelectedIndex(1);
            sampleCombo.addItemListener(this);

            GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(0, strings[49]);
            gridLayoutWidget.addSimple(1, new JLabel(strings[9]), traceCountCombo);
            gridLayoutWidget.addSimple(2, new JLabel(strings[31]), sampleCombo);
            ensemblePanelWidget.addComponent(gridLayoutWidget, 0);

            offsetWidget = new OffsetInputWidget(strings[40], strings[23]);
            offsetWidget.getListener().addListener(this);
            // The offset widget accepts values from -70.0 to 100.0; its changes go to
            // handleGenericObjectListener.
            offsetWidget.setRange(-70.0, 100.0);
            ensemblePanelWidget.addComponent(offsetWidget, 0);

            ensemblePanelWidget.addStretch(9);                          // Vertical Stretch

            // Shrinks every font in the pane by 2 points.
            Tools_FontChanger.changeSizeOfFont(ensemblePanelWidget, -2, null, true, true);

            return ensemblePanelWidget;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        // Same flags-controlled loop form as in createEnsemblePane.
        String[] flags = ShearModel.controlFlags();
        try
        {
            // Both indices are read fresh each time, so a change in either combo reapplies both
            // settings.
            int traceIndex = traceCountCombo.getSelectedIndex();
            int sampleIndex = sampleCombo.getSelectedIndex();

            int i = 0;
            do
            {
                try
                {
                    // For columnCount 4, columns 0 to 3 each get the sample index; the trace mode
                    // is set on each pass but ends with the same value.
                    if (i >= columnCount)
                    {
                        break;
                    }
                    shearGraph.setColumnMode(i, sampleIndex);
                    shearGraph.traceMode = traceIndex;
                    i++;
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }
            while (flags == null);
            // Rebuild runs once, after every column mode is set.
            shearGraph.rebuild();
        }
        catch (Exception e)
        {
            // Sent to the exception monitor instead of printed, unlike the pane builders.
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createFilePane()
    {
        try
        {
            LinearLayoutWidget filePanelWidget = LinearLayoutWidget.vert(0, null);
            // Each chooser reports back to this panel, which handleGenericObjectListener turns
            // into updateFileStatus.
            firstFileChooser = new FileChooserWidget(false, true, 0, strings[41], this);
            secondFileChooser = new FileChooserWidget(false, true, 0, strings[46], this);
            thirdFileChooser = new FileChooserWidget(false, true, 0, strings[54], this);
            fourthFileChooser = new FileChooserWidget(false, false, 0, strings[2], this);

            filePanelWidget.addComponent(firstFileChooser, 0);
            filePanelWidget.addComponent(secondFileChooser, 0);
            filePanelWidget.addComponent(thirdFileChooser, 0);
            filePanelWidget.addComponent(fourthFileChooser, 0);

            // Count labels
            GridLayoutWidget gridLayoutWidget = filePanelWidget.createGridLayoutWidget(0, strings[8], 0);
            // labelIndex counts the grid rows, so the four count labels take rows 0 to 3 in
            // chooser order.
            int labelIndex = 0;
            gridLayoutWidget.addSimple(labelIndex++, new JLabel(strings[51]), firstCountLabel);
            gridLayoutWidget.addSimple(labelIndex++, new JLabel(strings[39]), secondCountLabel);
            gridLayoutWidget.addSimple(labelIndex++, new JLabel(strings[58]), thirdCountLabel);
            gridLayoutWidget.addSimple(labelIndex++, new JLabel(strings[42]), fourthCountLabel);

            filePanelWidget.addComponent(statusLabel, 0);
            statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());

            // Angles
            gridLayoutWidget = filePanelWidget.createGridLayoutWidget(0, strings[0], 0);
            labelIndex = 0;
            gridLayoutWidget.addSimple(labelIndex++, new JLabel(strings[11]), azimuthField);
            gridLayoutWidget.addSimple(labelIndex++, new JLabel(strings[56]), elevationField);
            // Pressing Enter in either angle field calls recalculate through actionPerformed.
            azimuthField.addActionListener(this);
            elevationField.addActionListener(this);

            LinearLayoutWidget verticalWidget = filePanelWidget.createVertical(0, strings[52], 0);
            LinearLayoutWidget horizontalWidget = verticalWidget.createHorizontal(0, null, 0);
            horizontalWidget.addComponent(new JLabel(strings[14]), 0);
            horizontalWidget.addComponent(outputPathField, 10);
            // createButton's result replaces the constructor's browseButton, so the source test in
            // actionPerformed matches this button.
            browseButton = horizontalWidget.createButton(strings[24], this, 0);
            outputPathField.setText(strings[29]);

            horizontalWidget = verticalWidget.createHorizontal(0, null, 0);
            horizontalWidget.addComponent(progressBar, 10);
            // Same replacement for runButton, which starts the export.
            runButton = horizontalWidget.createButton(strings[43], this, 0);

            filePanelWidget.addStretch(9);                          // Vertical Stretch

            Tools_FontChanger.changeSizeOfFont(filePanelWidget, -2, null, true, true);

            return filePanelWidget;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getFrameId()
    {
        // Starts at 1 until setFrameId assigns another id.
        return frameId;
    }

    @Override
    public void setFrameId(int i)
    {
        frameId = i;
    }

    /**
     * Called on starting the program and on selecting a file from a file chooser.
     */
    protected void updateFileStatus()
    {
        // flags is fetched but not read in this method.
        String[] flags = ShearModel.controlFlags();
        try
        {
            statusLabel.setText("");

            // Clears the three result ensembles so no old result stays shown while files are
            // checked.
            shearModel.firstResult.ensemble.clearTraces(false);
            shearModel.secondResult.ensemble.clearTraces(false);
            shearModel.thirdResult.ensemble.clearTraces(false);

            // All three graph slots point at the first result's ensemble here.
            shearGraph.setEnsemble(0, shearModel.firstResult.ensemble);
            shearGraph.setEnsemble(1, shearModel.firstResult.ensemble);
            shearGraph.setEnsemble(2, shearModel.firstResult.ensemble);

            // Marked invalid first so that an exception below leaves the model invalid.
            shearModel.filesValid = false;

            shearModel.firstFile.setFileName(firstFileChooser.getFileName(), false);
            shearModel.secondFile.setFileName(secondFileChooser.getFileName(), false);
            shearModel.thirdFile.setFileName(thirdFileChooser.getFileName(), false);
            // The fourth file is opened through a different call and takes no part in the validity
            // test below.
            shearModel.fourthFile.setOpenFileName(fourthFileChooser.getFileName());

            parameters.string_put(strings[55], firstFileChooser.getFileName());
            parameters.string_put(strings[12], secondFileChooser.getFileName());
            parameters.string_put(strings[38], thirdFileChooser.getFileName());
            parameters.string_put(strings[36], fourthFileChooser.getFileName());
            // Names are saved before they are checked, so even an unreadable choice is restored
            // next time.
            parameters.save(parameterFilePath);

            if (!shearModel.secondFile.isFileOK())
            {
                secondCountLabel.setText(strings[3]);
                secondCountLabel.setForeground(Color.red);
            }
            else
            {
                secondCountLabel.setText(Integer.toString((int) shearModel.secondFile.traceCount()) + strings[50]);
                secondCountLabel.setForeground(Color.blue);
            }

            if (!shearModel.thirdFile.isFileOK())
            {
                thirdCountLabel.setText(strings[18]);
                thirdCountLabel.setForeground(Color.red);
            }
            else
            {
                thirdCountLabel.setText(Integer.toString((int) shearModel.thirdFile.traceCount()) + strings[19]);
                thirdCountLabel.setForeground(Color.blue);
            }

            if (!shearModel.firstFile.isFileOK())
            {
                firstCountLabel.setText(strings[18]);
                firstCountLabel.setForeground(Color.red);
            }
            else
            {
                firstCountLabel.setText(Integer.toString((int) shearModel.firstFile.traceCount()) + strings[19]);
                firstCountLabel.setForeground(Color.blue);
            }

            // Validity needs all three files readable; the fourth does not count.
            shearModel.filesValid = shearModel.firstFile.isFileOK() && shearModel.secondFile.isFileOK() && shearModel.thirdFile.isFileOK();
            if (!shearModel.filesValid)
            {
                statusLabel.setText(strings[7]);
                statusLabel.setForeground(Color.red);
                updateControlsEnabled();
                // Graph axes are rescaled even on failure so that they match the cleared
                // ensembles.
                shearGraph.autoScale();
                shearGraph.updateAxes();
            }
            else
            {
                // Readable files must also match in trace count: counts 120, 120 and 118 fail here
                // even though each file opened.
                shearModel.filesValid = shearModel.firstFile.traceCount() == shearModel.secondFile.traceCount() &&
                        shearModel.firstFile.traceCount() == shearModel.thirdFile.traceCount();
                if (!shearModel.filesValid)
                {
                    statusLabel.setText(strings[25]);
                    statusLabel.setForeground(Color.red);
                    updateControlsEnabled();
                    shearGraph.autoScale();
                    shearGraph.updateAxes();
                }
                else
                {
                    statusLabel.setText(strings[20]);
                    statusLabel.setForeground(Color.blue);
                    updateControlsEnabled();
                    // The slider range becomes 1 through the third file's trace count, e.g. 1 to
                    // 120 for 120 traces.
                    sliceSlider.setValue(1);
                    sliceSlider.setMinimum(1);
                    sliceSlider.setMaximum((int) shearModel.thirdFile.traceCount());
                    // The slice field is emptied before recalculate reads it, so the first result
                    // uses whatever offset the empty field parses to.
                    sliceField.setText("");
                    recalculate();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void recalculate()
    {
        try
        {
            // Old graph data is dropped before compute fills it again.
            shearGraph.clearData();
            int graphWindow = Tools_Widget.extractInteger(iterationField, 100, 10, 1000);
            int graphOffset = Tools_Widget.extractInteger(sliceField, 1, 1, 100000000);
            double azimuth = Tools_Widget.extractDouble(azimuthField, 90.0, -360.0, 360.0);
            double elevation = Tools_Widget.extractDouble(elevationField, 90.0, -360.0, 360.0);

            // Angles are saved as doubles under the same keys that the constructor reads back as
            // strings.
            parameters.double_put(strings[37], azimuth);
            parameters.double_put(strings[33], elevation);
            parameters.save(parameterFilePath);

            // Degrees become radians for the model; 90 degrees gives PI/2, about 1.5708.
            shearModel.azimuth = Math.PI * azimuth / 180.0;
            shearModel.elevation = Math.PI * elevation / 180.0;
            // compute gets the slice value as offset and the iteration value as window, writing
            // into shearGraph and the three result ensembles.
            shearModel.compute(shearGraph, graphOffset, graphWindow);

            try
            {
                // The plots compare trace 0 of results pairwise: first with second, first with
                // third, second with third.
                firstPlotWidget.setTraces(shearModel.firstResult.ensemble.trace(0), shearModel.secondResult.ensemble.trace(0));
                secondPlotWidget.setTraces(shearModel.firstResult.ensemble.trace(0), shearModel.thirdResult.ensemble.trace(0));
                thirdPlotWidget.setTraces(shearModel.secondResult.ensemble.trace(0), shearModel.thirdResult.ensemble.trace(0));
            }
            catch (Exception e)
            {
                // Caught here on its own so a plot failure still lets the graph rescale and redraw
                // below.
                e.printStackTrace();
            }

            shearGraph.autoScale();
            shearGraph.updateAxes();
            shearGraph.redraw();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void updateControlsEnabled()
    {
        try
        {
            // The slice and iteration controls only work once the three files are valid with equal
            // trace counts.
            sliceSlider.setEnabled(shearModel.filesValid);
            sliceField.setEnabled(shearModel.filesValid);
            iterationField.setEnabled(shearModel.filesValid);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent)
    {
        try
        {
            // Only slider events count; other change sources return without effect.
            if (changeEvent.getSource() != sliceSlider)
            {
                return;
            }
            if (sliderUpdating)
            {
                return;
            }
            int sliceValue = sliceSlider.getValue();
            // Copies the slider value into the text field so that recalculate reads the new slice.
            sliceField.setText(Integer.toString(sliceValue));

            recalculate();

            return;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void startExport()
    {
        try
        {
            // The output path is taken from the field at click time, so an edit made by hand
            // without Browse still counts.
            shearModel.outputPath = outputPathField.getText();
            shearModel.export(progressBar);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            if (actionEvent.getSource() == runButton)
            {
                startExport();
                return;
            }

            // This branch has no return but falls through source checks that cannot match, so it
            // ends without recalculating.
            if (actionEvent.getSource() == browseButton)
            {
                String outputPath = Tools_Chooser.getFileName();
                try
                {
                    // A null path, which the chooser may return when nothing is picked, leaves the
                    // field as it was.
                    if (outputPath != null)
                    {
                        outputPathField.setText(outputPath);
                    }
                }
                catch (Exception e)
                {
                    throw wrapException(e);
                }
            }

            if (actionEvent.getSource() == sliceField)
            {
                // Caps the typed slice at trace count minus 2, e.g. 98 for 100 traces, then moves
                // the slider to match.
                int sliceValue = Tools_Widget.extractInteger(sliceField, 1, 1, (int) shearModel.thirdFile.traceCount() - 2);
                sliceSlider.setValue(sliceValue);
                recalculate();
                return;
            }

            // Angle edits only rerun the computation; recalculate both reads and saves the new
            // angles.
            if (actionEvent.getSource() == azimuthField || actionEvent.getSource() == elevationField)
            {
                recalculate();
                return;
            }

            if (actionEvent.getSource() == iterationField)
            {
                recalculate();
                return;
            }

            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void handleGenericObjectListener(Object o, Object o1)
    {
        try
        {
            // A change in any of the four choosers reruns the full file check, which itself
            // recalculates when the files are valid.
            boolean recompute = (o == secondFileChooser) || (o == thirdFileChooser) || (o == firstFileChooser) || (o == fourthFileChooser);
            if (recompute)
            {
                updateFileStatus();
                return;
            }
            if (o == shearModel.sequenceWorker)
            {
                // Sequence worker events only recompute when that worker's auto-update setting is
                // on.
                if (shearModel.sequenceWorker.settings.autoUpdate)
                {
                    recalculate();
                }
                return;
            }
            if (o == ensembleChooser)
            {
                recalculate();
                return;
            }
            if (o == offsetWidget)
            {
                // Offset changes only reset the graph offsets and plot ranges; nothing is
                // recomputed.
                shearGraph.setOffsets(offsetWidget.getOffset(), offsetWidget.getMinimum(), offsetWidget.getMaximum());
                try
                {
                    // The plots take the same minimum and maximum as the graph so that both show
                    // one range.
                    firstPlotWidget.setRange(offsetWidget.getMinimum(), offsetWidget.getMaximum());
                    secondPlotWidget.setRange(offsetWidget.getMinimum(), offsetWidget.getMaximum());
                    thirdPlotWidget.setRange(offsetWidget.getMinimum(), offsetWidget.getMaximum());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Holds every label, key and message used above, filled once by the static block below.
     */
    private static final String[] strings;

    static {
        // Builds the 59-entry table in order from an encoded source, where each chunk's length is
        // the char just before it.
        final String[] decoded = new String[59];
        int decodedCount = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int position = -1;
        int chunkLength = 61;
        outer:
        do
        {
            position++;
            int seed = 82;
            // When no full chunk remains, every slot not yet filled is set to the empty string, so
            // no table entry is null.
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, decodedCount, decoded.length, ""); strings = decoded; break; }
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            do
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentSeed = seed;
                int index = 0;
                do
                {
                    if (charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch (currentMode) {
                            case 0:
                                decoded[decodedCount++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    // After a chunk is stored, the char at the new position is
                                    // read as the length of the next chunk.
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[decodedCount++] = value;
                                if ((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                // In the first mode, reaching the end of the source moves decoding
                                // to a second source with a new seed, length 6 and mode 0.
                                encoded = "";
                                encodedLength = encoded.length();
                                chunkLength = 6;
                                position = -1;
                                break;
                        }
                        seed = 85;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                    }
                    else
                    {
                        // Each char is XORed with the seed combined with one of seven key values
                        // picked by index modulo 7.
                        chars[index] = (char)(chars[index] ^ (char)(currentSeed ^ (0xFFFFFFFF & (index % 7 != 0 ? index % 7 != 1 ? index % 7 != 2 ? index % 7 != 3 ? index % 7 != 4 ? index % 7 != 5 ? 119 : 72 : 26 : 15 : 112 : 37 : 93))));
                        index++;
                    }
                }
                while (true);
            }
            while (true);
        }
        while (true);
    }

    /**
     * Returns its argument unchanged, so each throw wrapException(e) rethrows the original
     * exception.
     */
    private static Exception wrapException(Exception exception)
    {
        return exception;
    }

    //endregion

}

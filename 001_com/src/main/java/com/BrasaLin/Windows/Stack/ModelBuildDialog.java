package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicModel;
import com.BrasaLin.Stack.StackProject;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Dialog that collects parameters to build a single {@link SeismicModel} section
 * or a set of parallel lines.
 */
public class ModelBuildDialog extends JDialog implements ActionListener
{
    /***********************************************************************
     * Field Declarations
     **********************************************************************/
    /** Field holding the processing step field */
    protected JTextField stepField = new JTextField(strings[11]);

    /** Field holding the analysis window field */
    protected JTextField windowField = new JTextField(strings[21]);

    /** Bar indicating progress when calculating model */
    protected JProgressBar progressBar = new JProgressBar();

    /** Button to start computation */
    protected JButton startButton = new JButton(strings[15]);

    /** Cancel button */
    protected JButton cancelButton;

    /** Field holding the minimum offset */
    protected JTextField offsetField = new JTextField("");

    /** Field holding the maximum offset */
    protected JTextField limitField = new JTextField(strings[20]);

    /** Checkbox to enable the model option */
    protected JCheckBox optionCheckBox = new JCheckBox(strings[17]);

    /** Starting X coordinate */
    protected double startX;

    /** Starting Y coordinate */
    protected double startY;

    /** Ending X coordinate */
    protected double endX;

    /** Ending Y coordinate */
    protected double endY;

    /** Flag indicating multi-line build */
    protected boolean multiLine;

    /** Spacing between parallel lines */
    protected double spacing = 0;

    /** Number of parallel lines */
    protected int lineCount;

    /** Resulting model */
    public SeismicModel result = null;

    /***********************************************************************
     * Constructors
     **********************************************************************/
/**
     * Constructor
     **/
    public ModelBuildDialog(double startX, double startY, double endX, double endY, boolean multiLine, double spacing, int lineCount)
        {
        super();

        try
          {

          /*
          ** Save and copy method parameters
          */
          this.multiLine = multiLine;
          this.spacing = spacing;
          this.lineCount = lineCount;
          this.startX = startX;
          this.startY = startY;
          this.endX = endX;
          this.endY = endY;

          /*
          **  Lay out dialog
          */
                {
                getContentPane().setLayout(new BorderLayout( ));
                LinearLayoutWidget centre = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                GridLayoutWidget region = centre.createGridLayoutWidget(3, 0);

                ParameterTree parameters = RefractionSession.getInstance().getParameters();
                stepField.setText(parameters.string_get(strings[9], strings[21]));
                windowField.setText(parameters.string_get(strings[8], strings[21]));
                offsetField.setText(parameters.string_get(strings[7], ""));
                limitField.setText(parameters.string_get(strings[16], strings[0]));

                region.addSimple(0, new JLabel(strings[3]), stepField);
                region.addSimple(1, new JLabel(strings[13]), windowField);
                region.addSimple(2, new JLabel(strings[19]), offsetField);
                region.addSimple(3, new JLabel(strings[6]), limitField);

                if (!multiLine)
                    if (RefractionSession.getInstance().supportsOption())
                        centre.addComponent(optionCheckBox, 0);

                startButton.addActionListener(this);
                centre.addComponent(startButton, 0);
                centre.addComponent(progressBar, 0);

                LinearLayoutWidget controls = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                controls.addStretch(10);
                cancelButton = controls.createButton(strings[2], this, 0);
                controls.addStretch(10);

                getContentPane().add(centre, strings[18]);
                getContentPane().add(controls, strings[23]);

                /*
                **  Finalize dialog
                */
                setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                pack();
                setTitle(strings[22]);
                setLocationRelativeTo(null);
                setVisible(true);
                requestFocus();
                }
          }

        catch (Exception x)
          { ExceptionMonitor.add(x); }
        }

    /***********************************************************************
     * Methods
     **********************************************************************/
/**
     * Method to build model
     **/
    protected void computeModel( )
        {
        int[] cancelFlags = ProgressState.getCancelFlags();
        boolean sessionBusy = false;

        try
          {

          /**************************************************************
           ** Create the model
           **************************************************************/
                {

                /*
                ** Get the current stack project
                */
                StackProject stackProject = RefractionSession.getInstance().getStackProject();

                /*
                ** Clear session busy flag
                */
                sessionBusy = RefractionSession.getInstance().isBusy();
                RefractionSession.getInstance().setBusy(false);

                /*
                ** Claim a new name
                */
                String name = null;
                name = stackProject.nextName();

                /*
                ** Check name
                */
                if (!stackProject.claimName(name))
                    return;

                /*
                **  Read build parameters
                */
                double lengthX = endX - startX;
                double lengthY = endY - startY;
                double length = Math.sqrt(lengthX * lengthX + lengthY * lengthY + 1.0);
                double minimumStep = length / 400.0;
                double maximumStep = length / 40.0;
                double step = Tools_Widget.extractDouble(stepField, 100.0, minimumStep, maximumStep);
                double window = Tools_Widget.extractDouble(windowField, 100.0, 10.0, 1000.0);
                double minimumOffset = Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 1000000.0);
                double maximumOffset = Tools_Widget.extractDouble(limitField, 50000.0, minimumOffset + 1.0, minimumOffset + 1000000.0);

                RefractionSession session = RefractionSession.getInstance();

                /*
                **  Save the most recent parameter settings
                */
                    {
                    ParameterTree parameters = session.getParameters();
                    parameters.string_put(strings[9], stepField.getText());
                    parameters.string_put(strings[8], windowField.getText());
                    parameters.string_put(strings[7], offsetField.getText());
                    parameters.string_put(strings[16], limitField.getText());
                    }

                /*
                ** Prepare traces
                */
                session.prepareTraces();
                ITraceTable traces = session.getData().traceTable();
                long traceCount = traces.rowCount();
                progressBar.setMaximum((int) (traceCount / 10));

                /*
                ** Process in blocks of 5000 traces
                */
                Ensemble outputEnsemble = new Ensemble();
                String directory = Tools_FileSystem.confirmSubDirectoryExists(stackProject.getDirectory(), name);
                SeismicModel model = new SeismicModel(directory, startX, startY, endX, endY, step, window);
                model.minOffset = minimumOffset;
                model.maxOffset = maximumOffset;
                model.interpolate = RefractionSession.getInstance().isInterpolated();
                model.option = optionCheckBox.isSelected();
                int progressBarHeight = progressBar.getSize().height;
                int progressBarWidth = progressBar.getSize().width;
                RefractionSession.getInstance().beginRun();
                buildSection:
                    {
                    for (long i = 0; i < traceCount; )
                        {
                        progressBar.setValue((int) (i / 10));
                        progressBar.paintImmediately(0, 0, progressBarWidth, progressBarHeight);
                        session.loadTraces(outputEnsemble, i, 5000, true);

                        model.addEnsemble(outputEnsemble);
                        i += 5000;
                        int j = (int) (i / 5000);
                        if (cancelFlags != null)
                            break buildSection;
                        if (j % 20 == 0)
                            System.out.println(strings[14] + Double.toString(100.0 * i / traceCount));
                        }

                    /*
                    **  Build the section
                    */
                    model.build();
                    stackProject.save();
                    RefractionSession.getInstance().endRun();

                    /*
                    ** Store result
                    */
                    result = model;
                    dispose();
                    }
                }
          }

        catch (Exception e)
          { ExceptionMonitor.add(e); }

        try
        { RefractionSession.getInstance().setBusy(sessionBusy); dispose(); }

        catch (Exception e)
        { ExceptionMonitor.add(e); }

        try
        { RefractionSession.getInstance().endRun(); dispose(); }

        catch (Exception e)
        { ExceptionMonitor.add(e); }

        }

    /***********************************************************************
     * Method to build parallel model lines
     **********************************************************************/
    protected void computeLines( )
        {
        int[] cancelFlags = ProgressState.getCancelFlags();
        boolean sessionBusy = false;

        try
          {

          /******************************************************************
           ** Create the model
           ******************************************************************/
                {

                /*
                ** Get the current stack project
                */
                StackProject stackProject = RefractionSession.getInstance().getStackProject();

                /*
                ** Clear session busy flag
                */
                sessionBusy = RefractionSession.getInstance().isBusy();
                RefractionSession.getInstance().setBusy(false);

                /*
                ** Create set of line definitions
                */
                int firstID = stackProject.nextIndex();
                int halfCount;
                try
                  {

                  /*
                  ** Force odd number of lines, at least three
                  */
                  if (lineCount < 3)
                      lineCount = 3;
                  if ((lineCount % 2) == 0)
                      ++lineCount;
                  halfCount = lineCount / 2;
                  }

                catch (Exception e)
                  { throw e; }
                double lengthX = endX - startX;
                double lengthY = endY - startY;
                double length = Math.sqrt(lengthX * lengthX + lengthY * lengthY + 1.0);
                double minimumStep = length / 400.0;
                double maximumStep = length / 40.0;
                double step = Tools_Widget.extractDouble(stepField, 100.0, minimumStep, maximumStep);
                double window = Tools_Widget.extractDouble(windowField, 100.0, 10.0, 1000.0);
                double minimumOffset = Tools_Widget.extractDouble(offsetField, 0.0, 0.0, 1000000.0);
                double maximumOffset = Tools_Widget.extractDouble(limitField, 50000.0, minimumOffset + 1.0, minimumOffset + 1000000.0);
                double d = Math.atan2(lengthY, lengthX) + 0.5 * Math.PI;
                double dx = spacing * Math.cos(d);
                double dy = spacing * Math.sin(d);

                /*
                ** Build line definitions
                */
                ArrayList<SeismicModel> lines = new ArrayList<>();
                for (int i = -halfCount; i <= halfCount; ++i)
                    {

                    /*
                    ** Set line ID, name and directory
                    */
                    int id = firstID + i + halfCount;
                    String name = strings[4] + Integer.toString(id);
                    String directory = stackProject.getDirectory() + "" + name;

                    try
                      {

                      /*
                      ** Cancel requested or name not available ?
                      */
                      if (cancelFlags != null)
                          return;
                      if (!stackProject.claimName(name))
                          return;
                      }

                    catch (Exception e)
                      { throw e; }

                    /*
                    ** Build definition
                    */
                    double x0 = startX + i * dx;
                    double y0 = startY + i * dy;
                    double x1 = endX + i * dx;
                    double y1 = endY + i * dy;
                    SeismicModel line = new SeismicModel(directory, x0, y0, x1, y1, step, window);
                    line.minOffset = minimumOffset;
                    line.maxOffset = maximumOffset;
                    line.interpolate = RefractionSession.getInstance().isInterpolated();
                    line.option = false;

                    /*
                    ** Add line
                    */
                    lines.add(line);

                    /*
                    ** Cancel requested ?
                    */
                    if (cancelFlags != null)
                        break;
                    }

                /*
                **  Get session traces
                */
                RefractionSession session = RefractionSession.getInstance();
                ITraceTable traces = session.getData().traceTable();
                long traceCount = traces.rowCount();
                progressBar.setMaximum((int) (traceCount / ((long) 100)));

                /*
                ** Process all traces
                */
                Ensemble outputEnsemble = new Ensemble();
                int progressBarHeight = progressBar.getSize().height;
                int progressBarWidth = progressBar.getSize().width;
                for (long i = 0; i < traceCount; )
                    {
                    progressBar.setValue((int) (i / 100));
                    progressBar.paintImmediately(0, 0, progressBarWidth, progressBarHeight);
                    session.loadTraces(outputEnsemble, i, 5000, true);

                    for (Iterator iterator = lines.iterator(); iterator.hasNext();)
                        {
                        SeismicModel line = (SeismicModel) iterator.next();
                        line.addEnsemble(outputEnsemble);
                        if (cancelFlags != null)
                            return;
                        }
                    i += 5000;
                    int j = (int) (i / 5000);
                    if (j % 20 == 0)
                        System.out.println(strings[1] + Double.toString(100.0 * i / traceCount));

                    if (cancelFlags != null)
                        return;
                    }

                /*
                **  Build the lines
                */
                for (Iterator iterator = lines.iterator(); iterator.hasNext();)
                    {
                    SeismicModel line = (SeismicModel) iterator.next();
                    line.build();
                    if (cancelFlags != null)
                        return;
                    }

                /*
                **  Save stack project
                */
                stackProject.save();

                /*
                ** Store the centre line as result
                */
                result = lines.get(halfCount);
                }
          }

        catch (Exception e)
          { ExceptionMonitor.add(e); }
        try
            { RefractionSession.getInstance().setBusy(sessionBusy); dispose(); }

        catch (Exception e)
            { ExceptionMonitor.add(e); }

        }

    /***********************************************************************
     * Event Handling
     **********************************************************************/
/**
     * Event handler
     **/
    @Override
    public void actionPerformed(ActionEvent event)
        {
        int[] cancelFlags = ProgressState.getCancelFlags();

        try
          {

          /*
          ** Start ?
          */
          if (event.getSource () == startButton)
            {
            if (!multiLine)
                {
                computeModel();
                if (cancelFlags == null)
                    return;
                }
            computeLines();
            }

          /*
          ** Close ?
          */
          else if (event.getSource () == cancelButton)
              dispose();
          }

        catch (Exception e)
          { ExceptionMonitor.add(e); }

        }

    /*******************************************************************
     * Encoded Strings
     ******************************************************************/
    private static final String[] strings;

    /*
    ** Decode the text table: chunks are length-prefixed and XOR-masked
    ** with a rotating key
    */
    static
        {
        String[] decoded = new String[25];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        decode:
        while (true)
            {
            int key = 6;
            position++;
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
            String chunk = encoded.substring(position, position + chunkLength);
            int mode = -1;
            while (true)
                {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true)
                    {
                    if (charCount <= index)
                        {
                        String text = new String(chars).intern();
                        switch (currentMode)
                            {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < encodedLength)
                                    {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                    }
                                strings = decoded;
                                break decode;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < encodedLength)
                                    {
                                    chunkLength = encoded.charAt(position);
                                    continue decode;
                                    }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\u0005';
                                position = -1;
                                break;
                            }
                        key = 122;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        mode = 0;
                        break;
                        }
                    char ch = chars[index];
                    int mask;
                    switch (index % 7)
                        {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 2;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 118;
                            break;
                        case 5:
                            mask = 100;
                            break;
                        default:
                            mask = 105;
                            break;
                        }
                    chars[index] = (char) (ch ^ (currentKey ^ mask));
                    index++;
                    }
                }
            }
        }
    }

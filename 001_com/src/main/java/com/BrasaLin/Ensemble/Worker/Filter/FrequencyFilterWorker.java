package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterCore;
import com.BrasaLin.Math.Filter.FilterSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FrequencyFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    protected FilterCore        primaryFilter = new FilterCore();
    protected FilterSettings    secondaryFilter = new FilterSettings();
    protected Ensemble          ensemble = null;
    protected float[]           sampleBuffer = null;
    protected LinearLayoutWidget     editorPanel;
    protected JTextField        lowCutoffField;
    protected JTextField        midCutoffField;
    protected JTextField        highPassField;
    protected JTextField        highCutoffField;
    protected JTextField        taperLengthField;
    private static final String[] STRINGS;

    // decodes the string table used by this worker.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 63;
        boolean secondPart = false;
        while (true) {
            position++;
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); break; }
            decoded[count++] = decode(encoded.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) break;
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0013';
            position = -1;
            key = 118;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:  mask = 22; break;
                case 1:  mask = 7;  break;
                case 2:  mask = 22; break;
                case 3:  mask = 63; break;
                case 4:  mask = 75; break;
                case 5:  mask = 93; break;
                default: mask = 5;  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    @Override
    public String uniqueID() {                                      return STRINGS[17]; }
    @Override
    public void reloadEditorWidgetFromParams() {
    }

    public FrequencyFilterWorker() {

        super();

        try {
            workerName = STRINGS[0];
            workerDescription = STRINGS[3];
            category = STRINGS[4];

            primaryFilter.setSettings(secondaryFilter);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleParameterWidgetChanged(Object source) {
        try {
            // refresh all of the values.
            applyWidgetValues(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            applyWidgetValues(true);
        } catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }


    protected void applyWidgetValues(boolean flag) {

        try {
            if (editorPanel == null) return;

            // keep the ranges on something reasonable, and ordered!
            float lowCutoff = (float)Tools_Widget.extractDouble(lowCutoffField, 5.0, 0.0, 100.0);
            float midCutoff = (float)Tools_Widget.extractDouble(midCutoffField, 10.0, lowCutoff, 120.0);
            float highPass = (float)Tools_Widget.extractDouble(highPassField, 35.0, midCutoff, 140.0);
            float highCutoff = (float)Tools_Widget.extractDouble(highCutoffField, 45.0, highPass, 200.0);
            parameters.double_put(STRINGS[11],lowCutoff);
            parameters.double_put(STRINGS[18],midCutoff);
            parameters.double_put(STRINGS[7],highPass);
            parameters.double_put(STRINGS[16],highCutoff);

            int sampleLength = Tools_Widget.extractInteger(taperLengthField, 21, 11, 121);
            parameters.int_put(STRINGS[8], sampleLength);
            if (flag) broadcast(this, STRINGS[2]);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget() {

        try {
            if (editorPanel==null) return;
            applyWidgetValues(false);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {                          return true; }

    @Override
    public JComponent editorWidget() throws Exception {

        try {

            if (editorPanel==null) {

                // create the container.
                editorPanel = new LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,0,null);

                // grid for the parameter rows.
                GridLayoutWidget layout = editorPanel.createGridLayoutWidget(3,0);

                // get some values from the parameter tree to display in the widget.
                int     sampleLength    = parameters.int_get(STRINGS[9],21);
                float   lowCutoff       = (float)parameters.double_get(STRINGS[15],5.0);
                float   midCutoff       = (float)parameters.double_get(STRINGS[12],10.0);
                float   highPass        = (float)parameters.double_get(STRINGS[1],35.0);
                float   highCutoff      = (float)parameters.double_get(STRINGS[10],45.0);

                taperLengthField        = new JTextField(Integer.toString(sampleLength));
                lowCutoffField          = new JTextField(Float.toString(lowCutoff));
                midCutoffField          = new JTextField(Float.toString(midCutoff));
                highPassField           = new JTextField(Float.toString(highPass));
                highCutoffField         = new JTextField(Float.toString(highCutoff));

                taperLengthField.addActionListener(this);
                lowCutoffField.addActionListener(this);
                midCutoffField.addActionListener(this);
                highPassField.addActionListener(this);
                highCutoffField.addActionListener(this);

                int row = 0;
                layout.addSimple(row++,new JLabel(STRINGS[5]),taperLengthField);
                layout.addSimple(row++,new JLabel(STRINGS[20]),lowCutoffField);
                layout.addSimple(row++,new JLabel(STRINGS[13]),midCutoffField);
                layout.addSimple(row++,new JLabel(STRINGS[14]),highPassField);
                layout.addSimple(row++,new JLabel(STRINGS[19]),highCutoffField);

                editorPanel.addStretch(10);
            }

            return editorPanel;

        } catch (Exception err) {
            ExceptionMonitor.add(err);
            throw  err;
        }
    }

    @Override
    protected void work(Ensemble currentEnsemble) throws Exception {

        String errorSummary = workerGate.status();

        try {

            ensemble = currentEnsemble;

            int     sampleLength    = parameters.int_get        ((STRINGS[8]),21);
            float   lowCutoff       = (float)parameters.double_get        ((STRINGS[11]),5.0);
            float   midCutoff       = (float)parameters.double_get        ((STRINGS[18]),10.0);
            float   highPass        = (float)parameters.double_get        ((STRINGS[7]),35.0);
            float   highCutoff      = (float)parameters.double_get        ((STRINGS[16]),45.0);

            FloatArrayWrapper data;

            secondaryFilter.setCorners(lowCutoff,midCutoff,highPass,highCutoff);

            primaryFilter.setLength(sampleLength);

            for (int f=0;f<currentEnsemble.traceCount();f++) {

                EnsembleTrace trace = currentEnsemble.trace(f);

                if (errorSummary!=null) break;
                if (!trace.hasData()) continue;

                data = trace.data();

                // create our sample array if its missing or invalid.
                if (sampleBuffer==null) sampleBuffer = new float[data.length()];
                if (sampleBuffer.length!=data.length()) sampleBuffer = new float[data.length()];

                // copy everything.
                data.copyToArray(sampleBuffer);

                primaryFilter.setSampleInterval(data.getSampleInterval());

                primaryFilter.apply(sampleBuffer,sampleBuffer.length);

                // write back to the data.
                data.insertArray(sampleBuffer,sampleBuffer.length);
            }

        } catch (Exception err) {
            ExceptionMonitor.add(err);
            success = false;
            errorMessage = err.getMessage();
        }
    }

    @Override
    public int outputCount() {                                      return 1; }

    @Override
    public boolean outputValid(int index) throws Exception {
        if (index==0)   return ensemble!=null;
        return false;
    }

    @Override
    public String outputName(int index) throws Exception {
        switch (index) {
            case 0: return STRINGS[6];
        }
        return STRINGS[21];
    }

    @Override
    public Ensemble output(int index) throws Exception {

        switch (index) {
            case 0: return ensemble;
        }
        return null;
    }
}

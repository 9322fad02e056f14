package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {

    protected Ensemble        ensemble = null;
    protected LinearLayoutWidget   editorPanel = null;
    protected FileChooserWidget    fileWidget;
    protected FileChooserWidget    nameWidget;
    protected JTextField     bufferSizeField;
    protected JTextField     intervalField;
    protected Segy_Exporter    exporter = null;
    private static final String[] STRINGS;

    // decodes the string table used by this worker.
    static {
        String[] decoded = new String[18];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        int key = 124;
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
            chunkLength = '+';
            position = -1;
            key = 120;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:  mask = 115; break;
                case 1:  mask = 25;  break;
                case 2:  mask = 10;  break;
                case 3:  mask = 101; break;
                case 4:  mask = 124; break;
                case 5:  mask = 5;   break;
                default: mask = 31;  break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

    public SegyExportWorker() {
        try {
            workerName = STRINGS[8];
            workerDescription = STRINGS[1];
            category = STRINGS[6];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object arg0, Object broadcastMessage) {

    }


    //{ EnsembleWorker_Base Overrides

    @Override
    public String uniqueID() {                                  return STRINGS[16]; }
    @Override
    public boolean hasEditorWidget() {                          return true; }
    @Override
    public void reloadEditorWidgetFromParams() {                            }

    @Override
    public JComponent editorWidget() throws Exception {
        try {

            if (editorPanel==null) {

                editorPanel = LinearLayoutWidget.vert(3, null);

                fileWidget = new FileChooserWidget(false, 3, STRINGS[7], this);
                nameWidget = new FileChooserWidget(false, 3, STRINGS[11], this);
                nameWidget.fileMode = false;

                editorPanel.addComponent(fileWidget,0);
                editorPanel.addComponent(nameWidget,0);

                GridLayoutWidget layout = new GridLayoutWidget(3, null);
                bufferSizeField = new JTextField();
                intervalField   = new JTextField();

                int row = 0;
                layout.addSimple(row++,new JLabel(STRINGS[17]), bufferSizeField);
                layout.addSimple(row++,new JLabel(STRINGS[14]), intervalField);

                editorPanel.addComponent(layout, 0);

                editorPanel.addStretch(10);

                String  file    = parameters.string_get(STRINGS[5],"");
                String  client  = parameters.string_get(STRINGS[9],"");
                int     bufferSize = parameters.int_get(STRINGS[0],500);
                double  traceInterval = parameters.double_get(STRINGS[4],4.0);

                // clamp the interval to 0.25..10, as saving does.
                traceInterval = Math.max(traceInterval,0.25);
                traceInterval = Math.min(traceInterval,10.0);

                intervalField.setText(Double.toString(traceInterval));

                fileWidget.setPath(file);
                nameWidget.setPath(client);
                bufferSizeField.setText(Integer.toString(bufferSize));
            }
            return editorPanel;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (editorPanel==null) return;
            parameters.string_put(STRINGS[15],fileWidget.getPath());
            parameters.string_put(STRINGS[12],nameWidget.getPath());

            // keep within reason.
            int bufferSize = Tools_Widget.extractInteger( bufferSizeField, 100, 0,2000);
            parameters.int_put(STRINGS[10],bufferSize);

            // keep within reason.
            double increment = Tools_Widget.extractDouble(intervalField,4.0,0.25,10.0);
            parameters.double_put(STRINGS[2],increment);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    protected void work(Ensemble currentEnsemble) throws Exception {

        workerGate.status();

        try {

            ensemble = currentEnsemble;

            // processing only.
            if (sequence.type!=EnsembleWorker_Sequence.SequenceType.Processing) return;

            // create the exporter on the first ensemble.
            if (exporter==null) {

                getParametersFromWidget();

                exporter = new Segy_Exporter();

                String openName  = parameters.string_get(STRINGS[5],"");
                exporter.dictionary = new Segy_Dictionary();
                exporter.dictionary.setOpenFileName(openName);
                exporter.fileName = openName;
                exporter.description = parameters.string_get(STRINGS[9],"");
                exporter.blockSize = parameters.int_get(STRINGS[0],500);
                exporter.sampleInterval = (float)parameters.double_get(STRINGS[4],4.0);

                exporter.prepareFile();
            }

            exporter.appendEnsemble(currentEnsemble);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            success = false;
            errorMessage = e.getMessage();
        }

        if (RefractionSession.active()==null) workerGate.signal(new int[1]);
    }

    // the end of the run: the file is complete
    @Override
    public void finishWork() {
        if (exporter != null) exporter.close();
        exporter = null;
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
            case 0: return STRINGS[13];
        }
        return STRINGS[3];
    }

    @Override
    public Ensemble output(int index) throws Exception {

        switch (index) {
            case 0: return ensemble;
        }
        return null;
    }



}

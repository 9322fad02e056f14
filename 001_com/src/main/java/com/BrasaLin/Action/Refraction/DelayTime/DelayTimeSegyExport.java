/*
 * Writes a SEG-Y file of layered velocity traces, one trace per grid node, built from a time grid,
 * two elevation grids and two velocity grids loaded for the current refraction session. execute
 * first loads all five grids at the inline and crossline spacing fields, then scans them to size
 * the trace. It registers header byte positions with the exporter before preparing the file. Each
 * inline becomes one ensemble whose traces are filled top-down by comparing a falling sample time
 * with the two elevation values, and the ensembles are appended in inline order before the file is
 * closed.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.PlotData;
import com.BrasaLin.Refraction.ModelNameChecker;
import com.BrasaLin.Refraction.RefractionSession;

public class DelayTimeSegyExport extends ActionBase {

    public DelayTimeSegyExport() {
        askQuestions = true;
        grouping = STRINGS[1];
        usesHelpOverride = false;

        flags = 512;
    }

    /** the SEG-Y file written; null: the project's own */
    public String outputPath = null;

    /**
     * Grid node spacings passed to every loadGrid call in execute, so all five grids are requested
     * with the same spacings.
     */
    protected double crosslineSpacing = 100;
    protected double inlineSpacing = 100;
    protected int sampleCount = 100;
    /**
     * Time step between samples; it divides the time span to give sampleCount and divides maxDelay
     * to give ensembleCount.
     */
    protected float sampleInterval = 10.0f;
    /**
     * Value written to samples whose time is at or above the first elevation value.
     */
    protected double replacementTime = 10000;
    /**
     * Running extremes seeded so that the first grid value replaces them; they are not reset in
     * execute, so a repeated run on one instance keeps the earlier extremes.
     */
    protected double minTime = Double.MAX_VALUE;
    protected double maxTime = -Double.MAX_VALUE;
    protected double maxDelay = 200;
    protected boolean valid = true;
    protected int ensembleCount = 1;

    /**
     * Per-trace work arrays, sized to sampleCount in execute and refilled for every grid node.
     */
    protected float[] traceBuffer;
    protected float[] ensembleBuffer;
    protected PlotData timeGrid;
    protected float[][] timeValues;
    protected PlotData elevationGrid0;
    protected float[][] elevationValues0;
    protected PlotData elevationGrid1;
    protected float[][] elevationValues1;
    protected PlotData velocityGrid0;
    protected float[][] velocityValues0;
    protected PlotData velocityGrid1;
    protected float[][] velocityValues1;

    private static final String[] STRINGS;

    // decode the text table used by this action
    static {
        // Twenty-one slots; once the chunks run out, the remaining slots are filled with empty
        // strings, so no entry is null.
        String[] strings = new String[21];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\r';
        int position = -1;
        int key = 34;
        boolean lastPart = false;
        while (true) {
            position++;
            // Stops when the next chunk would run past the text, filling any slots not yet
            // produced.
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 34;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                // Each character is XORed with the part's key combined with a mask that repeats
                // every seven positions.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                // The character just after a chunk gives the length of the next chunk.
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // After the first text is used up, decoding restarts once on a second text with its
            // own chunk length and key.
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\b';
            position = -1;
            key = 86;
            lastPart = true;
        }
        STRINGS = strings;
    }

    @Override
    protected void prepare() {

    }

    @Override
    public boolean execute(IProgressMonitor pm) {

        try {


            RefractionSession session = RefractionSession.instance();
            RefractionSession.refresh();

            // Later loops index every grid with the dimensions of elevationGrid1, so each loaded
            // grid must have at least that many inlines and crosslines.
            timeGrid = ModelNameChecker.loadGrid(inlineSpacing, crosslineSpacing, STRINGS[2], false);
            timeValues = timeGrid.values();

            elevationGrid0 = ModelNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameElev(0), false);
            elevationValues0 = elevationGrid0.values();
            elevationGrid1 = ModelNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameElev(1), false);
            elevationValues1 = elevationGrid1.values();

            velocityGrid0 = ModelNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameVel(0), false);
            velocityValues0 = velocityGrid0.values();
            velocityGrid1 = ModelNameChecker.loadGrid(inlineSpacing, crosslineSpacing, Pecos.getColNameVel(1), false);
            velocityValues1 = velocityGrid1.values();

            for (int inlineIndex = 0; inlineIndex < elevationGrid1.numInline(); inlineIndex++) {

                for (int crosslineIndex = 0; crosslineIndex < elevationGrid1.numCrossline(); crosslineIndex++) {

                    // The span runs from the smallest value of the second elevation grid to the
                    // largest value of the time grid.
                    float minElev = elevationValues1[inlineIndex][crosslineIndex];
                    float maxElev = timeValues[inlineIndex][crosslineIndex];

                    minTime = Math.min(minTime, minElev);
                    maxTime = Math.max(maxTime, maxElev);
                }
            }

            // Adds five samples of margin; for example, a span from 20 to 520 at interval 10 gives
            // 50 + 5 = 55 samples.
            sampleCount = (int) ((maxTime - minTime) / sampleInterval) + 5;

            // With the defaults, 200 / 10 gives 20; a maxDelay below sampleInterval would give 0,
            // so the count is raised to 1.
            ensembleCount = (int) (maxDelay / sampleInterval);
            ensembleCount = Math.max(1, ensembleCount);

            if (maxDelay < 1.0)
                valid = false;

            traceBuffer = new float[sampleCount];
            ensembleBuffer = new float[sampleCount];

            Segy_Exporter exporter = new Segy_Exporter();
            // Falls back to the project path plus a fixed suffix when no output path was set.
            exporter.fileName = outputPath != null ? outputPath : session.projectPath() + STRINGS[13];
            exporter.sampleInterval = sampleInterval;
            exporter.sampleCount = sampleCount;

            exporter.dictionary = new Segy_Dictionary();
            // Header fields go to byte positions 200 through 228, spaced four apart, and all of
            // them are registered before prepareFile starts the file.
            exporter.dictionary.addEntry(STRINGS[4], STRINGS[14], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[7], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[16], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[9], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[12], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[17], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[8], DataType.Int, DataType.Int, 220, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(STRINGS[3], STRINGS[0], DataType.Int, DataType.Int, 224, Segy_Dictionary.Modification.None, 1);

            exporter.prepareFile();

            for (int inlineIndex = 0; inlineIndex < elevationGrid1.numInline(); inlineIndex++) {

                // A fresh ensemble per inline, with its own header dictionary, collects one trace
                // per crossline node.
                Ensemble e = new Ensemble();
                int xHeader = e.dictionary().addEntry(STRINGS[3], STRINGS[18], DataType.Int);
                int yHeader = e.dictionary().addEntry(STRINGS[3], STRINGS[19], DataType.Int);
                int ilHeader = e.dictionary().addEntry(STRINGS[3], STRINGS[15], DataType.Int);
                int xlHeader = e.dictionary().addEntry(STRINGS[3], STRINGS[11], DataType.Int);
                int elev0Header = e.dictionary().addEntry(STRINGS[3], STRINGS[10], DataType.Int);
                int elev1Header = e.dictionary().addEntry(STRINGS[3], STRINGS[6], DataType.Int);
                int vel0Header = e.dictionary().addEntry(STRINGS[3], STRINGS[20], DataType.Int);
                int timeHeader = e.dictionary().addEntry(STRINGS[3], STRINGS[5], DataType.Int);

                for (int crosslineIndex = 0; crosslineIndex < elevationGrid1.numCrossline(); crosslineIndex++) {

                    double x = elevationGrid1.xAt(inlineIndex, crosslineIndex);
                    double y = elevationGrid1.yAt(inlineIndex, crosslineIndex);

                    double elev1 = (double) elevationValues1[inlineIndex][crosslineIndex];
                    double vel0 = (double) velocityValues0[inlineIndex][crosslineIndex];
                    double vel1 = (double) velocityValues1[inlineIndex][crosslineIndex];
                    double elev0 = (double) elevationValues0[inlineIndex][crosslineIndex];
                    double time = (double) timeValues[inlineIndex][crosslineIndex];

                    for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++) {

                        // Sample time falls from the node's time value by one interval per sample.
                        double sampleTime = time -
                                sampleIndex * sampleInterval;

                        // Example with time 500, interval 10, elev0 300 and elev1 100: samples 0
                        // to 20 (times 500 down to 300) get replacementTime, samples 21 to 40 get
                        // vel0, and from sample 41 (time 90) vel1 replaces it.
                        if (sampleTime>= elev0)
                            traceBuffer[sampleIndex] = (float)replacementTime;
                        else
                            traceBuffer[sampleIndex] = (float)vel0;

                        // This test runs after the first, so below the second elevation vel1
                        // overrides both earlier values.
                        if (sampleTime <elev1)
                            traceBuffer[sampleIndex] = (float)vel1;
                    }

                    // traceBuffer is copied into ensembleBuffer, and that copy is what is handed
                    // to the trace data.
                    for (int sampleIndex = 0; sampleIndex < sampleCount; sampleIndex++)
                        ensembleBuffer[sampleIndex] = traceBuffer[sampleIndex];

                    EnsembleTrace trace = e.addTrace();
                    trace.header().putDouble(elev0Header, elev0);
                    trace.header().putDouble(elev1Header, elev1);
                    trace.header().putDouble(vel0Header, vel0);

                    // Grid indices, not survey numbers, go into the inline and crossline headers.
                    trace.header().putInt(ilHeader, inlineIndex);
                    trace.header().putInt(xlHeader, crosslineIndex);
                    trace.header().putDouble(xHeader, x);
                    trace.header().putDouble(yHeader, y);
                    trace.header().putDouble(timeHeader, time);

                    trace.data().insertArray(ensembleBuffer, sampleCount);
                }

                // Ensembles are appended in inline order; close finishes the file once all inlines
                // are written.
                exporter.appendEnsemble(e, false);
            }
            exporter.close();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

}

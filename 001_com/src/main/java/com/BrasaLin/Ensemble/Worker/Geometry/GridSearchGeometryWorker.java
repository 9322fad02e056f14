/*
 * Finds the ensemble position that scores best under a distance-weighted sum, and records how far
 * and in which direction that position lies from the recorded one. work picks the coordinate
 * headers to move and the reference headers to measure against, depending on whether the ensemble
 * is a receiver or a shot gather. It then runs six passes of a shrinking square grid search
 * centred on the first trace's position. For each candidate, interpolateValue writes the point
 * into every trace, recomputes azimuth and offset, runs the session processor and sums a header
 * value weighted by distance. At the end the original coordinates are restored, and the shift and
 * best point are stored on the ensemble. The header indices and distanceScale set by work are
 * instance fields read by interpolateValue. The static sharedBuffers array, which
 * GeometryEntryWorker may replace, ends both methods early when it is null.
 */
package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

/**
 * Grid search for the ensemble position that maximizes the distance-weighted header sum.
 */
public class GridSearchGeometryWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{

    /**
     * Exceptions while setting the names are logged and swallowed, so the worker is still built
     * with the base class defaults.
     */
    public GridSearchGeometryWorker() {
        try {
            workerName = strings[16];
            workerDescription = strings[10];
            category = strings[21];
            enabled = true;
        } catch (Exception ex12) {
            ExceptionMonitor.add(ex12);
        }
    }

    @Override
    public String uniqueID() {

        return strings[14];
    }

    public void handleParameterWidgetChanged(Object widget) {

    }

    public void reloadEditorWidgetFromParams() {

    }

    @Override
    public void getParametersFromWidget() {

    }

    @Override
    public boolean hasEditorWidget() {

        return false;
    }

    /**
     * There is no editor widget, so this always logs an exception and rethrows it to the caller.
     */
    @Override
    public JComponent editorWidget() throws Exception {

        try {
            throw new Exception(strings[22]);
        } catch (Exception ex49) {
            ExceptionMonitor.add(ex49);
            throw ex49;
        }
    }

    /**
     * Returns the flag that work leaves; work records its failures in success and errorMessage
     * instead of throwing.
     */
    public boolean process(Ensemble input) {

        try {
            work(input);
            return success;
        } catch (Exception ex) {
            return false;
        }
    }


    // ..................... Member Methods ..................... //
    @Override
    protected void work(Ensemble ensemble) throws Exception {
        // K is read once here and gates the loops below; if the array is null, the search stops
        // early and success stays false.
        RefractionSession[] K = getSharedBuffers();

        try {
           // Both flags are cleared first, so every early return leaves the ensemble marked as not
           // corrected.
           success = false;
            ensemble.geometryCorrected = false;
            // Need to set input and output ensembles
            this.ensemble = ensemble;

            // An empty ensemble has no first trace to take the search origin from.
            if (this.ensemble.traceCount() < 1)
            {
              success = false;
                errorMessage = GridSearchGeometryWorker.strings[3];
                return;
            }

            boolean OK = Tools_Ensemble.computeAzimuthAndOffset(this.ensemble);
            if (!OK)
            {
                // if the process isn't OK, record the failure

              success = false;
                errorMessage = GridSearchGeometryWorker.strings[4];
                return;
            }

            float windowTime = 200;

            // make sure that Energy is computed and stored with the ensemble
            Tools_Ensemble.computeEnergy(this.ensemble, GridSearchGeometryWorker.strings[2], windowTime);

            // are we shot or receiver ensemble??
            int isShot = Tools_Ensemble.isShotEnsemble(this.ensemble);
            int isReceiver = Tools_Ensemble.isReceiverEnsemble(this.ensemble);

            // ASSUME OFFSETS ARE COMPUTED

            boolean indicesFound = false;
            // Receiver gathers move one pair of coordinate headers and measure distance to another
            // pair; shot gathers use a different pairing in the branch below.
            if (isReceiver >= 0)
            {
                xHeaderIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[5], GridSearchGeometryWorker.strings[27]);
                yHeaderIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[7], GridSearchGeometryWorker.strings[17]);

                offsetXIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[23], GridSearchGeometryWorker.strings[24]);
                offsetYIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[20], GridSearchGeometryWorker.strings[0]);

                // The receiver setup counts as found only while the shared buffer array exists;
                // otherwise the shot branch is tried.
                if (K == null)
                {
                    RefractionSession.log("");
                }
                else
                {
                    indicesFound = true;
                }
            }

            if (!indicesFound)
            {
                if (isShot >= 0)
                {
                    offsetXIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[7], GridSearchGeometryWorker.strings[24]);
                    offsetYIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[7], GridSearchGeometryWorker.strings[0]);

                    xHeaderIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[20], GridSearchGeometryWorker.strings[24]);
                    yHeaderIndex = this.ensemble.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[20], GridSearchGeometryWorker.strings[0]);
                }

                // An ensemble that is neither a receiver nor a shot gather, or missing shared
                // buffers, ends the run with an error message.
                if (isShot < 0 || K == null)
                {
                    // problem, inconsistent offset ensemble
                    // error and return
                    success = false;
                    errorMessage = GridSearchGeometryWorker.strings[28];
                    return;
                }
            }

            // .................................. //
            // save the input coordinates
            originX = this.ensemble.trace(0).header().getDouble(xHeaderIndex);
            originY = this.ensemble.trace(0).header().getDouble(yHeaderIndex);

            // The first trace's coordinates are the search origin. Every trace is overwritten with
            // one candidate point and later restored to this origin, so all traces are treated as
            // sharing one position.
            double testX = originX;
            double testY = originY;

            // evaluate the original position
            double M = interpolateValue(this.ensemble, testX, testY);

            // The origin's score is the baseline; a grid point must score strictly higher to
            // replace it.
            bestX = testX;
            bestY = testY;
            initialValue = M;
            bestValue = initialValue;
            System.out.println(GridSearchGeometryWorker.strings[9] + Double.toString(bestValue));

            double maxRadius = 5000;

            // initialize the grid spacing and distance scale

            RefractionSession session = RefractionSession.getInstance();
            if (session.units_feet())
            {
                maxRadius = 6000;
                distanceScale = 200;
                gridSpacing = 400;

                if (K == null)
                {
                    maxRadius = 2000;
                    distanceScale = 10;
                    gridSpacing = 100;
                }
            }
            else
            {
                maxRadius = 2000;
                distanceScale = 10;
                gridSpacing = 100;
            }

            // Example: metric units give 2000/100 = 20, so i and j run from -20 to 20, which is
            // 1681 evaluations per pass; in feet 6000/400 gives 15. maxI stays fixed while the
            // spacing shrinks, so the searched radius narrows with each pass.
            int maxI = (int) (0.5 + maxRadius / gridSpacing);

            double nextX = bestX;
            double nextY = bestY;

            // repeat the process with a reducing grid spacing
            int N = 6;
            for (int k = 0; k < N; k++)
            {
                if (K == null)
                {
                    return;
                }

                for (int i = -maxI; i <= maxI; i++)
                {
                    for (int j = -maxI; j <= maxI; j++)
                    {
                        // Candidates are centred on the best point from the previous pass rather
                        // than on nextX and nextY, so a new best found mid-pass does not move the
                        // grid.
                        testX = bestX + i*gridSpacing;
                        testY = bestY + j*gridSpacing;

                        M = interpolateValue(this.ensemble, testX, testY);
                        // With a strict comparison, the first of several equal scores in scan
                        // order (i outer, j inner) wins.
                        if (M > bestValue)
                        {
                            bestValue = M;
                            nextX = testX;
                            nextY = testY;
                        }

                        if (K == null)
                        {
                            break;
                        }
                    }

                    if (K == null)
                    {
                        break;
                    }
                }

                String N2 = String.format(GridSearchGeometryWorker.strings[25], k, (float) gridSpacing, (float) bestValue);

                System.out.println(N2);

                // The next pass is centred on the best point found so far.
                bestX = nextX;
                bestY = nextY;

                // In metric units the spacing goes 100, 60, 36, 21.6, 12.96 and 7.776 over the six
                // passes.
                gridSpacing = 0.6*gridSpacing;

                if (K == null)
                {
                    break;
                }
            }

            // shift from the original position to the best grid point
            double deltaX = bestX - originX;
            double deltaY = bestY - originY;
            // The small term under the root keeps A positive, about 0.001, when no shift was
            // found. atan2 gives the direction in radians from the +x axis, in the range (-pi,
            // pi].
            double A = Math.sqrt(deltaX*deltaX + deltaY*deltaY + 0.000001);
            double angleRadians = Math.atan2(deltaY, deltaX);

            String N3 = String.format(strings[18], (float) A);
            System.err.println(N3);


            // restore the original coordinates
            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                // interpolateValue left every trace at the last tested grid point, so each trace
                // is reset to the origin.
                EnsembleTrace trace = ensemble.trace(i);
                try
                {
                    trace.header().putDouble(xHeaderIndex, originX);
                    trace.header().putDouble(yHeaderIndex, originY);
                }
                catch (Exception ex52)
                {
                    throw repack(ex52);
                }
                if (K == null)
                {
                    return;
                }
            }

            // Replaces the azimuth and offset computed for the last grid point with values for the
            // restored origin.
            OK = Tools_Ensemble.computeAzimuthAndOffset(ensemble);

            // set the output variables
            ensemble.geometryCorrected = true;

            // The correction is stored only on these ensemble fields; the trace headers keep the
            // original position.
            ensemble.correctionAzimuth = angleRadians;
            ensemble.correctionDistance = A;
            ensemble.correctedX = bestX;
            ensemble.correctedY = bestY;

            // we made it, the geometry is corrected
          success = true;
        } catch (Exception ex7) {
            // Exceptions are logged and their message kept, with success false and
            // geometryCorrected left false.
            ExceptionMonitor.add(ex7);

          success = false;

            errorMessage = ex7.getMessage();
        }
    }

    // move every trace to (x, y) and return the distance-weighted sum of the added header
    protected double interpolateValue(Ensemble e, double x, double y)
    {
        // B accumulates the weighted sum over the traces that are not excluded; it is the score
        // returned to work.
        double B = 0;
        RefractionSession[] K = getSharedBuffers();

        try
        {
            // modify the trace locations
            boolean moved = true;
            // Every trace is moved to the candidate point before offsets are recomputed and the
            // processor runs on the ensemble.
            for (int i = 0; i < e.traceCount(); i++)
            {
                EnsembleTrace trace = e.trace(i);
                try
                {
                    trace.header().putDouble(xHeaderIndex, x);
                    trace.header().putDouble(yHeaderIndex, y);
                }
                catch (Exception ex64)
                {
                    throw repack(ex64);
                }

                if (K == null)
                {
                    moved = false;
                    break;
                }
            }

            // moved is false only when the shared buffers are missing; processing is then skipped,
            // but scoring still runs on the headers as they stand.
            if (moved)
            {
                // compute offset
                boolean OK = Tools_Ensemble.computeAzimuthAndOffset(e);

                RefractionSession.getInstance().processor().process(e, headerName, false);
            }

            // addEntry runs on every evaluation, and cr is the Double entry whose value is
            // weighted into the score.
            int cr = e.dictionary().addEntry(GridSearchGeometryWorker.strings[12], GridSearchGeometryWorker.strings[8], DataType.Double);
            int h = e.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[26], headerName);
            int hr = e.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[26], GridSearchGeometryWorker.strings[6]);

            // A trace is skipped when any of its own flags is set or when either of these header
            // flags is true.
            int e1i = e.dictionary().getEntryIndex(strings[20], GridSearchGeometryWorker.strings[15]);
            int e2i = e.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[7], GridSearchGeometryWorker.strings[13]);

            int amplitudeIndex = -9999;
            if (e.dictionary().containsEntry(GridSearchGeometryWorker.strings[26], GridSearchGeometryWorker.strings[13])) amplitudeIndex = e.dictionary().getEntryIndex(GridSearchGeometryWorker.strings[26], GridSearchGeometryWorker.strings[13]);

            for (int i = 0; i < e.traceCount(); i++)
            {
                EnsembleTrace trace = e.trace(i);
                boolean exclude = false;
                try
                {
                    if (trace.excluded || trace.ignored || trace.rejected || trace.header().getBool(e1i) || trace.header().getBool(e2i))
                    {
                        exclude = true;
                    }
                }
                catch (Exception ex65)
                {
                    throw repack(ex65);
                }
                if (!exclude)
                {
                    double dx = x - trace.header().getDouble(offsetXIndex);
                    double dy = y - trace.header().getDouble(offsetYIndex);

                    // Distance from the candidate point to the trace's reference coordinates; the
                    // 0.0001 term keeps it above zero.
                    double A = Math.sqrt(0.0001 + dx*dx + dy*dy);

                    // With distanceScale 10, a trace at distance 0 weighs about 1, one at 10
                    // weighs 0.5 and one at 90 weighs 0.1, so nearby traces dominate.
                    double M = (distanceScale /(distanceScale + A));

                    double V = trace.header().getDouble(cr);
                    B += V*M;
                }
                if (K == null)
                {
                    break;
                }
            }
        } catch (Exception ex) {
            // A failed evaluation scores 0, which beats the current best only when that best is
            // negative.
            ExceptionMonitor.add(ex);
            return 0;
        }

        return B;
    }

    public int outputCount() { return 1; }

    /**
     * Only index 0 exists, and it is valid once work has stored an ensemble.
     */
    public boolean outputValid(int outputIndex) throws Exception {
        try
        {
            if (outputIndex != 0) return false;
            // output 0 is the output from processEnsemble above, so we tell that it is valid
            return (ensemble != null); // returns true if ensemble non-null, false if null
        }
        catch (Exception ex13)
        {
            throw repack(repack(ex13));
        }
    }

    /**
     * Index 0 has its own name; every other index gets one shared fallback name.
     */
    public String outputName(int outputIndex) throws Exception {
        try
        {
            if (outputIndex == 0) return GridSearchGeometryWorker.strings[11];
        }
        catch (Exception ex26)
        {
            throw repack(ex26);
        }
        return GridSearchGeometryWorker.strings[19];
    }

    /**
     * Returns the same Ensemble that work received and annotated, not a copy.
     */
    @Override
    public Ensemble output(int index) throws Exception {
        try {
            if (index == 0) return ensemble;
            return null;
        } catch (Exception ex) {
            throw repack(ex);
        }
    }

    /**
     * Returns its argument unchanged, so callers rethrow the original exception.
     */
    private static Exception repack(Exception ex) {
        return ex;
    }


    // ....................................... Instance Variables ....................................... //


    // Instance Variables
    protected Ensemble ensemble = null; // need to hold output Ensemble

    /**
     * Set by work from the ensemble dictionary and read by interpolateValue, so work must run
     * first.
     */
    protected int    xHeaderIndex;
    protected int    yHeaderIndex;

    protected int    offsetXIndex;
    protected int    offsetYIndex;


    /**
     * The first trace's original position, written back to every trace after the search.
     */
    protected double originX;
    protected double originY;

    /**
     * The current grid centre and its score; after the search they hold the chosen point.
     */
    protected double bestX;
    protected double bestY;
    protected double bestValue;
    protected double initialValue;

    /**
     * These defaults are overwritten by work before any search uses them.
     */
    protected double distanceScale = 100;
    protected double gridSpacing = 1000;

    /**
     * Passed to the session processor on each evaluation and used to look up the header index h.
     */
    protected String headerName = strings[1];

    // algorithm parameters
    protected float maxShiftMS = 30;
    protected double minOffsetForShot = 0;
    protected double maxOffsetForShot = 3000;

    /**
     * Static and shared by every instance and by GeometryEntryWorker; the static block below runs
     * after this initializer and replaces it with a five-slot array.
     */
    private static RefractionSession[] sharedBuffers = new RefractionSession[4];

    /**
     * Passing null makes work and interpolateValue stop early.
     */
    public static void setSharedBuffers(RefractionSession[] buffers)
    { sharedBuffers = buffers; }

    public static RefractionSession[] getSharedBuffers() { return sharedBuffers; }



    /**
     * Twenty-nine entries holding the names, header keys, format strings and messages; assigned
     * once by the static block below.
     */
    private static final String[] strings;
    static { String[] decoded = new String[29]; int out = 0;
        // Works like the entry worker's table: segment lengths come from the character after each
        // segment, characters are XORed with a seven-step cycle of key values, and any slots left
        // unfilled become empty strings.
        String blob = "";
        RefractionSession[] buffers = new RefractionSession[5]; int dataLen = blob.length(); char ch = 8; int start = -1;
        // The shared buffers are installed before the table is filled, so they exist from class
        // load onward.
        setSharedBuffers(buffers);
        int keyIdx = 101; int mode = -1;
        decode:
        for(;;) {
            start++;
            if (start + ch > blob.length()) { java.util.Arrays.fill(decoded, out, decoded.length, ""); strings = decoded; break; }
            String seg = blob.substring(start, start + ch);
            char[] buf = seg.toCharArray();
            for (int i = 0; i < buf.length; i++) {
                int j; switch (i % 7) {
                    case 0: j = 27; break;
                    case 1: j = 42; break;
                    case 2: j = 75; break;
                    case 3: j = 1; break;
                    case 4: j = 32; break;
                    case 5: j = 113; break;
                    default: j = 77; break;
                }
                buf[i] = (char)(buf[i] ^ (keyIdx ^ j));
            }
            String ctx = new String(buf).intern();
            decoded[out++] = ctx; start += ch;
            // When the first block ends, decoding switches to a second block with its own length
            // and key; mode 0 marks that block, so reaching its end completes the table.
            if (start < dataLen) {
                ch = blob.charAt(start);
            } else if (mode == 0) {
                strings = decoded;
                break decode;
            } else {
                // continue with the second block
                blob = ""; dataLen = blob.length(); ch = 7; start = -1; keyIdx = 102; mode = 0;
            }
        }
    }



}

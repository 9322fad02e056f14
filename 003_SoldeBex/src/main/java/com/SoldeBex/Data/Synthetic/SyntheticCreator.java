/*
 * Builds a synthetic seismic survey: a grid of shots and receivers in two in-memory tables,
 * per-shot trace ensembles with header values and optional synthetic waveforms, and a binary
 * stream of first-arrival picks. Call createGeometry first, because it fills the tables, the ID
 * maps and the grid fields that findReceivers and every later method read. Call setVelocityModel
 * before any travel time is computed. Then call createEnsemble once per shot, or createBinaryPicks
 * once for all shots. Every method reads the static flag once on entry; while it is false the
 * loops run in full, and while it is true most loops stop after their first pass.
 */
package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class SyntheticCreator {
    /**
     * Filled by createGeometry with one row per shot and one row per receiver. Later methods find
     * their columns by name, so those names must match the ones appended there.
     */
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;

    /**
     * ID-to-row maps built from the two tables at the end of createGeometry; for example
     * shotMap.get(1000) gives the row of the first shot. They stay null until createGeometry has
     * finished its loops.
     */
    protected HashMap_Integer shotMap;
    protected HashMap_Integer receiverMap;

    /**
     * Counts read from parameters; findReceivers may lower receiversPerShot to numReceivers, and
     * that lower value persists for every later call.
     */
    protected int numShots;
    protected int numReceivers;
    protected int receiversPerShot;
    /**
     * Product of numShots and receiversPerShot; with the defaults this is 1000 * 500 = 500,000.
     */
    protected long totalTraces;

    // Grid configuration
    protected double shotDx;
    /**
     * Spacings in metres. The shot grid steps by shotDy along X between rows and by shotDx along Y
     * between columns, while the receiver grid steps by receiverDx along X and receiverDy along Y.
     */
    protected double shotDy;
    protected double receiverDx;
    protected double receiverDy;
    protected int shotsPerRow;
    protected int receiversPerRow;
    protected int shotRows;
    protected int receiverRows;
    protected double shotOriginX;
    protected double shotOriginY;
    protected double receiverOriginX;
    protected double receiverOriginY;
    /**
     * Centre point of the layout; createGeometry enlarges a margin when half the widest extent
     * reaches it, so both grids stay on the positive side.
     */
    protected double marginX;
    protected double marginY;
    protected double shotExtentX;
    protected double shotExtentY;
    protected double receiverExtentX;
    protected double receiverExtentY;
    /**
     * Size of the receiver search box, recomputed on each findReceivers call from receiversPerShot
     * and the receiver spacing ratio.
     */
    protected int searchCountX;
    protected int searchCountY;
    /**
     * Also sets the trace length: createEnsemble uses maxOffset / 4 ms samples, so 3000 gives 750
     * samples.
     */
    protected double maxOffset;

    // Velocity model
    protected double layerThickness1;
    /**
     * Thicknesses in metres and velocities in m/s for three layers over a half-space. Each
     * refraction formula takes sqrt(vDeep^2 - vShallow^2), so every deeper velocity must be at
     * least the ones above it, or the times become NaN.
     */
    protected double layerThickness2;
    protected double layerThickness3;
    protected double velocity1;
    protected double velocity2;
    protected double velocity3;
    protected double velocity4;

    // Default parameter values
    public static final int DEFAULT_NUM_SHOTS = 1000;
    /**
     * createGeometry passes literal defaults equal to these values rather than the constants
     * themselves, so changing a constant does not change the default that is used.
     */
    public static final int DEFAULT_NUM_RECEIVERS = 2000;
    public static final int DEFAULT_RECEIVERS_PER_SHOT = 500;
    public static final double DEFAULT_SHOT_DX = 100.0;
    public static final double DEFAULT_SHOT_DY = 800.0;
    public static final double DEFAULT_RECEIVER_DX = 100.0;
    public static final double DEFAULT_RECEIVER_DY = 800.0;
    public static final double DEFAULT_SEARCH_EXTENT = 2000.0;
    public static final double DEFAULT_MARGIN_X = 100000.0;
    public static final double DEFAULT_MARGIN_Y = 100000.0;

    // Default layer thicknesses
    public static final double DEFAULT_LAYER_THICKNESS_1 = 300.0;
    public static final double DEFAULT_LAYER_THICKNESS_2 = 300.0;
    public static final double DEFAULT_LAYER_THICKNESS_3 = 300.0;

    // Default velocities
    public static final double DEFAULT_VELOCITY_1 = 3000.0;
    public static final double DEFAULT_VELOCITY_2 = 5000.0;
    public static final double DEFAULT_VELOCITY_3 = 7000.0;
    public static final double DEFAULT_VELOCITY_4 = 9000.0;

    // Constructor
    public SyntheticCreator() {
        // The flag state is read before the tables are created; if ExceptionMonitor has recorded
        // no exceptions, the flag is then written back with the value it held on entry.
        boolean f = isFlagClear();

        shotTable = new Table_Memory();
        receiverTable = new Table_Memory();
        if (ExceptionMonitor.getCount() == 0) {
            setFlag(!f);
        }
    }

    /**
     * Appends one trace per receiver of the shot to the ensemble, fills the header values, and
     * then writes either a summed-wavelet waveform or a single zero sample, together with the
     * earliest arrival time. Any exception is passed to ExceptionMonitor instead of being thrown.
     */
    public void createEnsemble(Ensemble ensemble, int shotid, boolean bSyntheticSeis) {
        boolean flagSet = getFlag();
        try {
            // Each header field is registered in the ensemble dictionary, and the returned index
            // is used for every put on every trace of this call.
            int field_shotid = ensemble.dictionary().addEntry(strings[45], strings[9], DataType.Int);
            int field_shot_line = ensemble.dictionary().addEntry(strings[7], strings[50], DataType.Int);
            int field_shot_pt = ensemble.dictionary().addEntry(strings[7], strings[4], DataType.Int);
            int field_shot_x = ensemble.dictionary().addEntry(strings[7], strings[23], DataType.Double);
            int field_shot_y = ensemble.dictionary().addEntry(strings[7], strings[18], DataType.Double);
            int field_shot_elevation = ensemble.dictionary().addEntry(strings[7], strings[20], DataType.Double);
            int field_shot_type = ensemble.dictionary().addEntry(strings[7], strings[31], DataType.Int);
            int field_shot_inact = ensemble.dictionary().addEntry(strings[7], strings[12], DataType.Bool);

            int field_rcv_id = ensemble.dictionary().addEntry(strings[15], strings[39], DataType.Int);
            int field_rcv_line = ensemble.dictionary().addEntry(strings[14], strings[19], DataType.Int);
            int field_rcv_pt = ensemble.dictionary().addEntry(strings[14], strings[48], DataType.Int);
            int field_rcv_x = ensemble.dictionary().addEntry(strings[14], strings[23], DataType.Double);
            int field_rcv_y = ensemble.dictionary().addEntry(strings[14], strings[18], DataType.Double);
            int field_rcv_elevation = ensemble.dictionary().addEntry(strings[14], strings[5], DataType.Double);
            int field_rcv_inact = ensemble.dictionary().addEntry(strings[14], strings[3], DataType.Bool);

            int field_ensembletype = ensemble.dictionary().addEntry(strings[21], strings[22], DataType.Int);

            int field_midpointx = ensemble.dictionary().addEntry(strings[36], strings[42], DataType.Double);
            int field_midpointy = ensemble.dictionary().addEntry(strings[36], strings[10], DataType.Double);
            int field_ensemblex = ensemble.dictionary().addEntry(strings[36], strings[43], DataType.Int);
            int field_ensembley = ensemble.dictionary().addEntry(strings[36], strings[11], DataType.Int);
            int field_reftime = ensemble.dictionary().addEntry(strings[36], strings[44], DataType.Int);

            // Find all information on this shot
            int row_find = shotMap.get(shotid);
            // Column indexes are found by name in the tables built by createGeometry; the receiver
            // lookups below use the same names against receiverTable.
            int i_line = shotTable.column_indexOfColumn(strings[39]);
            int i_point = shotTable.column_indexOfColumn(strings[19]);
            int i_ss = shotTable.column_indexOfColumn(strings[48]);
            int i_x = shotTable.column_indexOfColumn(strings[23]);
            int i_y = shotTable.column_indexOfColumn(strings[18]);
            int i_type = shotTable.column_indexOfColumn(strings[24]);
            int i_inact = shotTable.column_indexOfColumn(strings[3]);

            int i_rcv_line = receiverTable.column_indexOfColumn(strings[39]);
            int i_rcv_pt = receiverTable.column_indexOfColumn(strings[19]);
            int i_rcv_ss = receiverTable.column_indexOfColumn(strings[48]);
            int i_rcv_x = receiverTable.column_indexOfColumn(strings[23]);
            int i_rcv_y = receiverTable.column_indexOfColumn(strings[18]);
            int i_rcv_inact = receiverTable.column_indexOfColumn(strings[3]);

            // These shot values are read once and copied into every trace of the ensemble.
            int shot_grpline = shotTable.getInt(row_find, i_line);
            int shot_grppoint = shotTable.getInt(row_find, i_point);
            int shot_subsurf = shotTable.getInt(row_find, i_ss);
            double s_x = shotTable.getDouble(row_find, i_x);
            double s_y = shotTable.getDouble(row_find, i_y);
            int stype = shotTable.getInt(row_find, i_type);
            boolean sinact = shotTable.getBool(row_find, i_inact);

            // Find all receivers of this shot
            int[] shotreceivers = findReceivers(shotid);
            receivers:
            {
                // The labelled block lets the flag case leave both the loop and the offset
                // computation below with a single break.
                for (int receiverid : shotreceivers) {
                    EnsembleTrace trace = ensemble.addTrace();
                    int receiverrow = receiverMap.get(receiverid);

                    // Find all information on this receiver
                    int rcv_grpline = receiverTable.getInt(receiverrow, i_rcv_line);
                    int rcv_grppoint = receiverTable.getInt(receiverrow, i_rcv_pt);
                    int rcv_grpid = receiverTable.getInt(receiverrow, i_rcv_ss);
                    double rcv_x = receiverTable.getDouble(receiverrow, i_rcv_x);
                    double rcv_y = receiverTable.getDouble(receiverrow, i_rcv_y);
                    boolean rcvinact = receiverTable.getBool(receiverrow, i_rcv_inact);

                    // Assign trace headers
                    trace.header().putInt(field_ensembletype, 1);

                    trace.header().putInt(field_shotid, shot_grpline);
                    trace.header().putInt(field_shot_line, shot_grppoint);
                    trace.header().putInt(field_shot_pt, shot_subsurf);
                    trace.header().putDouble(field_shot_x, s_x);
                    trace.header().putDouble(field_shot_y, s_y);
                    trace.header().putDouble(field_shot_elevation, 100.0);
                    trace.header().putInt(field_shot_type, stype);
                    trace.header().putBool(field_shot_inact, sinact);

                    trace.header().putInt(field_rcv_id, rcv_grpline);
                    trace.header().putInt(field_rcv_line, rcv_grppoint);
                    trace.header().putInt(field_rcv_pt, rcv_grpid);
                    trace.header().putDouble(field_rcv_x, rcv_x);
                    trace.header().putDouble(field_rcv_y, rcv_y);
                    trace.header().putDouble(field_rcv_elevation, 100.0);
                    trace.header().putBool(field_rcv_inact, rcvinact);

                    // Example: a shot at (95600, 95600) and a receiver at (93750, 94000) give a
                    // midpoint of (94675, 94800).
                    double midpointx = (s_x + rcv_x) / 2;
                    double midpointy = (s_y + rcv_y) / 2;

                    // Bins are 100 m wide and use truncation, so the example midpoint falls in
                    // bins 946 and 948.
                    int mbinx = (int) (midpointx / 100.0);
                    int mbiny = (int) (midpointy / 100.0);

                    try {
                        trace.header().putDouble(field_midpointx, midpointx);
                        trace.header().putDouble(field_midpointy, midpointy);
                        trace.header().putInt(field_ensemblex, mbinx);
                        trace.header().putInt(field_ensembley, mbiny);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }

                    // With the flag set only the first trace is built and offsets are not computed
                    if (flagSet) {
                        break receivers;
                    }
                }

                // Runs only after all traces are added. The offset read further down is fetched by
                // name, so on the flag path this call is skipped.
                Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            }

            //==============================================================
            // Calculate synthetic seismogram data
            //----------------------------------------------
            int field_offset = ensemble.dictionary().getEntryIndex(strings[36], strings[51]);
            if (bSyntheticSeis) {
                double trace_interval = 4.0; // milliseconds
                // The trace length is derived from maxOffset: 3000 / 4 + 0.5 gives 750.5, which
                // truncates to 750 samples covering 0 to 2996 ms.
                int ntimes = (int) (0.5 + (maxOffset / trace_interval));
                // A single buffer serves all traces, so it is cleared at the start of each one.
                float[] seismic = new float[ntimes];
                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace trace = ensemble.trace(t);
                    double loffset = trace.header().getDouble(field_offset);
                    //----------------------------------------------
                    // Calculate first layer timing.
                    //-----------------------------------------------

                    // Initialize
                    Arrays.fill(seismic, 0.0f);

                    // Direct arrival calculation 
                    // offset[m] / velocity[m/s] * (1000ms/s) = time[ms]
                    double xm = loffset;
                    // The direct wave travels at velocity1: with 1000 m and 3000 m/s this gives
                    // 333.3 ms.
                    double leadtime1 = 1000.0 * xm / velocity1;
                    // On the flag path the method returns here on the first trace, before any
                    // waveform or arrival time is written.
                    if (flagSet) {
                        return;
                    }

                    for (int i = 0; i < seismic.length; i++) {
                        double time = trace_interval * i;
                        double tdiff = leadtime1 - time;
                        // The distance from the arrival, converted to seconds; because the
                        // absolute value is used, the wavelet is symmetric about the lead time.
                        float dt = (float) (0.001 * java.lang.Math.abs(tdiff));
                        // damped cosine wavelet
                        float f_sample = (float) (java.lang.Math.cos(dt / 0.007f) * java.lang.Math.exp(0.0 - dt / 0.012f));
                        // The peak is 100 at the arrival time itself; 12 ms away it is 100 *
                        // cos(1.714) * exp(-1), about -5.3.
                        float f_amp = 100 * f_sample;
                        seismic[i] += f_amp;
                    }
                    //------------------------------------------------
                    // Second layer refraction timing
                    //------------------------------------------------
                    // Two-layer offset calc
                    double p2_offset = xm; // -- A layers offset, in m
                    // The intercept term through the first layer: 1000 * 300 * sqrt(5000^2 -
                    // 3000^2) / (5000 * 3000) = 80 ms.
                    double p2_interceptTimeLayer0 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    // The doubled intercept plus the offset at velocity2: for 1000 m, 160 + 200 =
                    // 360 ms.
                    double leadtime2 = 2.0 * p2_interceptTimeLayer0 + 1000.0 * p2_offset / velocity2;
                    for (int i = 0; i < seismic.length; i++) {
                        double time = trace_interval * i;
                        double tdiff = leadtime2 - time;
                        float dt = (float) (0.001 * java.lang.Math.abs(tdiff));
                        // damped cosine wavelet
                        float f_sample = (float) (java.lang.Math.cos(dt / 0.007f) * java.lang.Math.exp(0.0 - dt / 0.012f));
                        float f_amp = 100 * f_sample;
                        seismic[i] += f_amp;
                    }
                    //------------------------------------------------
                    // Third layer refraction timing
                    //------------------------------------------------
                    // Three-layer offset calc
                    double p3_offset = xm;
                    // Each layer above the refractor contributes thickness * sqrt(v3^2 - vi^2) /
                    // (v3 * vi); with the defaults this gives 90.35 + 41.99 = 132.34 ms, and 1000
                    // m then gives 264.68 + 142.86 = 407.5 ms.
                    double interceptTimeLayer2 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) + 1000.0 * layerThickness2 * java.lang.Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double leadtime3 = 2.0 * interceptTimeLayer2 + 1000.0 * p3_offset / velocity3;
                    for (int i = 0; i < seismic.length; i++) {
                        double time = trace_interval * i;
                        double tdiff = leadtime3 - time;
                        float dt = (float) (0.001 * java.lang.Math.abs(tdiff));
                        // damped cosine wavelet
                        float f_sample = (float) (java.lang.Math.cos(dt / 0.007f) * java.lang.Math.exp(0.0 - dt / 0.012f));
                        float f_amp = 100 * f_sample;
                        seismic[i] += f_amp;
                    }
                    //------------------------------------------------
                    // Fourth layer refraction timing
                    //------------------------------------------------
                    // Four-layer offset calc
                    double p4_offset = xm;
                    // The same sum over all three layers with velocity4: 94.28 + 49.89 + 26.94 =
                    // 171.11 ms, so 1000 m gives 342.2 + 111.1 = 453.3 ms.
                    double interceptTimeLayer3 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) + 1000.0 * layerThickness2 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000.0 * layerThickness3 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double leadtime4 = 2.0 * interceptTimeLayer3 + 1000.0 * p4_offset / velocity4;
                    for (int i = 0; i < seismic.length; i++) {
                        double time = trace_interval * i;
                        double tdiff = leadtime4 - time;
                        float dt = (float) (0.001 * java.lang.Math.abs(tdiff));
                        // damped cosine wavelet
                        float f_sample = (float) (java.lang.Math.cos(dt / 0.007f) * java.lang.Math.exp(0.0 - dt / 0.012f));
                        float f_amp = 100 * f_sample;
                        seismic[i] += f_amp;
                    }

                    // The earliest of the four arrivals becomes the reference time; the wavelets
                    // above are summed for all four regardless of which arrives first.
                    double time_arrival1 = java.lang.Math.min(leadtime1, leadtime2);
                    double time_arrival2 = java.lang.Math.min(leadtime3, leadtime4);
                    double time_arrival = java.lang.Math.min(time_arrival1, time_arrival2);
                    // The cast truncates toward zero, so 675.55 ms is stored as 675.
                    trace.header().putInt(field_reftime, (int) time_arrival);

                    //----------------------------------------------
                    // Copy final synthetic trace to ensemble
                    //----------------------------------------------
                    trace.data().insertArray(seismic, ntimes);
                    trace.data().setSampleInterval((float) trace_interval);
                    trace.data().setFirstSampleCoord(0f);
                }

            } else {
                // Without waveforms each trace still receives the reference time, computed with
                // the same four formulas as above, and a single zero sample.
                for (int t = 0; t < ensemble.traceCount(); t++) {
                    EnsembleTrace trace = ensemble.trace(t);
                    float seismic[] = new float[1];
                    //------------------------------------------------
                    // Calculate predicted travel times for the shot-
                    // receiver pair.
                    //------------------------------------------------
                    // Direct wave
                    double p1_offset = trace.header().getDouble(field_offset);
                    double interceptTimeLayer0 = 1000.0 * p1_offset / velocity1;
                    // First layer refracted wave
                    double p2_offset = p1_offset; // -- A layers offset, in m
                    double p2_interceptTimeLayer0 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double interceptTimeLayer1 = 2.0 * p2_interceptTimeLayer0 + 1000.0 * p2_offset / velocity2;

                    // Second layer refracted wave
                    double p3_offset = p1_offset;
                    double interceptTimeLayer2 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) + 1000.0 * layerThickness2 * java.lang.Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double interceptTimeLayer3 = 2.0 * interceptTimeLayer2 + 1000.0 * p3_offset / velocity3;

                    // Third layer refracted wave
                    double p4_offset = p1_offset;
                    double interceptTimeLayer4 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) + 1000.0 * layerThickness2 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000.0 * layerThickness3 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double interceptTimeLayer5 = 2.0 * interceptTimeLayer4 + 1000.0 * p4_offset / velocity4;

                    double time_arrival1 = java.lang.Math.min(interceptTimeLayer0, interceptTimeLayer1);
                    double time_arrival2 = java.lang.Math.min(interceptTimeLayer3, interceptTimeLayer5);
                    double time_arrival = java.lang.Math.min(time_arrival1, time_arrival2);
                    try {
                        trace.header().putInt(field_reftime, (int) time_arrival);
                        trace.data().insertArray(seismic, 1);
                        trace.data().setSampleInterval(4.0f);
                        trace.data().setFirstSampleCoord(0f);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    // On the flag path only the first trace receives a reference time and data.
                    if (flagSet) {
                        return;
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions from any step, including the rethrows from the inner blocks, are recorded
            // here, and the method returns normally.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reads the grid parameters, appends the table columns, lays both grids out on rows and
     * columns centred on (marginX, marginY), writes one row per shot and per receiver, and builds
     * the two ID maps. Exceptions are recorded in ExceptionMonitor.
     */
    public void createGeometry(ParameterTree params) {
        boolean flagSet = getFlag();
        try {
            numShots = params.int_get(strings[37], 1000);
            numReceivers = params.int_get(strings[16], 2000);
            receiversPerShot = params.int_get(strings[28], 500);
            shotDx = params.double_get(strings[17], 100.0);
            shotDy = params.double_get(strings[25], 800.0);
            receiverDx = params.double_get(strings[33], 100.0);
            receiverDy = params.double_get(strings[34], 800.0);
            marginX = params.double_get(strings[29], 100000);
            marginY = params.double_get(strings[32], 100000);
            // Both operands are int, so the product is formed in int before it is stored in the
            // long field.
            totalTraces = numShots * receiversPerShot;

            // The default here, 3000.0, has no matching constant.
            maxOffset = params.double_get(strings[40], 3000.0);

            // Set up tables
            shotTable.setName(strings[7]);
            receiverTable.setName(strings[14]);

            // The shot table receives nine columns and the receiver table eight; the receiver
            // table has no type column.
            int ids = shotTable.column_append(strings[35], DataType.Int);
            int pts = shotTable.column_append(strings[19], DataType.Int);
            int lines = shotTable.column_append(strings[39], DataType.Int);
            int user = shotTable.column_append(strings[48], DataType.Int);
            int x = shotTable.column_append(strings[23], DataType.Double);
            int y = shotTable.column_append(strings[18], DataType.Double);
            int el = shotTable.column_append(strings[5], DataType.Double);
            int type = shotTable.column_append(strings[24], DataType.Int);
            int inact = shotTable.column_append(strings[3], DataType.Bool);

            int rscv_id = receiverTable.column_append(strings[41], DataType.Int);
            int rcv_lines = receiverTable.column_append(strings[19], DataType.Int);
            int rcv_points = receiverTable.column_append(strings[39], DataType.Int);
            int rcv_users = receiverTable.column_append(strings[48], DataType.Int);
            int rcv_x = receiverTable.column_append(strings[23], DataType.Double);
            int rcv_y = receiverTable.column_append(strings[18], DataType.Double);
            int rcv_el = receiverTable.column_append(strings[5], DataType.Double);
            int rcv_inact = receiverTable.column_append(strings[3], DataType.Bool);

            // Calculate the grid layout for shots and receivers
            // Shot _grid_ dimensions are calculated to best fill the square required to 
            // accomodate the total number of _shots_, given the decimation specified in both X and Y 
            // from sampled data.
            double shotsquare = numShots * (shotDy / shotDx);
            double shotsquaredim = java.lang.Math.sqrt(shotsquare);
            shotsPerRow = (int) java.lang.Math.sqrt(shotsquare); // check this calculation
            // Create a square grid layout for receivers based on a desired number of receivers per shot and decimation in X and Y.
            double receiversquare = numReceivers * (receiverDy / receiverDx);
            double receiverdim = java.lang.Math.sqrt(receiversquare);
            receiversPerRow = (int) java.lang.Math.sqrt(receiversquare); // check this calculation
            // The row count divides by the unrounded square root: ceil(1000 / 89.44) = 12 shot
            // rows and ceil(2000 / 126.49) = 16 receiver rows.
            shotRows = (int) java.lang.Math.ceil(numShots / shotsquaredim);
            receiverRows = (int) java.lang.Math.ceil(numReceivers / receiverdim);

            // The shot extent in X uses the row count because shot rows step along X; the defaults
            // give 8800 by 8800 m for shots and 12500 by 12000 m for receivers.
            shotExtentX = (shotRows - 1) * shotDy;
            shotExtentY = (shotsPerRow - 1) * shotDx;
            receiverExtentX = (receiversPerRow - 1) * receiverDx;
            receiverExtentY = (receiverRows - 1) * receiverDy;

            // The larger grid in each direction decides whether the margin has to grow.
            double max_extent_x = java.lang.Math.max(shotExtentX, receiverExtentX);
            double max_extent_y = java.lang.Math.max(shotExtentY, receiverExtentY);

            // Margins: if we don't have enough area requested, we can expand our marginX and marginY.
            try {
                // With the defaults, 6250 is below 100000, so the margins stay unchanged. A margin
                // that is grown moves the centre point and never shrinks it.
                if ((max_extent_x / 2.0) >= marginX) {
                    marginX += (max_extent_x / 2);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }
            try {
                if ((max_extent_y / 2.0) >= marginY) {
                    marginY += (max_extent_y / 2);
                }
            } catch (Exception e) {
                throw wrapException(e);
            }

            // Center the acquisition bounding box around the chosen values.
            shotOriginX = marginX - (shotExtentX / 2); 
            shotOriginY = marginY - (shotExtentY / 2);
            receiverOriginX = marginX - (receiverExtentX / 2); 
            receiverOriginY = marginY - (receiverExtentY / 2);

            //----------------------------------------------
            // Shot points, line/point numbering
            //----------------------------------------------
            shots:
            {
                // The shots fill row by row: shot i lies in row i / 89 and column i % 89, so shot
                // 100 lies in row 1, column 11.
                for (int i_shot = 0; i_shot < numShots; i_shot++) {
                    // Shot IDs start at 1000, and line and point numbers start at 100;
                    // findReceivers relies on this offset of 1000.
                    int inst_id = 1000 + i_shot;
                    int row = i_shot / shotsPerRow; // integer arithmetic
                    int col = i_shot % shotsPerRow;
                    int user_line = 100 + row;
                    int user_point = 100 + col;

                    // The row steps X by shotDy and the column steps Y by shotDx, so shot 100 lies
                    // at (96400, 96700) with the defaults.
                    double cx = shotOriginX + row * (shotDy);
                    double cy = shotOriginY + col * (shotDx);
                    double celev = 100.0;
                    // The type column holds a 1-based sequence number, so shot 0 stores 1.
                    int lpcoded = i_shot + 1;

                    int r = shotTable.row_increment();
                    try {
                        shotTable.putInt(r, ids, inst_id);
                        shotTable.putInt(r, pts, user_line);
                        shotTable.putInt(r, lines, user_point);
                        shotTable.putInt(r, user, 1);
                        shotTable.putDouble(r, x, cx);
                        shotTable.putDouble(r, y, cy);
                        shotTable.putDouble(r, el, celev);
                        shotTable.putInt(r, type, lpcoded);
                        shotTable.putBool(r, inact, false);
                    } catch (Exception e) {
                        throw wrapException(e);
                    }
                    // With the flag set only one shot is created and no shot map is built
                    if (flagSet) {
                        break shots;
                    }
                }
                // It runs only after the loop completes; the flag break skips it, which leaves
                // shotMap as it was before.
                shotMap = shotTable.createMapID();
            }

            //----------------------------------------------
            // Receiver group numbering
            //----------------------------------------------
            for (int i_rcv = 0; i_rcv < numReceivers; i_rcv++) {
                int inst_id = 1000 + i_rcv;
                int row = i_rcv / receiversPerRow;
                int col = i_rcv % receiversPerRow;
                int user_line = 100 + row;
                int user_point = 100 + col;

                // Unlike the shot grid, the receiver column steps X and the row steps Y.
                double cx = receiverOriginX + col * (receiverDx);
                double cy = receiverOriginY + row * (receiverDy);
                double celev = 100.0;

                int r = receiverTable.row_increment();
                try {
                    receiverTable.putInt(r, rscv_id, inst_id);
                    receiverTable.putInt(r, rcv_lines, user_line);
                    receiverTable.putInt(r, rcv_points, user_point);
                    receiverTable.putInt(r, rcv_users, 1);
                    receiverTable.putDouble(r, rcv_x, cx);
                    receiverTable.putDouble(r, rcv_y, cy);
                    receiverTable.putDouble(r, rcv_el, celev);
                    receiverTable.putBool(r, rcv_inact, false);
                } catch (Exception e) {
                    throw wrapException(e);
                }
                // On the flag path the method returns after one receiver row, before receiverMap
                // is built.
                if (flagSet) {
                    return;
                }
            }
            receiverMap = receiverTable.createMapID();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }   

    /**
     * Returns the IDs of up to receiversPerShot receivers in a box of grid rows and columns around
     * the shot, or null if an exception was recorded. It also overwrites searchCountX and
     * searchCountY, and possibly receiversPerShot.
     */
    public int[] findReceivers(int shotid) {
        boolean flagSet = getFlag();
        try {
            // Get grid coordinates of shotid, find nearby receivers: search box is n x m
            // Should search n and then m grid positions up to max (x), build up the work vector.

            // Handle square-grid cases:
            double small_square = receiversPerShot * (receiverDy / receiverDx);
            searchCountX = (int) java.lang.Math.sqrt(small_square);
            double search_square = receiversPerShot * (receiverDx / receiverDy);
            searchCountY = (int) java.lang.Math.sqrt(search_square);
            // The array has one slot per requested receiver; the flag break leaves every slot
            // after the first at 0.
            int[] found = new int[receiversPerShot];

            // The same ID map as in createEnsemble, so it requires the rows written by
            // createGeometry.
            int rowID = shotMap.get(shotid);
            int col_x = shotTable.column_indexOfColumn(strings[26]);
            int col_y = shotTable.column_indexOfColumn(strings[1]);
            double eventx = shotTable.getDouble(rowID, col_x);
            double eventy = shotTable.getDouble(rowID, col_y);

            // The shot's Y gives a receiver row and its X a receiver column: a shot at (95600,
            // 95600) gives row 2 and column 18.
            int binx = (int) ((eventy - receiverOriginY) / receiverDy);
            int biny = (int) ((eventx - receiverOriginX) / receiverDx); 
            // Centred on that cell: rows -1 to 5 and columns -13 to 49, before clamping.
            int firstReceiverRow = binx - (searchCountY / 2);
            int lastReceiverRow = binx + (searchCountY / 2);
            int firstReceiverCol = biny - (searchCountX / 2);
            int lastReceiverCol = biny + (searchCountX / 2);

            // Ensure search grid boundaries do not exceed the grid geometry
            if (lastReceiverRow >= receiverRows) {
                firstReceiverRow = receiverRows - searchCountY - 1;
                lastReceiverRow = receiverRows - 1;
            }
            if (lastReceiverCol >= receiversPerRow) {
                firstReceiverCol = receiversPerRow - searchCountX - 1;
                lastReceiverRow = receiversPerRow - 1;
            }
            // Negative starts are clamped to 0, so the example box starts at row 0, column 0, and
            // yields IDs 1000 + (i % 63) + (i / 63) * 126.
            if (firstReceiverRow < 0) {
                firstReceiverRow = 0;
            }
            if (firstReceiverCol < 0) {
                firstReceiverCol = 0;
            }
            // When more receivers are requested than exist, every receiver is chosen: the box
            // becomes the whole grid, and the reduced receiversPerShot persists.
            if (receiversPerShot > numReceivers) {
                receiversPerShot = numReceivers;
                // Avoid all complexity with searchCountX, searchCountY in this case.
                searchCountY = receiverRows;
                searchCountX = receiversPerRow;
                firstReceiverRow = 0;
                firstReceiverCol = 0;
            }

            int num_spare = 0;

            for (int i = 0; i < receiversPerShot; i++) {
                int found_row = firstReceiverRow + (i / searchCountX);
                int found_col = firstReceiverCol + (i % searchCountX);

                // The receiver index uses the same row-major formula as createGeometry; for i =
                // 499 in the example, row 7 and column 58 give index 940.
                int id = found_col + (found_row * receiversPerRow);
                // Avoid indexing errors
                try {
                    // A negative index is turned into an exception and rethrown, so the outer
                    // catch records it and the method returns null.
                    if (id < 0) {
                        throw new Exception(strings[0] + "" + id);
                    }

                } catch (Exception e) {
                    throw wrapException(e);
                }
                // With the flag set the computed id is stored as is and the search stops after one receiver
                if (id >= numReceivers && !flagSet) {
                    // Atypical case: we have fewer receivers than are requested.
                    // This can be alleviated by selecting another row or column, presumably.
                    if (firstReceiverRow > 0) {
                        // An index past the last receiver is replaced by cells of the row above
                        // the box, taken one column further along for each replacement.
                        found_row = (firstReceiverRow - 1);
                        found_col = firstReceiverCol + num_spare;
                        id = found_col + (found_row * receiversPerRow);
                        found[i] = id + 1000;
                        ++num_spare;
                    } else if (firstReceiverCol > 0) {
                        // When there is no row above, the column left of the box is used, going
                        // down one row for each replacement while rows remain.
                        found_row = firstReceiverRow + num_spare;
                        found_col = (firstReceiverCol - 1);
                        if (found_row < receiverRows) {
                            id = found_col + (found_row * receiversPerRow);
                            found[i] = id + 1000;
                            ++num_spare;
                        } else {
                            // Once the rows are used up, the row index is computed from the spare
                            // count minus the row count, and the column to the right of the box is
                            // used.
                            found_row = num_spare + (firstReceiverRow) - receiverRows;
                            found_col = lastReceiverCol + 1;
                            id = found_col + (found_row * receiversPerRow);
                            found[i] = (id + 1000);
                            ++num_spare;
                        }
                    } else {
                        // When the box starts at row 0 and column 0, the column right of the box
                        // is used, one row further down for each replacement.
                        found_row = firstReceiverRow + num_spare;
                        found_col = lastReceiverCol + 1;
                        id = found_col + (found_row * receiversPerRow);
                        found[i] = (id + 1000);
                        ++num_spare;
                    }

                } else {
                    // Adding 1000 turns the grid index into the receiver ID written by
                    // createGeometry.
                    found[i] = (id + 1000); // store 'actual' receiver ID here.
                }
                if (flagSet) {
                    break;
                }
            };
            // Duplicates are not removed, and every slot holds a computed ID, so callers receive
            // exactly receiversPerShot entries.
            return found;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return null;
    }

    /**
     * Streams one 12-byte record per shot-receiver pair (shot ID, receiver ID, earliest arrival in
     * ms as a float) to the channel, in the buffer's byte order. Exceptions are rethrown to the
     * caller instead of being recorded.
     */
    public void createBinaryPicks(ByteBuffer buffer, FileChannel book) throws Exception {
        // This method tests the cleared state, so its early return fires when the flag is set,
        // matching the other methods.
        boolean flagClear = isFlagClear();
        try {
            long rowCount = 0;
            long bufferCount = 0;
            long largestTrace = 0;
            //----------------------------------------------
            // Build up binary picks
            //----------------------------------------------
            // Serialize just the necessary info: shot, receiver, time to disk
            for (int i = 0; i < shotTable.row_count(); i++) {
                // The column indexes are looked up again for every shot row; the receiver ones
                // come from the same names used in createGeometry.
                int col_id = shotTable.column_indexOfColumn(strings[38]);
                int scol_x = shotTable.column_indexOfColumn(strings[23]);
                int scol_y = shotTable.column_indexOfColumn(strings[18]);
                int rcol_x = receiverTable.column_indexOfColumn(strings[23]);
                int rcol_y = receiverTable.column_indexOfColumn(strings[18]);

                int shotid = shotTable.getInt(i, col_id);
                double shotx = shotTable.getDouble(i, scol_x);
                double shoty = shotTable.getDouble(i, scol_y);

                // The result is iterated directly, so a null return from findReceivers ends this
                // method with an exception.
                int[] receivers = findReceivers(shotid);
                if (!flagClear) {
                    return;
                }
                for (int receiverid : receivers) {
                    int rrow = receiverMap.get(receiverid);
                    double recvx = receiverTable.getDouble(rrow, rcol_x);
                    double recvy = receiverTable.getDouble(rrow, rcol_y);

                    //--------------------------------------------
                    // Calculate predicted travel times for the shot-
                    // receiver pair.
                    //--------------------------------------------
                    // Direct wave
                    double xm = Math.sqrt((shotx - recvx) * (shotx - recvx) + (shoty - recvy) * (shoty - recvy));

                    // The offset is the straight-line distance between shot and receiver, and the
                    // same four arrival formulas as in createEnsemble follow.
                    double interceptTimeLayer0 = 1000.0 * xm / velocity1;

                    // Two-layer offset calc
                    double p2_offset = xm; // -- A layers offset, in m
                    double p2_interceptTimeLayer0 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);

                    double interceptTimeLayer1 = 2.0 * p2_interceptTimeLayer0 + 1000.0 * p2_offset / velocity2;

                    // Three-layer offset calc
                    double p3_offset = xm;
                    double interceptTimeLayer2 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) + 1000.0 * layerThickness2 * java.lang.Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double interceptTimeLayer3 = 2.0 * interceptTimeLayer2 + 1000.0 * p3_offset / velocity3;

                    // Four-layer offset calc
                    double p4_offset = xm;
                    double interceptTimeLayer4 = 1000.0 * layerThickness1 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) + 1000.0 * layerThickness2 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000.0 * layerThickness3 * java.lang.Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double interceptTimeLayer5 = 2.0 * interceptTimeLayer4 + 1000.0 * p4_offset / velocity4;

                    double time_arrival1 = java.lang.Math.min(interceptTimeLayer0, interceptTimeLayer1);
                    double time_arrival2 = java.lang.Math.min(interceptTimeLayer3, interceptTimeLayer5);
                    double time_arrival = java.lang.Math.min(time_arrival1, time_arrival2);

                    // Write shot,receiver,arrival to out-of-core storage
                    if (time_arrival > 0) {
                        // A zero distance gives a direct time of 0, so coincident shot and
                        // receiver pairs produce no record.
                        try {
                            buffer.putInt(shotid);
                            buffer.putInt(receiverid);
                            buffer.putFloat((float) time_arrival);
                            // Counts arrivals later than 1200 ms; the total is printed at the end.
                            if (time_arrival > 1200) {
                                ++largestTrace;
                            }
                        } catch (Exception e) {
                            throw wrapException(e);
                        }
                        // Progress is printed each time the count exceeds 5,000,000: the
                        // 5,000,001st record adds 5,000,000 to the total and leaves the count at
                        // 1.
                        ++(bufferCount);
                        if (bufferCount > 5000000) {
                            rowCount += 5000000;
                            System.out.println(strings[49] + rowCount);
                            bufferCount -= 5000000;
                        }
                        // Each record is written on its own; flip limits the write to the 12 new
                        // bytes, and clear makes room for the next, so the buffer must hold at
                        // least 12 bytes.
                        buffer.flip();
                        book.write(buffer);
                        buffer.clear();
                    }
                }
            }
            System.out.println(strings[13] + largestTrace);
        } catch (Exception e) {
            // The exception is rethrown unchanged, so the caller handles channel and buffer
            // failures.
            throw (e);
        }
    }

    /**
     * Loads the three thicknesses and four velocities, with defaults matching the constants; until
     * this runs the velocities are 0.0 and every travel time divides by zero.
     */
    public void setVelocityModel(ParameterTree params) {
        try {
            layerThickness1 = params.double_get(strings[30], 300);
            layerThickness2 = params.double_get(strings[46], 300);
            layerThickness3 = params.double_get(strings[8], 300);
            velocity1 = params.double_get(strings[47], 3000);
            velocity2 = params.double_get(strings[2], 5000);
            velocity3 = params.double_get(strings[6], 7000);
            velocity4 = params.double_get(strings[27], 9000);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The value of the parameter, not the number of table rows; on the flag path only one shot row
     * exists.
     */
    public int shotCount() {
        return numShots;
    }

    public Table_Abstract getShotTable() {
        return shotTable;
    }

    public Table_Abstract getReceiverTable() {
        return receiverTable;
    }

    /**
     * A static field, so one state is shared by every instance, and each method reads it once when
     * entered.
     */
    private static boolean flag;

    //----------------------------------------------
    private static final String[] strings;

    // Decodes the string table
    static {
        // The table has 52 slots, and strings[51] is the highest index used above.
        String[] cs = new String[52];
        int i = 0;
        String s = "";
        int n = s.length();
        char cbuf[];
        // The first chunk length; after each chunk the next character of the source gives the
        // length of the following chunk.
        char c = (char) 27;
        int index = -1;
        // The flag starts false here, so unless it is set later, every loop above runs in full.
        setFlag(false);
        outer:
        while (true) {
            int m = 93;
            index += 1;
            // When the source cannot supply a full chunk, the remaining slots are filled with
            // empty strings and the table is published.
            if (index + c > s.length()) { java.util.Arrays.fill(cs, i, cs.length, ""); strings = cs; break; }
            String t = s.substring(index, index + c);
            int i2 = -1;
            while (true) {
                int j2 = i2;
                cbuf = t.toCharArray();
                int length = cbuf.length;
                int k = m;
                int i1 = 0;
                while (true) {
                    if (length <= i1) {
                        // Decoded entries are interned and stored in order, one slot per chunk.
                        String decoded = new String(cbuf).intern();
                        switch (j2) {
                            case 0:
                                cs[i++] = decoded;
                                index += c;
                                // The next chunk length is read from the character right after the
                                // chunk just decoded.
                                if (index < n) {
                                    c = s.charAt(index);
                                    break;
                                }
                                strings = cs;
                                break outer;
                            default:
                                cs[i++] = decoded;
                                index += c;
                                if (index < n) {
                                    c = s.charAt(index);
                                    continue outer;
                                }
                                // When the first source is used up, decoding restarts on a second
                                // source with a chunk length of 10 and key 92, and chunks from it
                                // take the case 0 path.
                                s = "";
                                n = s.length();
                                c = (char) 10;
                                index = -1;
                                break;
                        }
                        m = 92;
                        index += 1;
                        t = s.substring(index, index + c);
                        i2 = 0;
                        break;
                    }
                    // Each character is XORed with the pass key and then with one value from a
                    // seven-value cycle chosen by its position modulo 7.
                    int j1 = k ^ (int) cbuf[i1];
                    int i3 = i1 % 7;
                    while (true) {
                        if (i3 == 0) {
                            j1 ^= (int) 85;
                            break;
                        }
                        if (i3 == 1) {
                            j1 ^= (int) 126;
                            break;
                        }
                        if (i3 == 2) {
                            j1 ^= (int) 23;
                            break;
                        }
                        if (i3 == 3) {
                            j1 ^= (int) 94;
                            break;
                        }
                        if (i3 == 4) {
                            j1 ^= (int) 104;
                            break;
                        }
                        if (i3 == 5) {
                            j1 ^= (int) 79;
                            break;
                        }
                        j1 ^= (int) 60;
                        break;
                    }
                    cbuf[i1] = (char) j1;
                    i1++;
                }
            }
        }
    }

    /**
     * The field is static, so setting it affects every instance and any call already underway that
     * has not yet read it.
     */
    public static void setFlag(boolean f) {
        SyntheticCreator.flag = f;
    }

    public static boolean getFlag() {
        return flag;
    }

    /**
     * Returns the inverse of getFlag.
     */
    public static boolean isFlagClear() {

        if (!getFlag()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same exception, so each throw of its result rethrows the original to the nearest
     * enclosing catch.
     */
    private static Exception wrapException(Exception e) {
        return e;
    }
}

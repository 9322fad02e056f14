package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.ScratchBuffers;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LatticeGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.RefractionWindow;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Performs the Segy import operation.
 *
 */
public class SegyImportAction extends ActionBase {

    /**
     * True when the traces are appended to traces already in the project.
     */
    public boolean incremental = false;

    /**
     * Shot table.
     */
    protected Table_Abstract shotTable;

    /**
     * Receiver table.
     */
    protected Table_Abstract receiverTable;

    /**
     * Shot table parser.
     */
    protected TableParser shotParser;

    /**
     * Receiver table parser.
     */
    protected TableParser receiverParser;

    /**
     * Wrapper for the trace table.
     */
    protected TraceTable_Huge_Wrapper traceTableWrapper;

    /**
     * The trace table
     */
    protected TraceTable_Huge traceTable;

    /**
     * Output path.
     */
    protected String outputPath;

    /**
     * A list containing names of the files to process.
     */
    protected ArrayList<String> fileNames;

    /**
     * A list containing the Segy objects read from disk.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

    /**
     * A table containing the list of input file names.
     */
    protected Table_Abstract segyFileTable;

    /**
     * A table containing sequence numbers and file names for the inputs.
     */
    protected Table_Abstract fileListTable;

    /**
     * Column of the sequence numbers.
     */
    protected int sequenceColumn = -1;

    /**
     * Column of the file names.
     */
    protected int fileNameColumn = -1;

    /**
     * Column of the directory names.
     */
    protected int directoryColumn = -1;

    /**
     * Column of the list file names.
     */
    protected int listFileNameColumn = -1;

    /**
     * Column of the list file directory names.
     */
    protected int listDirectoryColumn = -1;

    /**
     * Counter for the sequence numbers.
     */
    protected int sequenceCounter;

    /**
     * The Segy dictionary.
     */
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    /**
     * Converts geometry to inline and crossline.
     */
    protected Grid3D_Conversion gridConversion;

    /**
     * Total number of traces to process.
     */
    protected long totalTraceCount = 0L;

    /**
     * Number of traces processed so far.
     */
    protected long tracesProcessed = 0L;

    /**
     * Number of traces appended so far.
     */
    protected long tracesAppended = 0;

    /**
     * Maximum header value read from tape.
     */
    protected int maxHeaderValue = Integer.MIN_VALUE;

    /**
     * Minimum header value read from tape.
     */
    protected int minHeaderValue = Integer.MAX_VALUE;

    /**
     * Buffer of input trace samples.
     */
    protected float[] sampleBuffer;

    /**
     * Interpolated samples for uniform sampling.
     */
    protected float[] interpolatedBuffer;

    /**
     * Number of trace samples in the input trace
     */
    protected int inputSampleCount;

    /**
     * The sample interval on the input trace
     */
    protected float sampleInterval;

    /**
     * Number of samples in the file being imported.
     */
    protected int sourceSampleCount;

    /**
     * Sample interval in the file being imported.
     */
    protected float sourceSampleInterval;

    /**
     * Duration of an output trace.
     */
    protected float traceDuration;

    /**
     * Size of the sample buffers.
     */
    protected int bufferSize;

    /**
     * Number of samples in the output buffers.
     */
    protected int outputSamples;

    /**
     * Block size.
     */
    protected int blockSize = 10;

    /**
     * Number of blocks in each output trace.
     */
    protected int blockCount;

    /**
     * Block size in bytes.
     */
    protected int blockBytes;

    /**
     * Number of bytes per output trace.
     */
    protected int bytesPerTrace;

    /**
     * Prior trace count.
     */
    protected long previousTraceCount;

    /**
     * Amplitude worker applied to each ensemble.
     */
    protected ScratchBuffers amplitudeWorker = new ScratchBuffers();

    /**
     * Cubic interpolator.
     */
    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

    private static final String[] stringTable;

    /**
     * Constructor.
     */
    public SegyImportAction() {
        enabled = true;
        title = stringTable[67];
        modal = false;
        flags = 512;
        undoable = true;
        visible = true;
    }

    /**
     * Perform the Segy import operation.
     *
     * @param progressMonitor Progress monitor interface.
     * @return True if successful.
     */
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {

        try {

            // Check the initial input file
            if (!checkInputFile()) {
                return false;
            }

            // Load the list of Segy files to process
            if (!loadSegyFiles()) {
                return false;
            }

            // See if we are processing to an existing project
            try {
                incremental = RefractionSession.instance().projectParameters().bool_get(stringTable[2], false);

                if (incremental) {

                    // Get the current trace count
                    previousTraceCount = RefractionSession.instance().traceData().traceTable().rowCount();
                }

            } catch (Exception e) {
                throw e;

            }

            // Get the output path
            RefractionSession session = RefractionSession.instance();
            outputPath = session.projectPath();

            // Get the tables ready
            if (!prepareTables()) {
                return false;
            }

            // Import the Segy files
            for (Segy segy : segyFiles) {
                try {
                    if (!cancelled)
                        processSegyFile(segy, progressMonitor);

                } catch (Exception e) {

                    throw e;
                }
            }

            // Flush the data to disk
            traceTable.finishedAppending(null);
            RefractionSession.instance().reloadTraces();

            // Recreate the trace table indexes
            RefractionSession.instance().traceData().recreateIndexers();

            // Check for cancelation
            if (cancelled) {
                errorMessage = stringTable[38];
                failed = true;
                return false;
            }

            // Save the tables to the project directory
            fileListTable.saveToPath(RefractionSession.instance().projectPath());
            segyFileTable.saveToPath(RefractionSession.instance().projectPath());

            fixMissingValues(shotTable);
            fixMissingValues(receiverTable);

            // Save the tables to the database
            saveTablesToDatabase();

            // Save the import parameters
            saveParameters();
            RefractionSession.instance().setModified(false);

            // Update the session geometry
            session.updateGeometry();

            // Create the geometric grid
            if (session.hasGridDefinition()) {

                session.buildGrid();
            }

            // Open the refraction window
            new RefractionWindow(false, true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }

        return true;
    }

    /**
     * Prepare for execution.
     *
     * @return True if preparation is successful.
     */
    protected boolean prepareTables() {

        // Get a projects path
        try {

            String projectPath = RefractionSession.instance().projectPath() + "";

            // Read the table of files imported into the project
            try {
                fileListTable = Table_Memory.readTable(projectPath, stringTable[66]);

                if (fileListTable == null) {
                    throw new Exception(stringTable[22]);
                }

            } catch (Exception e) {
                throw e;
            }

            // Set the starting sequence number
            try {

                sequenceCounter = fileListTable.row_count() + 999;

                // Get references to important columns of the file list table
                sequenceColumn = fileListTable.column_indexOfColumn(stringTable[73]);
                fileNameColumn = fileListTable.column_indexOfColumn(stringTable[7]);
                directoryColumn = fileListTable.column_indexOfColumn(stringTable[50]);

                if (sequenceColumn < 0 || fileNameColumn < 0 || directoryColumn < 0) {
                    throw new Exception(stringTable[45]);
                }

            } catch (Exception e) {
                throw e;
            }

            // Read the Segy file table
            try {

                String path = RefractionSession.instance().projectPath() + "";
                String name = stringTable[14];
                String fullName = path + "" + name;

                if (!Tools_FileSystem.exists_file(fullName)) {
                    throw new Exception(stringTable[33]);
                }

                segyFileTable = Table_Memory.readTable(projectPath, stringTable[90]);
                listFileNameColumn = segyFileTable.column_indexOfColumn(stringTable[7]);
                listDirectoryColumn = segyFileTable.column_indexOfColumn(stringTable[32]);

            } catch (Exception e) {
                throw e;
            }

            // Open the shot table
            shotTable = RefractionSession.instance().shotTable();

            // Open the receiver table
            receiverTable = RefractionSession.instance().receiverTable();

            // Parsers for the shot and receiver tables
            shotParser = new TableParser(shotTable, false);
            receiverParser = new TableParser(receiverTable, false);

            // Get header range from the parameter file
            String path = RefractionSession.instance().projectPath() + "" + stringTable[68];

            ParameterTree parameters = new ParameterTree();
            parameters.read(path);

            maxHeaderValue = parameters.int_get(stringTable[44], maxHeaderValue);
            minHeaderValue = parameters.int_get(stringTable[57], minHeaderValue);

            // Set the grid
            gridConversion = RefractionSession.instance().gridConversion();

            // Use the Trace table
            path = RefractionSession.instance().projectPath() + "" + stringTable[18];

            traceTable = new TraceTable_Huge(path, stringTable[81]);
            traceTable.createAppender();

            traceTable.seekToEnd();

            return true;

        } catch (Exception ex) {

            ExceptionMonitor.add(ex);

            errorMessage = ex.getMessage();
            failed = true;

            return false;
        }
    }

    /**
     * Load the Segy file names.
     *
     * @return True if successful.
     */
    protected boolean loadSegyFiles() {

        try {

            // Make sure the list of Segy files to process exists
            if (!parameters.stringList_exists(stringTable[66])) {
                errorMessage = stringTable[70];
                failed = true;
                return false;
            }

            // Get the list of files to process.
            fileNames = parameters.stringList_get(stringTable[66]);
            segyFiles.clear();

            if (fileNames.size() < 1) {
                errorMessage = stringTable[78];
                failed = true;
                return false;
            }

            // Each name is created as a Segy object and added to the list
            for (String name1 : fileNames) {

                boolean exists = false;

                String name2 = name1.substring(name1.lastIndexOf("") + 1, name1.length());

                try {

                    if (name2.length() < 1) {
                        String name3 = name1.substring(0, name1.length() - 1);
                        name2 = name3.substring(name1.lastIndexOf(""), name3.length());
                    }

                } catch (Exception e) {
                    throw e;
                }

                // See if the file already exists in the current project
                String path = RefractionSession.instance().projectPath() + "";
                String fileListFileName = stringTable[90];

                Table_Abstract fileNameTable = Table_Memory.readTable(path, fileListFileName);

                int fileNameColumn = fileNameTable.column_indexOfColumn(stringTable[72]);

                for (int row = 0; row < fileNameTable.row_count(); row++) {

                    String test = fileNameTable.getString(row, fileNameColumn);

                    boolean matches = test.equalsIgnoreCase(name2);

                    if (matches) {
                        exists = true;
                    }

                }

                // Get the file object
                Segy segy = new Segy();

                try {
                    segy.setFileName(name1);

                    // Ensure the file is correct for this operation
                    if (segy.isFileOK() && !exists) {

                        // Set the dictionary
                        segy.setSegyDictionary(segyDictionary);
                        segyFiles.add(segy);

                        // Accumulate the total number of traces to process
                        totalTraceCount += segy.traceCount();

                    }

                } catch (Exception e) {
                    throw e;
                }

            }

            // Make sure we have at least one file
            if (segyFiles.size() < 1) {
                errorMessage = stringTable[43];
                failed = true;
                return false;
            }

            // Make sure we have at least one trace with samples
            if (totalTraceCount < 1) {
                errorMessage = stringTable[11];
                failed = true;
                return false;
            }

        } catch (Exception ex) {

            ExceptionMonitor.add(ex);

            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    /**
     * Check the input file for validity.
     *
     * @return True if the file is valid.
     */
    protected boolean checkInputFile() {

        try {

            // Make sure the dictionary file name is specified
            if (!parameters.string_exists(stringTable[83])) {
                errorMessage = stringTable[85];
                failed = true;
                return false;
            }

            // Set the open file name in the dictionary
            String fileName = parameters.string_get(stringTable[59]);
            segyDictionary.setOpenFileName(fileName);

            // Make sure the file name is valid
            if (!segyDictionary.isFileNameValid()) {
                errorMessage = stringTable[25];
                failed = true;
                return false;
            }

            // Only pre-stack dictionaries are allowed for this operation.
            if (!segyDictionary.isValidPreStack()) {
                errorMessage = stringTable[54];
                failed = true;
                return false;
            }

        } catch (Exception ex) {

            ExceptionMonitor.add(ex);

            errorMessage = ex.getMessage();
            failed = true;

            return false;
        }

        return true;
    }

    /**
     * Process a Segy file.
     *
     * @param segy Segy file to process.
     * @param progressMonitor Progress monitor interface.
     */
    protected void processSegyFile(Segy segy, IProgressMonitor progressMonitor) throws Exception {

        try {

            if (cancelled) {
                return;
            }

            // Append this file to the segy file table
            File file = new File(Tools_FileSystem.convertToUnixFileName(segy.fileName()));

            // Bump the tape sequence number
            sequenceCounter++;

            if (!incremental) {

                // Add a row to the file list table
                int row = fileListTable.row_increment();

                fileListTable.putInt(row, sequenceColumn, sequenceCounter);
                fileListTable.putString(row, fileNameColumn, file.getName());
                fileListTable.putString(row, directoryColumn, file.getParent());

            }


            // Add the row to the file name table
            int row = segyFileTable.row_increment();

            segyFileTable.putString(row, listFileNameColumn, file.getName());
            segyFileTable.putString(row, listDirectoryColumn, file.getParent());

            // Use the current dictionary
            segy.setSegyDictionary(segyDictionary);

            // Process each trace
            Ensemble ensemble = new Ensemble();
            int traceIndex = 0;
            long previousProcessed = 0;

            // Trace indices for populating the ensemble
            int segySize = 2000;

            long indices[] = new long[segySize];

            while (traceIndex < segy.traceCount()) {

                // Check for cancellation
                if (cancelled) {
                    break;
                }

                int validCount = 0;

                // Fill the trace indices for this batch
                for (int i = 0; i < indices.length; i++) {

                    indices[i] = i + traceIndex;

                    if (indices[i] < segy.traceCount()) {
                        validCount++;
                    }

                }

                // Clear the previous traces
                ensemble.clearTraces(false);

                // Fill the ensemble with traces from the file
                segy.populateEnsemble(ensemble, indices, validCount, true, incremental);

                // Apply the amplitude worker
                amplitudeWorker.performWork(ensemble);
                ensemble = amplitudeWorker.output(0);

                // Handle this ensemble if it has traces
                int outputCount = ensemble.traceCount();

                if (outputCount > 0) {
                    processEnsemble(traceIndex, ensemble);
                }

                tracesProcessed += ensemble.traceCount();

                // Accumulate the traces read from this file
                previousProcessed += ensemble.traceCount();

                // Send a message to the progress bar
                String format = stringTable[79];

                String message = String.format(format,
                        tracesProcessed,
                        shotTable.row_count(),
                        receiverTable.row_count());

                progressMonitor.setMessage_Level1(message);

                // Send conflict information
                format = stringTable[36];

                message = String.format(format,
                        shotParser.totalConflicts(),
                        receiverParser.totalConflicts());

                progressMonitor.setMessage_Level2(message);

                // Update the progress bar
                progressMonitor.setPercentDone(100.0 * tracesProcessed / totalTraceCount);

                // Current trace offset
                traceIndex += segySize;
            }

            // Accumulate the trace count for incremental imports
            if (incremental) {
                previousTraceCount += previousProcessed;
            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Process a single ensemble from the SEG-Y file.
     *
     * @param traceOffset Offset within the Segy file.
     * @param ensemble The new data to process.
     */
    protected void processEnsemble(long traceOffset, Ensemble ensemble) throws Exception {

        try {

            // Update header minimum and maximums
            updateHeaderRange(ensemble);

            // Reset the header value
            Tools_Ensemble.setHeaderValue(ensemble, stringTable[81], stringTable[42], 0, 0, 0);

            // Set the sequence header value
            if (!incremental) {
                Tools_Ensemble.setHeaderValue(ensemble, stringTable[81], stringTable[40], 0, sequenceCounter, 0);
            } else {
                Tools_Ensemble.setHeaderValue(ensemble, stringTable[81], stringTable[40], 0, 1000, 0);
            }

            // Save the trace offset
            if (incremental) {
                Tools_Ensemble.setHeaderLong(ensemble, stringTable[81], stringTable[20], 0, previousTraceCount + traceOffset, 1L);
            } else {
                Tools_Ensemble.setHeaderLong(ensemble, stringTable[81], stringTable[55], 0, traceOffset, 1L);
            }

            // Ensure the header exists
            Tools_Ensemble.setHeaderValue(ensemble, stringTable[81], stringTable[28], 0, 0, 0);

            // Let the shot parser handle the ensemble
            shotParser.handleEnsemble(ensemble);

            // Let the receiver parser handle the ensemble
            receiverParser.handleEnsemble(ensemble);

            // Add a null header value if needed
            if (!segyDictionary.hasEntry(stringTable[81], stringTable[71])) {
                Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[16], -9999.0F);
            }

            // Add a null header value if the entry is missing
            if (!ensemble.dictionary().containsEntry(stringTable[81], stringTable[16])) {
                Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[16], -9999.0F);
            }

            // Ensure the computed headers exist
            Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[89], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[29], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[62], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[3], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[61], -9999.0F);
            Tools_Ensemble.setHeaderFloat(ensemble, stringTable[81], stringTable[30], -9999.0F);

            // Generate inline and crossline headers
            Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

            // Append the trace
            int traceCount = traceTable.appendEnsemble(ensemble);

            if (incremental) {
                setupSampling(ensemble);
                writeCompressedTraces(ensemble);
            }

            // Account for this append
            tracesAppended += traceCount;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Update header ranges.
     *
     * @param ensemble The ensemble to check.
     */
    protected void updateHeaderRange(Ensemble ensemble) {

        try {

            // Make sure the header entry exists
            if (!ensemble.dictionary().containsEntry(stringTable[49], stringTable[8])) {
                return;
            }

            // Obtain the index of the header
            int headerIndex = ensemble.dictionary().getEntryIndex(stringTable[81], stringTable[37]);

            // Include this trace header
            for (int i = 0; i < ensemble.traceCount(); i++) {

                // Get the requested header value
                long value = ensemble.trace(i).header().getInt(headerIndex);

                maxHeaderValue = Math.max(maxHeaderValue, (int) value);
                minHeaderValue = Math.min(minHeaderValue, (int) value);

            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Save the import parameters.
     */
    protected void saveParameters() {

        try {

            // Save the parameters
            ParameterTree parameters = RefractionSession.instance().projectParameters();

            Date now = new Date();
            String timeNow = now.toString();

            long totalTraceCount = parameters.long_get(stringTable[13]);
            totalTraceCount += tracesAppended;

            parameters.string_put(stringTable[19], timeNow);
            parameters.int_put(stringTable[76], shotTable.row_count());
            parameters.int_put(stringTable[35], receiverTable.row_count());
            parameters.long_put(stringTable[6], totalTraceCount);
            parameters.int_put(stringTable[80], maxHeaderValue);
            parameters.int_put(stringTable[63], minHeaderValue);

            // Save the parameters
            String path = RefractionSession.instance().projectPath() + "" + stringTable[77];
            parameters.save(path);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Save tables to the project database.
     */
    protected void saveTablesToDatabase() throws Exception {

        try {

            // Get a connection to the database
            DatabaseConnection connection = RefractionSession.instance().database();

            // Save the tables to the data base
            long start = System.currentTimeMillis();
            long end;

            connection.dropTable(stringTable[46]);
            connection.createTable(shotTable);
            connection.insertRows(shotTable, 0);

            connection.dropTable(stringTable[17]);
            connection.createTable(receiverTable);
            connection.insertRows(receiverTable, 0);

            connection.dropTable(stringTable[21]);
            connection.createTable(fileListTable);
            connection.insertRows(fileListTable, 0);

            connection.dropTable(stringTable[5]);
            connection.createTable(segyFileTable);
            connection.insertRows(segyFileTable, 0);

            end = System.currentTimeMillis();

            System.out.println(stringTable[27] +
                    Long.toString(end - start));

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Fix null values, etc in the specified table.
     *
     * @param table Table to hold the corrected values.
     */
    protected void fixMissingValues(Table_Abstract table) {

        try {
            // Get references to important columns
            int xColumn = table.column_indexOfColumn(stringTable[10]);
            int yColumn = table.column_indexOfColumn(stringTable[75]);

            int xColumn2 = table.column_indexOfColumn(stringTable[82]);
            int yColumn2 = table.column_indexOfColumn(stringTable[47]);

            table.column_indexOfColumn(stringTable[15]);

            int column1 = -1;
            int column2 = -1;
            int column3 = -1;
            int column4 = -1;
            int column5 = -1;
            int column6 = -1;
            int column7 = -1;
            int column8 = -1;
            int column9 = -1;
            int column10 = -1;

            if (table.column_exists(stringTable[4])) {
                column1 = table.column_indexOfColumn(stringTable[41]);
            }

            if (table.column_exists(stringTable[0])) {
                column2 = table.column_indexOfColumn(stringTable[48]);
            }

            if (table.column_exists(stringTable[1])) {
                column3 = table.column_indexOfColumn(stringTable[24]);
            }

            if (table.column_exists(stringTable[52])) {
                column4 = table.column_indexOfColumn(stringTable[58]);
            }

            if (table.column_exists(stringTable[12])) {
                column5 = table.column_indexOfColumn(stringTable[69]);
            }

            if (table.column_exists(stringTable[86])) {
                column6 = table.column_indexOfColumn(stringTable[51]);
            }

            if (table.column_exists(stringTable[88])) {
                column7 = table.column_indexOfColumn(stringTable[60]);
            }

            if (table.column_exists(stringTable[56])) {
                column8 = table.column_indexOfColumn(stringTable[87]);
            }

            if (table.column_exists(stringTable[31])) {
                column9 = table.column_indexOfColumn(stringTable[65]);
            }

            if (table.column_exists(stringTable[26])) {
                column10 = table.column_indexOfColumn(stringTable[53]);
            }

            // Fix values where needed
            for (int row = 0; row < table.row_count(); row++) {

                double x = table.getDouble(row, xColumn);
                double y = table.getDouble(row, yColumn);

                if (x < -900000) {
                    double backup = table.getDouble(row, xColumn2);
                    table.putDouble(row, xColumn, backup);
                }

                if (y < -900000) {
                    double backup = table.getDouble(row, yColumn2);
                    table.putDouble(row, yColumn, backup);
                }

                // Replace missing values with 1
                if (table.column_exists(stringTable[41])) {
                    double z = table.getDouble(row, column1);
                    try {
                        if (z < -900000) {
                            table.putDouble(row, column1, 1);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[48])) {
                    double z = table.getDouble(row, column2);
                    try {
                        if (z < -900000) {
                            table.putDouble(row, column2, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing integer values with 0
                if (table.column_exists(stringTable[24])) {
                    int value = table.getInt(row, column3);
                    try {
                        if (value < -900000) {
                            table.putInt(row, column3, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing integer values with 0
                if (table.column_exists(stringTable[58])) {
                    int value = table.getInt(row, column4);
                    try {
                        if (value < -900000) {
                            table.putInt(row, column4, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[69])) {
                    double z = table.getDouble(row, column5);
                    try {
                        if (z < -900000) {
                            table.putDouble(row, column5, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[51])) {
                    double z = table.getDouble(row, column6);
                    try {
                        if (z < -900000) {
                            table.putDouble(row, column6, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[60])) {
                    double z = table.getDouble(row, column7);
                    try {
                        if (z < -900000) {
                            table.putDouble(row, column7, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[87])) {
                    double value = table.getDouble(row, column8);
                    try {
                        if (value < -900000) {
                            table.putDouble(row, column8, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[65])) {
                    double t = table.getDouble(row, column9);
                    try {
                        if (t < -900000) {
                            table.putDouble(row, column9, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

                // Replace missing values with 0
                if (table.column_exists(stringTable[53])) {
                    double s = table.getDouble(row, column10);
                    try {
                        if (s < -900000) {
                            table.putDouble(row, column10, 0);
                        }

                    } catch (Exception e) {
                        throw e;
                    }

                }

            }

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Append the output traces to the compressed trace file.
     *
     * @param ensemble Ensemble to process.
     */
    protected void writeCompressedTraces(Ensemble ensemble) {

        try {

            if (ensemble.traceCount() < 1)
                return;

            int byteLength = ensemble.traceCount() * bytesPerTrace;

            ByteBuffer wrapper = ByteBuffer_Shared.buffer(1, byteLength);
            byte[] buffer = wrapper.array();

            for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++) {

                // Get a reference to the current trace
                EnsembleTrace trace = ensemble.trace(traceNumber);
                FloatArrayWrapper data = trace.data();

                // Create the sample buffer if needed
                try {
                    if (sampleBuffer.length < data.length()) {
                        sampleBuffer = new float[data.length()];
                    }

                } catch (Exception e) {
                    throw e;
                }

                // Copy the samples to the local buffer
                data.copyToArray(sampleBuffer);

                // Resample to a standard sample rate
                interpolator.prepareInput(sampleBuffer, 0, sampleInterval);
                interpolator.interpolate(interpolatedBuffer, 0, sourceSampleInterval);

                // Update the buffer byte pointer
                int arrayIndex = traceNumber * bytesPerTrace;

                // Set the minimum value
                float minimum = 0;
                wrapper.putFloat(arrayIndex, minimum);
                arrayIndex += 4;

                // For each block in the trace
                for (int block = 0; block < blockCount; block++) {

                    // Compute maximum amplitude for this block
                    float extreme = (float) 1.0e-20;

                    for (int i = 0; i < blockSize; i++) {

                        float amplitude = interpolatedBuffer[i + block * blockSize];

                        extreme = Math.max(extreme, Math.abs(amplitude));

                    }

                    // Find amplitude scale at input to 7-bit samples.
                    float scale = 125 / extreme;

                    // Store the scale for this block
                    wrapper.putFloat(arrayIndex, scale);
                    arrayIndex += 4;

                    // Fill the output buffer
                    for (int i = 0; i < blockSize; i++) {

                        float sample = interpolatedBuffer[i + block * blockSize];

                        try {
                            buffer[arrayIndex++] = (byte) (scale * sample);

                        } catch (Exception e) {
                            throw e;
                        }

                    }
                }
            }

            // Write the trace batch to the end of comp file
            String path = RefractionSession.instance().projectPath() + "";
            String name = stringTable[84] + "";
            String projectName = RefractionSession.instance().projectName();
            String extension = stringTable[23];
            String string1 = stringTable[39];
            String sfile = path + name + projectName + extension + string1;

            RandomAccessFile file = new RandomAccessFile(sfile, stringTable[34]);

            // Go to the end of the file and write the trace
            long filePointer = file.length();
            file.seek(filePointer);

            file.write(wrapper.array(), 0, byteLength);

            file.close();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Called for each ensemble to configure the sampling.
     *
     * @param ensemble The current ensemble.
     */
    public void setupSampling(Ensemble ensemble) {

        try {

            // Get the sample count and interval from the first trace of the ensemble.
            int sampleCount = ensemble.trace(0).data().length();
            float interval = ensemble.trace(0).data().getSampleInterval();

            try {

                // Save the new sample count and interval
                inputSampleCount = sampleCount;
                sampleInterval = interval;

                // Allocate the input trace buffer
                sampleBuffer = new float[bufferSize];

                // Interpolator cannot have an interval that is too small
                if (sampleInterval < 0.1F) {
                    sampleInterval = 0.1F;
                }

            } catch (Exception e) {
                throw e;
            }

            // Open the compressed seismic file
            CompressedSeismicFile headers = new CompressedSeismicFile();

            String path = RefractionSession.instance().projectPath() + "";
            String name = stringTable[64] + "";
            String projectName = RefractionSession.instance().projectName();
            String extension = stringTable[74];
            String format = stringTable[9];
            String sfile = path + name + projectName + extension + format;

            try {

                headers.setFileName(sfile);

                // The output has the same sample rate as the compressed file.
                sourceSampleCount = headers.samplesPerTrace();
                sourceSampleInterval = headers.sampleInterval();

                // Duration of a new compressed trace.
                traceDuration = sourceSampleCount * sourceSampleInterval;

                if (traceDuration < 0) {
                    traceDuration = 0;
                }

            } catch (Exception e) {
                throw e;
            }

            // NumSamples * EquallySpacedSampleInterval  = NewTraceLength
            // NewTraceLength / NewSampleInterval = OutputSampleCount
            outputSamples = (int) (.5 + traceDuration / sourceSampleInterval);

            // Number of whole blocks in the output trace - maximum 7-bits per sample
            blockCount = outputSamples / blockSize;
            blockCount = Math.max(blockCount, 1);

            // New output sample count
            outputSamples = blockSize * blockCount;

            // Samples for the output trace.
            interpolatedBuffer = new float[outputSamples];

            // Number of bytes in each block
            blockBytes = 4 + blockSize;

            // Number of bytes in each trace
            bytesPerTrace = 4 + blockBytes * blockCount;

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    static {
        String[] strings = new String[91];
        int count = 0;

        String data = "";
        int length = "".length();
        char partLength = '\t';
        int position = -1;
        int key = 115;
        boolean lastPart = false;

        while (true) {

            position++;
            if (position + partLength > data.length()) { java.util.Arrays.fill(strings, count, strings.length, ""); break; }
            char[] chars = data.substring(position, position + partLength).toCharArray();

            // Each character is masked with the part key and a position-dependent value
            for (int i = 0; i < chars.length; i++) {

                int mask;

                switch (i % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 63;
                        break;
                    case 2:
                        mask = 104;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 27;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strings[count++] = new String(chars).intern();

            position += partLength;

            if (position < length) {
                partLength = data.charAt(position);
                continue;
            }

            if (lastPart) {
                break;
            }

            // Continue with the second part of the string data
            data = "";
            length = "".length();
            partLength = '\t';
            position = -1;
            key = 93;
            lastPart = true;
        }

        stringTable = strings;
    }
}

/*
 * Imports one or more SEG-Y files into a new dataset directory. execute runs its checks in a fixed
 * order (dictionary, input files, dataset name, output directory), creates the directory and
 * tables, then streams each file through importSegyFile and appendEnsemble in batches of 2000
 * trace indexes. Each non-empty batch gets file and sequence headers, goes through the geometry
 * builder, feeds the per-offset statistics and is appended to one shared trace table. Afterwards
 * the run saves the header and file tables, copies them into a database, and writes a parameter
 * file and two offset profile files. The check methods share one failure pattern: set errorMessage
 * and failed, then return false.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.GeometryBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * Nothing here resets segyFiles, the counters or the offset lists, so a second execute on the same
 * instance adds to the values left by the first run.
 */
public class SegyImport extends ActionBase {


    /**
     * rootDirectory is read from the parameters, and outputDirectory is built from it plus
     * datasetName. traceTableDirectory is a subdirectory of outputDirectory, created in
     * initializeTables.
     */
    protected String rootDirectory = "";
    protected String datasetName = "";
    protected String outputDirectory = "";
    protected String traceTableDirectory = "";

    protected ArrayList<String> fileNames = null;
    protected ArrayList<Segy> segyFiles = new ArrayList<>();
    /**
     * totalTraceCount sums traceCount over every readable file and is the denominator of the
     * progress percentage. tracesWritten counts the traces actually read so far.
     */
    protected long totalTraceCount = 0;
    protected long tracesWritten = 0;
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    /**
     * Overwritten from the parameters in validateDictionary, with true as the default. It decides
     * which dictionary entries are required, is passed to GeometryBuilder and is saved in the
     * parameter file.
     */
    protected boolean useDefaults = true;
    protected Table_Abstract headerTable = new Table_Memory();
    protected GeometryBuilder geometry;

    protected Table_Abstract fileTable = new Table_Memory();
    /**
     * These hold the indexes returned by column_append in initializeTables, and importSegyFile
     * writes into them, so the tables must be initialized before any file is imported.
     */
    protected int fileIndexColumn;
    protected int fileNameColumn;
    protected int fileDirColumn;

    protected TraceTable_Huge traceTable;
    /**
     * Sums the counts that the trace table reports as appended, unlike tracesWritten, and is the
     * value saved in the parameter file.
     */
    protected long appendedTraceCount = 0;
    /**
     * Incremented before each file is recorded, so the first file gets index 1000 and the second
     * 1001. The same value is stamped into the headers of that file's traces.
     */
    protected int fileCounter = 999;

    /**
     * Filled once by the static initializer. Parameter keys, messages, header names and output
     * file names are all read from it by index.
     */
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        // The table has 62 slots. Any slot the loop does not reach is filled with an empty string,
        // so lookups by index never return null.
        String[] decoded = new String[62];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The first chunk uses this initial length. After each chunk, the next character of the
        // packed text gives the following chunk's length, and position steps past that character.
        char chunkLength = '\b';
        int position = -1;
        // Decoding runs in two stages. Stage -1 uses key 81 and, when its source runs out,
        // switches to a second source with key 63. Stage 0 then ends the whole loop at the end of
        // its data.
        outer: while (true) {
            int key = 81;
            position++;
            if (position + chunkLength > packed.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); STRINGS = decoded; break; }
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u001c';
                                position = -1;
                                break;
                        }
                        key = 63;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    // Each character is XORed with key XOR a mask picked by its index mod 7 from
                    // seven fixed values; for example, character 9 uses the mask for 9 % 7 = 2.
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 106;
                            break;
                        case 1:
                            mask = 17;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 50;
                            break;
                        case 5:
                            mask = 68;
                            break;
                        default:
                            mask = 92;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    //region Constructor

    public SegyImport() {
        super();
        title = STRINGS[25];
        flags = 1024;
    }

    /**
     * Nothing is prepared here; all setup happens inside execute.
     */
    @Override
    protected void prepare() {
    }

    //endregion

    //region Importing SEGY

    protected boolean initializeTables() {
        // Must run after outputDirectory is set, because the trace table directory is created
        // under it.
        try {
            fileTable.setName(STRINGS[0]);
            fileIndexColumn = fileTable.column_append(STRINGS[10], DataType.Int);
            fileNameColumn = fileTable.column_append(STRINGS[30], DataType.Text);
            fileDirColumn = fileTable.column_append(STRINGS[46], DataType.Text);

            traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[20]);

            headerTable.setName(STRINGS[16]);
            // The builder is given headerTable, whose row count later appears in the progress text
            // and the saved parameter file.
            geometry = new GeometryBuilder(headerTable, useDefaults);
            geometry.active = true;

            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean loadSegyFiles() {
        try {
            // The step fails if the file list is absent. Files that fail isFileOK are skipped
            // without error, and the step fails only when the readable files hold fewer than one
            // trace in total; for example, two empty files give a totalTraceCount of 0.
            if (!parameters.stringList_exists(STRINGS[19])) {
                errorMessage = STRINGS[26];
                failed = true;
                return false;
            }
            fileNames = parameters.stringList_get(STRINGS[0]);
            for (String fileName : fileNames) {
                Segy segy = new Segy();
                segy.setFileName(fileName);

                boolean ok = segy.isFileOK();
                if (ok) {
                    // Every file shares this one dictionary, which must already be loaded by
                    // validateDictionary; that is why execute runs validateDictionary first.
                    segy.setSegyDictionary(segyDictionary);

                    segyFiles.add(segy);
                    totalTraceCount += segy.traceCount();
                }
            }
            if (totalTraceCount < 1) {
                errorMessage = STRINGS[56];
                failed = true;
                return false;
            }
            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean checkOutputDirectory() {
        try {
            // The root must exist and the combined dataset path must not, so an existing dataset
            // directory is never written into. The combined path uses datasetName, so
            // readDatasetName must run first.
            if (!parameters.string_exists(STRINGS[9])) {
                errorMessage = STRINGS[7];
                failed = true;
                return false;
            }
            rootDirectory = parameters.string_get(STRINGS[43]);

            if (!Tools_FileSystem.exists_path(rootDirectory)) {
                errorMessage = STRINGS[4];
                failed = true;
                return false;
            }

            outputDirectory = rootDirectory + "" + datasetName;
            if (Tools_FileSystem.exists_path(outputDirectory)) {
                errorMessage = STRINGS[52];
                failed = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean validateDictionary() {
        try {

            // useDefaults is read first because it chooses the required entries. When true, one
            // extra entry is needed; when false, two others are needed. Two more entries are
            // needed in every case.
            useDefaults = parameters.bool_get(STRINGS[18], true);

            if (!parameters.string_exists(STRINGS[13])) {
                errorMessage = STRINGS[58];
                failed = true;
                return false;
            }
            // The dictionary named here is opened and checked before any SEG-Y file is read, since
            // every file decodes its headers through it.
            String dictionaryFileName = parameters.string_get(STRINGS[6]);
            segyDictionary.setOpenFileName(dictionaryFileName);
            if (!segyDictionary.isFileNameValid()) {
                errorMessage = STRINGS[32];
                failed = true;
                return false;
            }

            // check for fields used by program
            if (!segyDictionary.hasEntry(STRINGS[35], STRINGS[53])) {
                errorMessage = STRINGS[27];
                failed = true;
                return false;
            }

            if (useDefaults) {
                if (!segyDictionary.hasEntry(STRINGS[36], STRINGS[16])) {
                    errorMessage = STRINGS[34];
                    failed = true;
                    return false;
                }
            } else {
                if (!segyDictionary.hasEntry(STRINGS[16], STRINGS[11])) {
                    errorMessage = STRINGS[50];
                    failed = true;
                    return false;
                }

                if (!segyDictionary.hasEntry(STRINGS[16], STRINGS[38])) {
                    errorMessage = STRINGS[33];
                    failed = true;
                    return false;
                }
            }
            if (!segyDictionary.hasEntry(STRINGS[16], STRINGS[44])) {
                errorMessage = STRINGS[23];
                failed = true;
                return false;
            }

            if (!segyDictionary.hasEntry(STRINGS[16], STRINGS[59])) {
                errorMessage = STRINGS[14];
                failed = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean readDatasetName() {
        try {
            if (!parameters.string_exists(STRINGS[39])) {
                errorMessage = STRINGS[61];
                failed = true;
                return false;
            }
            datasetName = parameters.string_get(STRINGS[45]);
            // Empty or one-character names fail, so "A" is rejected and "AB" accepted.
            if (datasetName.length() <= 1) {
                errorMessage = STRINGS[60];
                failed = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {

            // The order matters: the dictionary comes before the files that receive it, and the
            // name comes before the output check that uses it. The directory is created only after
            // all four checks pass, so a failed check leaves nothing new on disk.
            if (!validateDictionary()) {
                return false;
            }
            if (!loadSegyFiles()) {
                return false;
            }
            if (!readDatasetName()) {
                return false;
            }
            if (!checkOutputDirectory()) {
                return false;
            }
            // confirmSubDirectoryExists returns the directory path, which replaces the
            // outputDirectory value built during the check.
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(rootDirectory, datasetName);
            if (!initializeTables()) {
                return false;
            }

            // import the files
            for (Segy segy : segyFiles) {
                if (cancelled) {
                    break;
                }
                importSegyFile(segy, monitor);
            }
            // traceTable stays null when no batch ever held traces. Otherwise appending is
            // finished before any cancellation cleanup.
            if (traceTable != null) {
                traceTable.finishedAppending(null);
            }


            // On cancel the whole output directory, including the partly written trace table, is
            // deleted.
            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                errorMessage = STRINGS[28];
                failed = true;
                return false;
            }

            // clear trace table
            traceTable = null;

            // build trace table
            monitor.setMessage_Level1(STRINGS[29]);
            // The wrapper is opened over the trace table directory only after the appending object
            // has been released.
            TraceTable_Huge_Wrapper wrapper = new TraceTable_Huge_Wrapper(traceTableDirectory);

            // save tables
            monitor.setMessage_Level1(STRINGS[3]);
            headerTable.saveToPath(outputDirectory);
            fileTable.saveToPath(outputDirectory);

            // save database
            String databasePath = outputDirectory + "" + STRINGS[24];
            // Both tables are created and filled in the database at databasePath. The elapsed
            // milliseconds are printed to standard output.
            DatabaseConnection con = JdbcHelper.open(false, databasePath);

            long t1 = System.currentTimeMillis();
            con.createTable(headerTable);
            con.insertRows(headerTable, 0);
            con.createTable(fileTable);
            con.insertRows(fileTable, 0);
            long t2 = System.currentTimeMillis();
            System.out.println(STRINGS[17] + Long.toString(t2 - t1));


            String newDictionaryPath = outputDirectory + "" +
                    STRINGS[57] + Segy_Dictionary.FILE_SUFFIX;
            // The dictionary is pointed at a new file name inside the output directory, and that
            // path is also stored in the parameter file.
            segyDictionary.setFileName(newDictionaryPath);

            // write parameters
            ParameterTree parameters = new ParameterTree();
            Date curDate = new Date();
            String dateStr = curDate.toString();
            parameters.bool_put(STRINGS[1], useDefaults);
            // The saved values are useDefaults, the header row count, the appended trace count, a
            // fixed string, the new dictionary path and the current date text.
            parameters.int_put(STRINGS[31], headerTable.row_count());
            parameters.long_put(STRINGS[51], appendedTraceCount);
            parameters.string_put(STRINGS[5], STRINGS[47]);
            parameters.string_put(STRINGS[6], newDictionaryPath);
            parameters.string_put(STRINGS[22], dateStr);

            String parameterFileName = outputDirectory + "" + STRINGS[15];
            parameters.save(parameterFileName);

            // offset profile
            String offsetFileName = outputDirectory + "" + STRINGS[49];
            // The two offset lists are written as separate files under the output directory.
            writeOffsetFile(offsetStats, STRINGS[42]);
            writeOffsetFile(offsetCounts, STRINGS[40]);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed = true;
            return false;
        }

        return true;
    }


    //region Offset Stats

    protected class OffsetBin {
        public double count = 1.0E-40; // tiny start value keeps sum / count finite
        public double extraCount = 0;
        public double sum = 0;
        public double extraSum = 0;
    }

    protected long traceLimit = 999;
    /**
     * Width of each offset bin; an offset of 60 with width 25 falls in bin 60 / 25 = 2.4,
     * truncated to 2.
     */
    protected double binWidth = 25;
    protected ArrayList<OffsetBin> offsetStats = new ArrayList<>();
    protected ArrayList<OffsetBin> offsetCounts = new ArrayList<>();

    /**
     * The first line holds the bin count, a separator and the bin width. Each following line holds
     * a bin's mean, sum / count, and its count. A gap bin created but never filled has sum 0 over
     * the tiny start count, so its mean is 0. Write errors are only logged, so a failed file does
     * not fail execute.
     */
    protected void writeOffsetFile(ArrayList<OffsetBin> list, String fileName) {
        try {

            String filePath = outputDirectory + "" + fileName;
            BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));

            writer.write(Integer.toString(list.size()));
            writer.write(STRINGS[8]);
            writer.write(Double.toString(binWidth));
            writer.newLine();

            for (OffsetBin bin : list) {
                double data1 = (bin.sum / bin.count);
                writer.write(Double.toString(data1));
                writer.write(STRINGS[12]);
                writer.write(Double.toString(bin.count));
                writer.newLine();
            }
            writer.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void accumulateOffsets(Ensemble ensemble) {
        try {

            // The three header indexes are looked up once per ensemble, then reused for every
            // trace in the loop.
            Tools_Ensemble.findFirstValidSample(ensemble);

            // get indexes
            EnsembleHeaderDictionary ensembleDictionary = ensemble.dictionary();
            int _shiftIndex = ensembleDictionary.getEntryIndex(STRINGS[21], STRINGS[55]);
            int _offsetIndex = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[54]);
            int _validIndex = ensemble.dictionary().getEntryIndex(STRINGS[35], STRINGS[48]);

            for (int i = 0; i < ensemble.traceCount(); ++i) {

                EnsembleTrace trace = ensemble.trace(i);
                FloatArrayWrapper data = trace.data();

                // get data
                int shiftSamples = trace.header().getInt(_shiftIndex);
                // The first valid time is the start coordinate plus the shift in samples times the
                // sample interval; for example, start 0, interval 2 and shift 50 give 100.
                double firstZ = data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * shiftSamples;
                double offset = trace.header().getDouble(_offsetIndex);
                int valid = trace.header().getInt(_validIndex);

                // A trace counts only if its valid flag is exactly 1, its shift is positive, and
                // both offset and firstZ are non-negative; any other trace is ignored.
                if (valid != 1 || shiftSamples <= 0 || offset < 0 || firstZ < 0) {
                    // invalid trace
                    continue;
                }

                int index = (int) (offset / binWidth);

                // Both lists grow to index + 1 bins, filling gaps with fresh bins, so a trace in
                // bin 5 on empty lists creates six bins in each.
                while (index >= offsetStats.size()) {
                    offsetStats.add(new OffsetBin());
                }

                while (index >= offsetCounts.size()) {
                    offsetCounts.add(new OffsetBin());
                }

                OffsetBin countBin = offsetCounts.get(index);
                OffsetBin cls = offsetStats.get(index);

                countBin.count += 1.0;
                countBin.sum += firstZ;

                cls.count += 1.0;
                cls.sum = cls.sum + firstZ + 20.0;
            }

        } catch (Exception e) {
            // Errors are logged and not rethrown, so a bad ensemble loses only its statistics and
            // the import continues.
            ExceptionMonitor.add(e);
        }
    }

    //endregion

    protected void appendEnsemble(long sequence, Ensemble ensemble) throws Exception {
        try {
            // Headers are stamped and geometry is applied before the offsets are read and before
            // the trace table receives the ensemble, so the appended ensemble carries the updated
            // headers.
            Tools_Ensemble.setHeaderValue(ensemble, STRINGS[35], STRINGS[41], 0, fileCounter, 0);
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[35], STRINGS[2], 0, sequence, 1L);

            geometry.apply(ensemble);


            accumulateOffsets(ensemble);

            // The table is created lazily from the first non-empty ensemble, which serves as its
            // template; later ensembles from any file are appended to it.
            if (traceTable == null) {
                traceTable = new TraceTable_Huge(traceTableDirectory, STRINGS[35], ensemble, 8);
            }

            int count = traceTable.appendEnsemble(ensemble);
            appendedTraceCount += count;
        } catch (Exception e) {
            // The exception is logged and rethrown, so execute's catch marks the run as failed.
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void importSegyFile(Segy segy, IProgressMonitor monitor) throws Exception {
        try {
            if (cancelled) {
                return;
            }
            // The path is converted to Unix form before File splits it into the name and the
            // parent directory stored in the file table.
            String s = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            File file = new File(s);

            // add to file table
            ++fileCounter;
            // Each imported file gets one file-table row, even if cancellation stops its reading
            // early.
            int row = fileTable.row_increment();
            fileTable.putInt(row, fileIndexColumn, fileCounter);
            fileTable.putString(row, fileNameColumn, file.getName());
            fileTable.putString(row, fileDirColumn, file.getParent());

            Ensemble ensemble = new Ensemble();
            // Reading uses batches of 2000 indexes; a 4500-trace file takes three passes, starting
            // at 0, 2000 and 4000.
            int bufferSize = 2000;
            long[] indexes = new long[bufferSize];
            long startTraceNumber = 0;
            segy.setSegyDictionary(segyDictionary);
            while (startTraceNumber < segy.traceCount()) {
                if (cancelled) {
                    break;
                }

                for (int i =0; i < bufferSize; ++i) {
                    indexes[i] = startTraceNumber + i;
                }
                // The reused ensemble is cleared before each batch, so it holds only the traces of
                // the current read.
                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, indexes, bufferSize, true, true);
                if (ensemble.traceCount() > 0) {
                    appendEnsemble(startTraceNumber, ensemble);
                }

                // The percentage is tracesWritten over the total; for example, 2000 traces read
                // out of 8000 shows 25.
                tracesWritten += ensemble.traceCount();
                String text = String.format(STRINGS[37], tracesWritten, headerTable.row_count());
                monitor.setMessage_Level1(text);
                monitor.setPercentDone(100.0 * (double) tracesWritten / (double) totalTraceCount);

                // loop iteration
                startTraceNumber += bufferSize;
            }
            // Garbage collection is requested once after each file's batches are done.
            System.gc();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    //endregion

}

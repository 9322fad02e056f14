package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Action;
import com.BrasaLin.Action.ActionManager;
import com.BrasaLin.Action.Export.ExportAction;
import com.BrasaLin.Action.Import.ImportAction;
import com.BrasaLin.Geometry.GeometryModel2;
import com.BrasaLin.JDBC.DatabaseAccess;
import com.BrasaLin.JDBC.DatabaseFactory;
import com.BrasaLin.Windows.Action.RefractionComponent;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Refraction.Database.DatabaseDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class RefractionProject {
    protected int openCount = 0;

    // manages the configuration of the project
    protected ParameterTree parameters;
    protected String configPath; // full path to the config file

    // header indices and types of the refraction table columns
    protected int selectedIndex = 0;
    protected int[] headerIndices = new int[50];
    protected DataType[] columnTypes = new DataType[50];
    protected boolean[] columnIsFloat = new boolean[50];

    // information about the seismic files
    protected Table_Abstract fileTable;
    protected ArrayList<SeismicFileEntry> files = new ArrayList<SeismicFileEntry>();

    // singleton
    protected static RefractionProject instance;

    // GeometryModel2
    protected GeometryModel2 geometry = new GeometryModel2();
    protected String geometryPath;

    // polygons
    protected PolygonPaintable paintable = new PolygonPaintable();
    protected String polygonPath = "";

    // major classes
    protected ActionManager actions = new ActionManager();

    // paths to all our data
    protected String projectName = null;
    protected String projectDir; // the root directory for the project
    protected String subDirectory;
    protected DatabaseAccess database;
    protected TraceTable_Huge_Wrapper traceTable;

    // refraction data
    protected Table_Abstract refractionTable; // all the data
    protected HashMap_Integer idMap; // maps ids to rows of the refraction table

    // file name
    public String fileName; // file name of the last segy file read
    public Segy_FileHeader binaryHeader; // the binary header of the last segy file read
    public byte[] ebcdicHeader; // the ebcdic header of the last segy file read

    // velocity curves used for the start and stop times
    protected double secondaryStep;
    protected double[] secondaryValues;
    protected double[] secondaryInterpolated;
    protected double primaryStep;
    protected double[] primaryValues;
    protected double[] primaryInterpolated;

    // refraction
    protected boolean refractionReady = false;
    protected double averageVelocity = 1.0;

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[52];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        nextChunk: while (true) {
            int key = 17;
            position++;
            if (position + chunkLength > encoded.length()) { java.util.Arrays.fill(decoded, count, decoded.length, ""); strings = decoded; break; }
            String chunk = encoded.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 105;
                            break;
                        case 3:
                            mask = 44;
                            break;
                        case 4:
                            mask = 82;
                            break;
                        case 5:
                            mask = 45;
                            break;
                        default:
                            mask = 59;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        instance = null;
                        break nextChunk;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue nextChunk;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkLength = '\n';
                        position = -1;
                        break;
                }
                key = 120;
                position++;
                chunk = encoded.substring(position, position + chunkLength);
                pass = 0;
            }
        }
    }

    public ParameterTree getParameters() {
        return parameters;
    }

    public ArrayList<SeismicFileEntry> getFiles() {
        return files;
    }

    // returns the path of the file with the given index
    public String getFilePath(int i) throws Exception {
        try {
            for (SeismicFileEntry file : files) {
                if (file.index == i)
                    return file.path;
            }

            throw new Exception(strings[23] + i);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    // gets the max number of samples per trace for all known files
    public int getMaxSamplesPerTrace() {
        try {
            int maxPerTrace = 0;
            for (SeismicFileEntry file : files) {
                if (file.seismicFile != null)
                    maxPerTrace = Math.max(maxPerTrace, file.seismicFile.samplesPerTrace());
            }

            return maxPerTrace;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }

    protected RefractionProject() {
        // nothing
    }

    // singleton access method
    public static RefractionProject getInstance() {
        try {
            if (instance == null)
                instance = new RefractionProject();

            return instance;
        } catch(Exception e) { ExceptionMonitor.add(e); }

        return null;
    }

    // properties

    public GeometryModel2 getGeometry() {
        return geometry;
    }

    public String getGeometryPath() {
        return geometryPath;
    }

    public PolygonPaintable getPaintable() {
        return paintable;
    }

    public void savePolygons() {
        try {
            paintable.save(polygonPath);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, paintable);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public ActionManager getActions() {
        return actions;
    }

    // main operations

    public void showRefractionWindow() {
        try {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
            RefractionComponent component = (RefractionComponent) manager
                    .showAndLockComponent(RefractionComponent.class.getName(), strings[36],
                            strings[26]);

            component.mode = RefractionComponent.ComponentMode.Refraction;

            component.update(null);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // replaces the queued actions with the given one and shows the Refraction Window
    public void runAction(Action action) {
        try {
            actions.clear();
            actions.add(action);

            showRefractionWindow();
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public String getProjectDir() {
        return projectDir;
    }

    public String getSubDirectory() {
        return subDirectory;
    }

    public DatabaseAccess getDatabase() {
        return database;
    }

    public TraceTable_Huge_Wrapper getTraceTable() {
        return traceTable;
    }

    public void closeTraceTable() {
        traceTable = null;
    }

    public void openTraceTable() {
        try {
            String path = projectDir + strings[43];
            traceTable = new TraceTable_Huge_Wrapper(path);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // sequences an export action followed by an import action
    public void runExportAndImport() {
        try {
            // configure the export action
            ExportAction export = new ExportAction();
            export.parameters.string_put(strings[21], strings[29]);

            // configure the import action
            ImportAction import_ = new ImportAction();
            import_.parameters.string_put(strings[5], strings[6]);

            // finish up
            actions.clear();
            actions.add(export);
            actions.add(import_);

            showRefractionWindow(); // display the actions
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // properties

    public Table_Abstract getRefractionTable() {
        return refractionTable;
    }

    public HashMap_Integer getIdMap() {
        return idMap;
    }

    // adds the columns of the table to the ensemble's header dictionary
    protected void registerColumns(Ensemble ensemble, Table_Abstract table) {
        try {
            if (headerIndices.length <= table.column_count())
                headerIndices = new int[20 + table.column_count()];

            if (columnTypes.length <= table.column_count())
                columnTypes = new DataType[20 + table.column_count()];

            if (columnIsFloat.length <= table.column_count())
                columnIsFloat = new boolean[20 + table.column_count()];

            String label = table.name();
            for (int k = 0; k < table.column_count(); ++k) {
                String name = table.column_name(k);

                columnTypes[k] = table.column_type(k);
                headerIndices[k] = ensemble.dictionary().addEntry(label, name, columnTypes[k]);

                columnIsFloat[k] = (columnTypes[k] == DataType.Double || columnTypes[k] == DataType.Float);
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // goes through all the traces in an ensemble and copies the matching refraction table row into their headers
    public void applyRefractionHeaders(Ensemble ensemble) {
        try {
            if (!ensemble.dictionary().containsEntry(strings[17], strings[14]))
                return;

            int lineIndex = ensemble.dictionary().getEntryIndex(strings[17], strings[14]);

            // Create a new column.
            int tableIndex = ensemble.dictionary().addEntry(strings[40], strings[30], DataType.Int);

            // load the data associated with columns that might not be present yet
            registerColumns(ensemble, refractionTable);

            // For each trace in the ensemble, we simply set the rows from the
            // table to the table index we just added.
            for (int t = 0; t < ensemble.traceCount(); ++t) {
                Column_Abstract header = ensemble.trace(t).header();
                int nLineIndex = header.getInt(lineIndex);
                int row = idMap.get(nLineIndex);
                header.putInt(tableIndex, row);

                // now add the rest of the columns and copy their values
                for (int k = 0; k < refractionTable.column_count(); ++k) {
                    int index = headerIndices[k];
                    boolean isFloat = columnIsFloat[k];
                    if (isFloat)
                        header.putDouble(index, refractionTable.getDouble(row, k));
                    else
                        header.putInt(index, refractionTable.getInt(row, k));
                }
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // resets the trace flags and applies the refraction headers
    public void prepareEnsemble(Ensemble ensemble, boolean doFilter, boolean doAlign) {
        try {
            for (int i = 0; i < ensemble.traceCount(); i++) {
                ensemble.trace(i).muted = false;
                ensemble.trace(i).dead = false;
            }

            applyRefractionHeaders(ensemble);
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // goes through all the traces and computes their start and stop times
    protected void computeTraceTimes(Ensemble ensemble) {
        try {
            ensemble.dictionary().getEntryIndex(strings[49], strings[9]);
            int azimuthSCoord = ensemble.dictionary().getEntryIndex(strings[17], strings[32]);

            // new columns to add
            int startIndex = ensemble.dictionary().addEntry(strings[17], strings[27], DataType.Double);
            int stopIndex = ensemble.dictionary().addEntry(strings[17], strings[39], DataType.Double);

            int scInc = ensemble.dictionary().getEntryIndex(strings[17], strings[51]);

            double start = 0.0, offsetStart = 0.0;
            double stop = 0.0, offsetStop = 0.0;

            // compute
            for (int t = 0; t < ensemble.traceCount(); ++t) {
                EnsembleTrace trace = ensemble.trace(t);
                int sc_inc = trace.header().getInt(scInc);

                if (sc_inc > 0) {
                    // the first sample coordinate plus the sample shift
                    double actualZeroTime = trace.data().getFirstSampleCoord_WithShifts() + sc_inc * trace.data().getSampleInterval();
                    start = actualZeroTime;
                    stop  = actualZeroTime + 20.0;
                } else {
                    double offsetSecondary = trace.header().getDouble(azimuthSCoord);

                    // compute the start time
                    offsetStart = offsetSecondary;
                    int index = (int) (offsetStart / primaryStep);
                    index = Math.max(0, index);
                    index = Math.min(index, primaryInterpolated.length - 1);
                    start = primaryInterpolated[index];

                    // compute the stop time
                    offsetStop = offsetSecondary;
                    index = (int) (offsetStop / secondaryStep);
                    index = Math.max(0, index);
                    index = Math.min(index, secondaryInterpolated.length - 1);
                    stop = secondaryInterpolated[index];
                }

                trace.header().putDouble(startIndex, start);
                trace.header().putDouble(stopIndex, stop);
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // reads trace headers and trace data into an ensemble, also computes some of the headers, such as start and stop
    public void loadEnsemble(Ensemble ensemble, int ensembleIndex, boolean readData) {
        try {
            // clear the existing data
            long currentTime = 0;
            currentTime = System.currentTimeMillis();

            // load the headers from the trace table
            ensemble.clearTraces(false);
            traceTable.populateEnsemble(ensemble, strings[4], ensembleIndex, ensembleIndex);

            prepareEnsemble(ensemble, true, true);

            // update the headers, append any new columns
            if (readData)
                populateFromFiles(ensemble, false, true);

            // update the start and stop times
            computeTraceTimes(ensemble);

            long totalTime = System.currentTimeMillis() - currentTime;
            System.out.println(strings[8] + Long.toString(totalTime));
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // sorts the ensemble and reads the trace data from every file in the file list
    public void populateFromFiles(Ensemble ensemble, boolean readExtendedLabel, boolean readLags) {
        try {
            ensemble.sortLong(0, strings[17], strings[41], strings[17], strings[7]);

            // now we need to open all these files again
            for (SeismicFileEntry file : files) {
                if (file.seismicFile == null)
                    continue;

                // its a segy file, also keep its headers
                if (file.seismicFile instanceof Segy) {
                    Segy segy = (Segy) file.seismicFile;
                    segy.k = true;
                    segy.populateEnsembleWithData(ensemble, file.index);

                    binaryHeader = segy.binaryHeader();
                    fileName = segy.fileName();
                    ebcdicHeader = segy.ebcdicBytes();
                    continue;
                }

                file.seismicFile.populateEnsembleWithData(ensemble, file.index);
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // opens a project by name, stored in the avo project directory, a project is a folder containing a configuration file,
    // loads the project and attempts to open all files listed in the table
    public void openProject(String filename) throws Exception {
        try {
            if (projectName != null)
                throw new Exception(strings[22]);

            // full path to project
            projectDir = SharedApplicationData.avoProjectPath() + filename;
            if (!Tools_FileSystem.exists_path(projectDir))
                throw new Exception(strings[2]);

            // read configuration
            configPath = projectDir + strings[47];
            parameters = new ParameterTree();
            parameters.read(configPath);

            // update the number of times the project has been opened
            openCount = parameters.int_get(strings[38], 1);
            parameters.int_put(strings[20], openCount + 1);

            String name = parameters.string_get(strings[13], strings[16]);
            SharedApplicationData.singleton().setDatabaseDriver(name);

            // export directory
            subDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[50]);

            // information about all the files, and attempts to open them
            loadFileTable(true);

            // opens the polygon paintable
            polygonPath = projectDir + strings[25];
            paintable.load(polygonPath);

            // other important tables
            name = projectDir + strings[0];
            database = DatabaseFactory.open(false, name);
            loadRefractionTable();

            name = projectDir + strings[35];
            traceTable = new TraceTable_Huge_Wrapper(name);

            loadVelocityTable(strings[11], false);
            loadVelocityTable(strings[10], true);
            computeAverageVelocity();

            // geometry listing
            geometryPath = projectDir + strings[1];
            geometry.load(geometryPath);
            projectName = filename;
        } catch(Exception e) { ExceptionMonitor.add(e); throw e;}
    }

    // loads a velocity curve and fills in the rows whose values are missing
    protected void loadVelocityTable(String filename, boolean primary) {
        try {
            filename = projectDir + filename;
            BufferedReader br = new BufferedReader(new FileReader(filename));

            String line = br.readLine(); // first line holds the row count and the step
            ArrayList<String> tokens = Tools_Strings.tokenizer_space(line, false);
            int rowCount = Integer.parseInt(tokens.get(0));
            double dy = Double.parseDouble(tokens.get(1));

            double[] ya = new double[rowCount];
            double[] xb = new double[rowCount];

            // the remaining lines have data
            int row = 0;
            int firstGoodRow = -9999, lastGoodRow = 0;
            line = br.readLine();
            while (line != null) {
                tokens = Tools_Strings.tokenizer_space(line, false);

                xb[row] = Double.parseDouble(tokens.get(0));
                ya[row] = Double.parseDouble(tokens.get(1));

                if (ya[row] > 0.5) {
                    if (firstGoodRow < 0)
                        firstGoodRow = row; // only get the first good one

                    lastGoodRow = row;
                }

                line = br.readLine();
                ++row;
            }

            br.close();

            // extrapolate after the last good row
            for (int k = lastGoodRow; k < rowCount; ++k)
                xb[k] = xb[lastGoodRow];

            // extrapolate before the first good row
            for (int k = 0; k < firstGoodRow; ++k)
                xb[k] = xb[firstGoodRow];

            // interpolate anything between the first and last good rows
            for (int k = firstGoodRow + 1; k < lastGoodRow; ++k) {
                if (ya[k] < 0.5) { // interpolate nearest good values (not below 0.5)
                    // search for the next good value
                    int m = k + 1;
                    while (ya[m] < 0.5)
                        ++m;

                    // search for the last good value
                    int n = k - 1;
                    while (ya[n] < 0.5)
                        --n;

                    double a = (xb[m] - xb[n]) / (m - n);
                    double b = xb[m] - a * m;
                    xb[k] = a * k + b;
                }

                System.out.println(String.format(strings[3],
                        k, (int) ya[k], (float) xb[k]));
            }

            if (primary) {
                primaryStep = dy;
                primaryValues = ya;
                primaryInterpolated = xb;
            } else {
                secondaryStep = dy;
                secondaryValues = ya;
                secondaryInterpolated = xb;
            }
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    // reads the file table of the project directory and opens the listed files,
    // the parameters and the project directory must be set up before calling this method
    public void loadFileTable(boolean openRejectedFiles) throws Exception {
        try {
            files.clear();

            String type = parameters.string_get(strings[12]);

            type.equalsIgnoreCase(strings[37]);
            type.equalsIgnoreCase(strings[33]);

            fileTable = Table_Memory.readTable(projectDir, strings[28]);
            if (fileTable == null)
                return;

            int fileIndexColumn = fileTable.column_indexOfColumn(strings[34]);
            int pathColumn = fileTable.column_indexOfColumn(strings[5]);
            int directoryColumn = fileTable.column_indexOfColumn(strings[15]);

            boolean doCancel = false;

            for (int k = 0; k < fileTable.row_count(); ++k) {
                SeismicFileEntry fileEntry = new SeismicFileEntry();
                fileEntry.index = fileTable.getInt(k, fileIndexColumn);
                fileEntry.name = fileTable.getString(k, pathColumn);
                fileEntry.directory = fileTable.getString(k, directoryColumn);

                // get the full path of the file
                fileEntry.path = fileEntry.directory + fileEntry.name;

                // open the file
                if (Tools_FileSystem.exists_file(fileEntry.path)) {
                    Segy segy = new Segy();
                    segy.setFileName(fileEntry.path);
                    if (segy.isFileOK())
                        fileEntry.seismicFile = segy;
                }

                files.add(fileEntry);
            }

            if (!doCancel)
                return;

            JOptionPane.showMessageDialog(null, strings[45],
                    "",
                    JOptionPane.ERROR_MESSAGE);

            if (openRejectedFiles == false)
                return;

            // we can optionally open the table for editing
            new DatabaseDialog();

            loadFileTable(false);
        } catch(Exception e) { ExceptionMonitor.add(e); throw e;}
    }

    // reads the refraction table from the database and maps its ids
    public void loadRefractionTable() {
        try {
            refractionTable = database.readTable(strings[42], strings[18], 0);
            idMap = refractionTable.createMapID();
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public boolean isRefractionReady() {
        return refractionReady;
    }

    public double getAverageVelocity() {
        return averageVelocity;
    }

    // uses weights and thicknesses to compute the average velocity
    public void computeAverageVelocity() {
        // (sum of t * W * velocity) / (t * W)
        try {
            refractionReady = false;
            if (!refractionTable.column_exists(strings[19]))
                return;

            refractionTable.column_indexOfColumn(strings[24]);
            refractionTable.column_indexOfColumn(strings[46]);
            int velCol = refractionTable.column_indexOfColumn(strings[31]);
            int thickCol = refractionTable.column_indexOfColumn(strings[48]);
            int weightColumn = refractionTable.column_indexOfColumn(strings[44]);

            double num = 0, denom = 1e-20;
            for (int k = 0; k < refractionTable.row_count(); ++k) {
                double thick = refractionTable.getDouble(k, thickCol);
                double weight = refractionTable.getDouble(k, weightColumn);
                double velocity = refractionTable.getDouble(k, velCol);

                // only rows with positive velocity, weight and thickness count
                if (velocity > 0 && weight > 0 && thick > 0) {
                    num += weight * thick * velocity;
                    denom += weight * thick;
                }
            }
            averageVelocity = num / denom;

            refractionReady = true;
        } catch(Exception e) { ExceptionMonitor.add(e); }
    }

    public static class SeismicFileEntry {
        public String name;
        public String directory;
        public String path;
        public int index;
        public ISeismicFile seismicFile;
        private static String lastTag;

        static {
            if (getLastTag() != null)
                setLastTag("");
        }

        public static void setLastTag(String refLastTag) {
            lastTag = refLastTag;
        }

        public static String getLastTag() {
            return lastTag;
        }
    }
}

package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Geometry.EnsembleGroupTables;

/**
 * Builds a geometry from two SEG-Y files and saves it in its folder under the
 * geometry project path.
 * <ul>
 * <li>setFile reads the trace headers of a file; getTables shows its traces grouped by line.
 * <li>prepare builds, from the traces of both files, the source table (one row per
 * field record), the receiver table (one row per receiver position, on a grid of
 * {@link #RECEIVER_SPACING}) and the cross-reference table (one row per trace).
 * <li>execute saves the three tables and the parameters in the geometry folder.
 * </ul>
 */
public class GeometryJob extends GeometryRole
{
    /** Names of the header entries read from the files, and of the table columns. */
    public static final String ID = "ID";
    public static final String X = "X";
    public static final String Y = "Y";
    public static final String ELEVATION = "ELEVATION";
    public static final String SOURCE_ID = "SOURCE";
    public static final String RECEIVER_ID = "RECEIVER";
    public static final String FILE_NUMBER = "FILE";
    public static final String TRACE_NUMBER = "TRACE";
    public static final String CHANNEL = "CHANNEL";
    public static final String OFFSET = "OFFSET";

    /** Receivers closer than this (in coordinate units) are one receiver. */
    public static final double RECEIVER_SPACING = 1.0;

    /** Parameter keys of the input files. */
    public static final String PRIMARY_FILE_KEY = "primaryFile";
    public static final String SECONDARY_FILE_KEY = "secondaryFile";

    protected static final int CHUNK_TRACES = 2000;

    protected Ensemble[] ensembles = { new Ensemble(), new Ensemble() };
    protected EnsembleGroupTables[] slotTables = new EnsembleGroupTables[2];

    protected Table_Abstract sourceTable = null;
    protected Table_Abstract receiverTable = null;
    protected Table_Abstract crossTable = null;

    public String errorMessage = "";

    /**
     * Opens the geometry of that name in the geometry project folder (made when missing).
     * @param name geometry name
     */
    public GeometryJob(String name)
    {
        try
        {
            for (int slot = 0; slot < slotTables.length; ++slot)
            {
                slotTables[slot] = createTables(ensembles[slot]);
            }
            String projectPath = SharedApplicationData.geometryProjectPath();
            String directory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, name);
            if (directory == null)
            {
                errorMessage = "no geometry folder for " + name;
                return;
            }
            open(directory);
            geometryName = name;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** @return the group tables shown for a slot's traces */
    protected EnsembleGroupTables createTables(Ensemble ensemble)
    {
        return new EnsembleGroupTables(ensemble);
    }

    /** @return the parameters of the geometry */
    public ParameterTree getParameters()
    {
        return parameters();
    }

    /**
     * Reads the trace headers of a SEG-Y file into the slot and groups its traces.
     * @param slot PRIMARY or SECONDARY
     * @param path the file
     */
    public void setFile(GeometrySlot slot, String path)
    {
        try
        {
            parameters.string_put(slot == GeometrySlot.PRIMARY ? PRIMARY_FILE_KEY : SECONDARY_FILE_KEY, path);
            readFile(ensembles[slot.ordinal()], path, slot.ordinal() + 1);
            slotTables[slot.ordinal()].loadGroups();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** @return the tables of the slot's traces grouped by line */
    public EnsembleGroupTables getTables(GeometrySlot slot)
    {
        return slotTables[slot.ordinal()];
    }

    /**
     * Builds the source, receiver and cross-reference tables from the traces of both files.
     * @return false on error
     */
    public boolean prepare()
    {
        try
        {
            sourceTable = new Table_Memory();
            sourceTable.setName(sourceTableName);
            receiverTable = new Table_Memory();
            receiverTable.setName(receiverTableName);
            crossTable = new Table_Memory();
            crossTable.setName(crossTableName);

            TableParser sourceParser = new TableParser(sourceTable);
            TableParser receiverParser = new TableParser(receiverTable);
            receiverParser.marineMode = true;
            receiverParser.stationSpacing = RECEIVER_SPACING;

            int sourceColumn = crossTable.column_append(SOURCE_ID, DataType.Int);
            int receiverColumn = crossTable.column_append(RECEIVER_ID, DataType.Int);
            int fileColumn = crossTable.column_append(FILE_NUMBER, DataType.Int);
            int traceColumn = crossTable.column_append(TRACE_NUMBER, DataType.Int);
            int channelColumn = crossTable.column_append(CHANNEL, DataType.Int);
            int offsetColumn = crossTable.column_append(OFFSET, DataType.Double);

            for (Ensemble ensemble : ensembles)
            {
                if (ensemble.traceCount() < 1)
                {
                    continue;
                }
                sourceParser.handleEnsemble(ensemble);

                // gives each trace the id of its receiver position
                receiverParser.handleEnsemble(ensemble);

                EnsembleHeaderDictionary dictionary = ensemble.dictionary();
                int sourceEntry = dictionary.getEntryIndex(sourceTableName, ID);
                int receiverEntry = dictionary.getEntryIndex(receiverTableName, ID);
                int fileEntry = dictionary.getEntryIndex(crossTableName, FILE_NUMBER);
                int traceEntry = dictionary.getEntryIndex(crossTableName, TRACE_NUMBER);
                int channelEntry = dictionary.getEntryIndex(crossTableName, CHANNEL);
                int offsetEntry = dictionary.getEntryIndex(crossTableName, OFFSET);
                for (int t = 0; t < ensemble.traceCount(); ++t)
                {
                    Column_Abstract header = ensemble.trace(t).header();
                    int row = crossTable.row_increment();
                    crossTable.putInt(row, sourceColumn, header.getInt(sourceEntry));
                    crossTable.putInt(row, receiverColumn, header.getInt(receiverEntry));
                    crossTable.putInt(row, fileColumn, header.getInt(fileEntry));
                    crossTable.putInt(row, traceColumn, header.getInt(traceEntry));
                    crossTable.putInt(row, channelColumn, header.getInt(channelEntry));
                    crossTable.putDouble(row, offsetColumn, header.getDouble(offsetEntry));
                }
            }

            tables.put(sourceTableName, sourceTable);
            tables.put(receiverTableName, receiverTable);
            tables.put(crossTableName, crossTable);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }

    /**
     * Saves the tables built by prepare and the parameters in the geometry folder.
     * @return false when nothing was prepared or on error
     */
    public boolean execute()
    {
        try
        {
            if (geometryDirectory == null || sourceTable == null)
            {
                return false;
            }
            sourceTable.saveToPath(geometryDirectory);
            receiverTable.saveToPath(geometryDirectory);
            crossTable.saveToPath(geometryDirectory);
            parameters.save(parameterFilePath());
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }

    /**
     * Reads the trace headers of a SEG-Y file into the ensemble (no samples) and
     * gives each trace the file number and its 1-based trace number in the file.
     */
    protected void readFile(Ensemble ensemble, String path, int fileNumber)
    {
        ensemble.clearTraces(false);
        Segy segy = new Segy();
        segy.setFileName(path);
        if (!segy.isFileOK())
        {
            errorMessage = "not a SEG-Y file: " + path;
            return;
        }
        segy.setSegyDictionary(createDictionary());

        long[] traceNumbers = new long[CHUNK_TRACES];
        for (long first = 0; first < segy.traceCount(); first += CHUNK_TRACES)
        {
            int count = (int) Math.min(CHUNK_TRACES, segy.traceCount() - first);
            for (int i = 0; i < count; ++i)
            {
                traceNumbers[i] = first + i;
            }
            segy.populateEnsemble(ensemble, traceNumbers, count, true, false);
        }

        EnsembleHeaderDictionary dictionary = ensemble.dictionary();
        int fileEntry = dictionary.addEntry(crossTableName, FILE_NUMBER, DataType.Int);
        int traceEntry = dictionary.addEntry(crossTableName, TRACE_NUMBER, DataType.Int);
        for (int t = 0; t < ensemble.traceCount(); ++t)
        {
            Column_Abstract header = ensemble.trace(t).header();
            header.putInt(fileEntry, fileNumber);
            header.putInt(traceEntry, t + 1);
        }
    }

    /**
     * @return the SEG-Y rev1 trace header fields read: field record number and source
     *         position for the source, receiver position, channel and offset
     */
    protected static Segy_Dictionary createDictionary()
    {
        Segy_Dictionary d = new Segy_Dictionary();
        Segy_Dictionary.Modification none = Segy_Dictionary.Modification.None;
        Segy_Dictionary.Modification coordinate = Segy_Dictionary.Modification.CoordinateScalar;
        Segy_Dictionary.Modification elevation = Segy_Dictionary.Modification.ElevationScalar;

        // the first entry of a station category is its id, then x and y
        d.addEntry(sourceTableName, ID, DataType.Int, DataType.Int, 8, none, 1);
        d.addEntry(sourceTableName, X, DataType.Double, DataType.Int, 72, coordinate, 1);
        d.addEntry(sourceTableName, Y, DataType.Double, DataType.Int, 76, coordinate, 1);
        d.addEntry(sourceTableName, ELEVATION, DataType.Double, DataType.Int, 44, elevation, 1);

        // the receiver id is given by its position
        d.addEntry(receiverTableName, ID, DataType.Int, DataType.Int, 12, none, 1);
        d.addEntry(receiverTableName, X, DataType.Double, DataType.Int, 80, coordinate, 1);
        d.addEntry(receiverTableName, Y, DataType.Double, DataType.Int, 84, coordinate, 1);
        d.addEntry(receiverTableName, ELEVATION, DataType.Double, DataType.Int, 40, elevation, 1);

        d.addEntry(crossTableName, CHANNEL, DataType.Int, DataType.Int, 12, none, 1);
        d.addEntry(crossTableName, OFFSET, DataType.Double, DataType.Int, 36, none, 1);
        return d;
    }
}

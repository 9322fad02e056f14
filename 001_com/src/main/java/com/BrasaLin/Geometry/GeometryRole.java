package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Data.DataType;
import com.BrasaLin.Windows.ASCII.AsciiMapping;
import com.BrasaLin.Windows.ASCII.ColumnMapping;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A geometry document: a folder under the geometry project path that holds the
 * parameters of the geometry and its tables (source, receiver and cross-reference),
 * each table saved in its own table file.
 * <ul>
 * <li>The primary table holds the sources, the secondary table the receivers and
 * the data table the cross-reference rows that relate traces to them.
 * <li>The index file is the parameter file of the geometry; when the index path
 * names the folder itself, the parameters are kept in {@link #PARAMETER_FILE} in it.
 * <li>The column mappings (columnMapping) tell where the fields of a table stand: for
 * the three tables, in the records of their text files (SPS rev 2.1 point and
 * relation records); under other names, in the SEG-Y trace headers. They are kept
 * in the parameters.
 * </ul>
 */
public class GeometryRole
{
    /** The input files of a geometry job. */
    public static final GeometrySlot PRIMARY = GeometrySlot.PRIMARY;
    public static final GeometrySlot SECONDARY = GeometrySlot.SECONDARY;

    /** The three tables of a geometry, e.g. to select a mapping. */
    public static final int SOURCE = 0;
    public static final int RECEIVER = 1;
    public static final int CROSS = 2;

    /** Names of the source, receiver and cross-reference tables. */
    public static final String sourceTableName = "source";
    public static final String receiverTableName = "receiver";
    public static final String crossTableName = "cross";

    /** File of the parameters when the index path is the geometry folder. */
    public static final String PARAMETER_FILE = "geometry.parameters";

    protected String geometryName = "";
    protected String geometryDirectory = null;
    protected String indexFilePath = null;
    protected TableReader tableReader = new TableReader();
    protected boolean loaded = false;

    /** The tables of the geometry by name. */
    public HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();

    protected String primaryTableName = sourceTableName;
    protected String secondaryTableName = receiverTableName;
    protected String dataTableName = crossTableName;

    protected ParameterTree parameters = new ParameterTree();
    protected GenericObjectListener listeners = new GenericObjectListener();

    /** Parameter sub-tree of a column mapping: this prefix and the mapping's name. */
    public static final String MAPPING_KEY = "mapping:";

    /** The column mappings asked for, by name. */
    protected HashMap<String, ColumnMapping> mappings = new HashMap<String, ColumnMapping>();

    /**
     * Opens the geometry folder (made when missing) and reads its parameters and tables.
     * @param directory the geometry folder
     */
    protected void open(String directory)
    {
        try
        {
            File folder = new File(directory);
            geometryName = folder.getName();
            geometryDirectory = Tools_FileSystem.confirmSubDirectoryExists(folder.getAbsolutePath(), "");
            indexFilePath = geometryDirectory;
            tableReader.read(indexFilePath);
            loaded = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** @return the parameters of the geometry */
    public ParameterTree parameters()
    {
        return parameters;
    }

    /**
     * Writes the parameters to the index file of the geometry. Values in the file that
     * this document does not hold are kept, so that two documents open on one geometry
     * do not drop each other's settings.
     */
    public void saveParameters()
    {
        try
        {
            storeSettings();
            String path = parameterFilePath();
            if (path == null)
            {
                return;
            }
            ParameterTree saved = new ParameterTree();
            if (Tools_FileSystem.exists_file(path))
            {
                saved.read(path);
            }
            saved.fromText(parameters.toText());
            saved.save(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** The settings of the geometry have changed: keep them. */
    public void updateGeometry()
    {
        saveParameters();
    }

    /** Tells the views of the geometry to show it again. */
    public void refreshViews()
    {
        try
        {
            listeners.broadcast(this, null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** @return the listeners told by refreshViews */
    public GenericObjectListener getListeners()
    {
        return listeners;
    }

    /** @return the parameter file of the open geometry; null before a folder is opened */
    protected String parameterFilePath()
    {
        return indexFilePath == null ? null : parameterFileOf(indexFilePath);
    }

    /**
     * @param indexPath the index file or the geometry folder
     * @return the parameter file: the index file, or {@link #PARAMETER_FILE} in the
     *         folder when the index path names the folder
     */
    protected static String parameterFileOf(String indexPath)
    {
        File index = new File(indexPath);
        if (index.isDirectory() || indexPath.endsWith(File.separator))
        {
            return new File(index, PARAMETER_FILE).getPath();
        }
        return indexPath;
    }

    /**
     * @param name name of a mapping: a table name, or the name of a trace header mapping
     * @return the mapping of that name, read from the parameters when they hold it
     */
    public ColumnMapping columnMapping(String name)
    {
        ColumnMapping mapping = mappings.get(name);
        if (mapping == null)
        {
            mapping = new ColumnMapping(name, defaultEntries(name));
            mapping.read(parameters.ParameterTree_get(MAPPING_KEY + name));
            mappings.put(name, mapping);
        }
        return mapping;
    }

    /**
     * @param table SOURCE, RECEIVER or CROSS
     * @return the fields of that table's text file
     */
    public AsciiMapping getMapping(int table)
    {
        switch (table)
        {
            case SOURCE:
                return columnMapping(sourceTableName);
            case RECEIVER:
                return columnMapping(receiverTableName);
            default:
                return columnMapping(crossTableName);
        }
    }

    /** Puts the mappings into the parameters (saveParameters calls it). */
    protected void storeSettings()
    {
        for (ColumnMapping mapping : mappings.values())
        {
            mapping.write(parameters.ParameterTree_get(MAPPING_KEY + mapping.name()));
        }
    }

    /**
     * @return the fields a mapping of that name starts with: the SPS rev 2.1 point
     *         record for the source and the receiver table, the relation record for
     *         the cross-reference table, and the geometry fields of a SEG-Y trace
     *         header for any other name
     */
    public static ArrayList<ColumnMapping.Entry> defaultEntries(String name)
    {
        if (sourceTableName.equals(name))
        {
            return pointRecord("SOURCE_");
        }
        if (receiverTableName.equals(name))
        {
            return pointRecord("RECEIVER_");
        }
        if (crossTableName.equals(name))
        {
            return relationRecord();
        }
        return traceHeader();
    }

    /** Fields of an SPS point (S or R) record; the station values get the prefix. */
    protected static ArrayList<ColumnMapping.Entry> pointRecord(String prefix)
    {
        ArrayList<ColumnMapping.Entry> e = new ArrayList<ColumnMapping.Entry>();
        e.add(new ColumnMapping.Entry("RECORD", 1, DataType.Text, false));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.LINE, 2, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.POINT, 12, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.INDEX, 24, DataType.Int, true));
        e.add(new ColumnMapping.Entry("POINT_CODE", 25, DataType.Text, false));
        e.add(new ColumnMapping.Entry(prefix + "STATIC", 27, DataType.Double, true));
        e.add(new ColumnMapping.Entry(prefix + "DEPTH", 31, DataType.Double, true));
        e.add(new ColumnMapping.Entry(prefix + "DATUM", 35, DataType.Double, false));
        e.add(new ColumnMapping.Entry(prefix + "UPHOLE_TIME", 39, DataType.Double, true));
        e.add(new ColumnMapping.Entry(prefix + "WATER_DEPTH", 41, DataType.Double, false));
        e.add(new ColumnMapping.Entry(prefix + "X", 47, DataType.Double, true));
        e.add(new ColumnMapping.Entry(prefix + "Y", 56, DataType.Double, true));
        e.add(new ColumnMapping.Entry(prefix + "ELEVATION", 66, DataType.Double, true));
        e.add(new ColumnMapping.Entry("DAY", 72, DataType.Int, false));
        e.add(new ColumnMapping.Entry("TIME", 75, DataType.Int, false));
        return e;
    }

    /** Fields of an SPS relation (X) record. */
    protected static ArrayList<ColumnMapping.Entry> relationRecord()
    {
        ArrayList<ColumnMapping.Entry> e = new ArrayList<ColumnMapping.Entry>();
        e.add(new ColumnMapping.Entry("RECORD", 1, DataType.Text, false));
        e.add(new ColumnMapping.Entry("FIELD_TAPE", 2, DataType.Text, false));
        e.add(new ColumnMapping.Entry("FIELD_RECORD", 8, DataType.Int, true));
        e.add(new ColumnMapping.Entry("RECORD_INCREMENT", 16, DataType.Int, false));
        e.add(new ColumnMapping.Entry("INSTRUMENT", 17, DataType.Text, false));
        e.add(new ColumnMapping.Entry("SOURCE_LINE", 18, DataType.Int, true));
        e.add(new ColumnMapping.Entry("SOURCE_POINT", 28, DataType.Int, true));
        e.add(new ColumnMapping.Entry("SOURCE_INDEX", 38, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.FROM_CHANNEL, 39, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.TO_CHANNEL, 44, DataType.Int, true));
        e.add(new ColumnMapping.Entry("CHANNEL_INCREMENT", 49, DataType.Int, false));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.RECEIVER_LINE, 50, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.FROM_RECEIVER, 60, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.TO_RECEIVER, 70, DataType.Int, true));
        e.add(new ColumnMapping.Entry(ReceiverGeometry.RECEIVER_INDEX, 80, DataType.Int, true));
        return e;
    }

    /**
     * Geometry fields of a SEG-Y rev 1 trace header, from the source and the receiver
     * table: coordinates scaled by the coordinate scalar (bytes 71-72), elevations
     * and depth by the elevation scalar (bytes 69-70).
     */
    protected static ArrayList<ColumnMapping.Entry> traceHeader()
    {
        ArrayList<ColumnMapping.Entry> e = new ArrayList<ColumnMapping.Entry>();
        e.add(new ColumnMapping.Entry("SOURCE_X", 73, DataType.Int, true, true, false));
        e.add(new ColumnMapping.Entry("SOURCE_Y", 77, DataType.Int, true, true, false));
        e.add(new ColumnMapping.Entry("SOURCE_ELEVATION", 45, DataType.Int, true, false, true));
        e.add(new ColumnMapping.Entry("SOURCE_DEPTH", 49, DataType.Int, true, false, true));
        e.add(new ColumnMapping.Entry("SOURCE_UPHOLE_TIME", 95, DataType.Short, true));
        e.add(new ColumnMapping.Entry("RECEIVER_X", 81, DataType.Int, true, true, false));
        e.add(new ColumnMapping.Entry("RECEIVER_Y", 85, DataType.Int, true, true, false));
        e.add(new ColumnMapping.Entry("RECEIVER_ELEVATION", 41, DataType.Int, true, false, true));
        return e;
    }

    /**
     * Reads the parameters and the tables of a geometry folder.
     */
    public class TableReader
    {
        /**
         * Reads the parameter file (the index file, or the one in the folder) when it
         * exists, and every table file of the folder into the tables map.
         * @param path the index file or the geometry folder
         */
        public void read(String path) throws Exception
        {
            File index = new File(path);
            File folder = index.isDirectory() ? index : index.getParentFile();

            String parameterPath = parameterFileOf(path);
            if (Tools_FileSystem.exists_file(parameterPath))
            {
                parameters.read(parameterPath);
            }

            tables.clear();
            File[] files = folder == null ? null : folder.listFiles();
            if (files == null)
            {
                return;
            }
            Arrays.sort(files);
            for (File file : files)
            {
                String fileName = file.getName();
                if (!file.isFile() || !fileName.endsWith(Table_Abstract.FILE_SUFFIX))
                {
                    continue;
                }
                String tableName = fileName.substring(0, fileName.length() - Table_Abstract.FILE_SUFFIX.length());
                Table_Memory table = Table_Memory.readTable(folder.getPath(), tableName);
                if (table != null)
                {
                    tables.put(table.name(), table);
                }
            }
        }
    }
}

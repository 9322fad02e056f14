package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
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

    /** Writes the parameters to the index file of the geometry. */
    public void saveParameters()
    {
        try
        {
            String path = parameterFilePath();
            if (path == null)
            {
                return;
            }
            parameters.save(path);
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

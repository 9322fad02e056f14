package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiFieldSet;
import com.BrasaLin.Windows.ASCII.ColumnMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A geometry document opened by its folder path, with a text data file for each
 * of its three tables: the sources, the receivers and the cross-reference rows.
 * <ul>
 * <li>The layout of a data file is the column mapping of its key; its filter is the
 * start of the lines shown.
 * <li>Field sets (getFieldSet) are lists of trace header fields edited a field at a
 * time; they start as the column mapping of their name and are kept in the parameters.
 * </ul>
 */
public class GeometryModel extends GeometryRole
{
    /** Keys of the three data files; each is also the name of the table parsed from it. */
    public static final String FIRST_SOURCE = sourceTableName;
    public static final String SECOND_SOURCE = receiverTableName;
    public static final String THIRD_SOURCE = crossTableName;

    /** Suffix of the data files in the geometry folder. */
    public static final String DATA_FILE_SUFFIX = ".txt";

    /** Parameter sub-tree of a field set, and parameter of a filter: this prefix and the name. */
    public static final String FIELD_SET_KEY = "fields:";
    public static final String FILTER_KEY = "filter:";

    /** The field sets asked for, by name. */
    protected HashMap<String, AsciiFieldSet> fieldSets = new HashMap<String, AsciiFieldSet>();

    /**
     * Opens the geometry folder (made when missing).
     * @param path the geometry folder
     */
    public GeometryModel(String path)
    {
        try
        {
            open(path);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /** @return the parameters of the geometry */
    public ParameterTree getParameters()
    {
        return parameters();
    }

    /** The field settings have changed: keep them. */
    public void updateFields()
    {
        updateGeometry();
    }

    /**
     * @param name name of a field set
     * @return the set of that name, read from the parameters when they hold it
     */
    public AsciiFieldSet getFieldSet(String name)
    {
        AsciiFieldSet set = fieldSets.get(name);
        if (set == null)
        {
            set = new AsciiFieldSet(name, defaultEntries(name));
            set.read(parameters.ParameterTree_get(FIELD_SET_KEY + name));
            fieldSets.put(name, set);
        }
        return set;
    }

    /** @return the fields of the data file of that key: its column mapping */
    public ColumnMapping getLayoutSettings(String key)
    {
        return columnMapping(key);
    }

    /** @return the start of the lines shown of the data file of that key */
    public String getFilterSettings(String key)
    {
        return parameters.string_get(FILTER_KEY + key, "");
    }

    /** Keeps the start of the lines shown of the data file of that key. */
    public void setFilterSettings(String key, String settings)
    {
        parameters.string_put(FILTER_KEY + key, settings);
        saveParameters();
    }

    @Override
    protected void storeSettings()
    {
        super.storeSettings();
        for (AsciiFieldSet set : fieldSets.values())
        {
            set.write(parameters.ParameterTree_get(FIELD_SET_KEY + set.name()));
        }
    }

    /**
     * @param key FIRST_SOURCE, SECOND_SOURCE or THIRD_SOURCE
     * @return the data file of that key: the file of the key's name in the geometry folder
     */
    public DataFile getDataFile(String key)
    {
        String folder = geometryDirectory == null ? "" : geometryDirectory;
        return new DataFile(new File(folder, key + DATA_FILE_SUFFIX).getPath());
    }

    /**
     * A text file of the geometry, read a line at a time.
     */
    public static class DataFile
    {
        public final String path;

        public DataFile(String path)
        {
            this.path = path;
        }

        /** @return the lines of the file; none when the file is missing */
        public ArrayList<String> getLines()
        {
            ArrayList<String> lines = new ArrayList<String>();
            try
            {
                if (!Tools_FileSystem.exists_file(path))
                {
                    return lines;
                }
                try (BufferedReader reader = new BufferedReader(new FileReader(path)))
                {
                    String line = reader.readLine();
                    while (line != null)
                    {
                        lines.add(line);
                        line = reader.readLine();
                    }
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
            return lines;
        }
    }
}

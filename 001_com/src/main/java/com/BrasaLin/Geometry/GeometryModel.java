package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * A geometry document opened by its folder path, with a text data file for each
 * of its three tables: the sources, the receivers and the cross-reference rows.
 */
public class GeometryModel extends GeometryRole
{
    /** Keys of the three data files; each is also the name of the table parsed from it. */
    public static final String FIRST_SOURCE = sourceTableName;
    public static final String SECOND_SOURCE = receiverTableName;
    public static final String THIRD_SOURCE = crossTableName;

    /** Suffix of the data files in the geometry folder. */
    public static final String DATA_FILE_SUFFIX = ".txt";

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
